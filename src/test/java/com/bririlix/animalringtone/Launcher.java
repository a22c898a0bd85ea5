/*
 * Runs the app the way a launcher tap would and prints a text report instead of asserting. It
 * starts MainActivity with a MAIN/LAUNCHER intent and prints the screen summary, snapshots the
 * UserInfo preferences, then builds the service from the intent the activity started and prints
 * its foreground notification. It polls for up to 5 s for string preferences that differ from the
 * snapshot, decodes and prints them sorted by key, and prints the update notification's title if
 * one was posted.
 */
package com.bririlix.animalringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.bririlix.animalringtone.common.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app as a user does (README: mvn -q test -Dtest=Launcher) and prints its screen, then
 * does the system's part for the service that MainActivity started and prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = AppRun.start(intent).get();
		System.out.println(AppRun.screen(activity));

		Application app = RuntimeEnvironment.getApplication();
		// Copied before the service runs, so later values can be compared against what was stored
		// at launch.
		Map<String, ?> before = new HashMap<>(app.getSharedPreferences("UserInfo", 0).getAll());
		// The service intent MainActivity queued; the shadow only records it, so the test builds
		// and starts the service itself.
		Intent started = shadowOf(app).getNextStartedService();
		MainService service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1).get();
		Notification foreground = shadowOf(service).getLastForegroundNotification();
		System.out.println("Foreground notification: " + (foreground.contentView != null
				? "custom layout " + app.getResources().getResourceEntryName(foreground.contentView.getLayoutId())
				: foreground.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + foreground.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// The settings fetch runs on its own thread and stores on the main looper.
		Map<String, String> stored = new TreeMap<>();
		// Each poll rescans all preferences; an entry counts when it is a String and its value is
		// absent from or different from the snapshot, and polling stops once any such entry is
		// found.
		AppRun.waitFor(() -> {
			for (Map.Entry<String, ?> e : app.getSharedPreferences("UserInfo", 0).getAll().entrySet())
				if (e.getValue() instanceof String && !e.getValue().equals(before.get(e.getKey())))
					stored.put(ConfigUtils.decode(e.getKey()), ConfigUtils.decode((String) e.getValue()));
			return !stored.isEmpty();
		});
		System.out.println(stored.isEmpty() ? "Settings: none came, the stored settings stayed" : "Settings stored:");
		for (Map.Entry<String, String> e : stored.entrySet())
			System.out.println("  " + e.getKey() + " = " + e.getValue());
		// The same notification id that BackgroundTest reads as the update notification; null when
		// the fetch found no newer version.
		Notification update = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1142753869);
		if (update != null)
			System.out.println("Update notification: " + update.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
