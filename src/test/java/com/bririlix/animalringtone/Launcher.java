package com.bririlix.animalringtone;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a user does (README: mvn -q test -Dtest=Launcher) and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = AppRun.start(intent).get();
		System.out.println(AppRun.screen(activity));
	}
}
