package com.bririlix.animalringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.common.DeviceUtils;
import com.bririlix.animalringtone.utils.Preferences;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: Robolectric starts the real App and MainActivity as Android would,
 * media files report their length, and the screen is read back as text.
 */
final class AppRun {

	/** A fresh process: the launch flag, the cached device id and FileProvider's roots start over. */
	static void freshProcess() {
		try {
			java.lang.reflect.Field first = MainActivity.class.getDeclaredField("firstLaunch");
			first.setAccessible(true);
			first.setBoolean(null, true);
			java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((java.util.Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		DeviceUtils.onPhoneStatePermissionGranted();
	}

	static ActivityController<MainActivity> start(Intent intent) {
		freshProcess();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle(0);
		return controller;
	}

	/** Stores a setting as the settings fetch does. */
	static void setting(String name, String value) {
		Preferences.getInstance(RuntimeEnvironment.getApplication()).putString(ConfigUtils.encode(name), ConfigUtils.encode(value));
	}

	static String setting(String name) {
		String v = Preferences.getInstance(RuntimeEnvironment.getApplication()).getString(ConfigUtils.encode(name), null);
		return v == null ? null : ConfigUtils.decode(v);
	}

	/** Runs r as on a device of the given API level. */
	static void atApi(int level, Runnable r) {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
		try {
			r.run();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits up to 5 s for work on other threads, idling the main looper; says whether c came true. */
	static boolean waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		return c.getAsBoolean();
	}

	static Dialog openDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String screen(MainActivity a) {
		StringBuilder sb = new StringBuilder();
		sb.append(a.userPage.isShown() ? "User page" : "Baby page");
		if (a.babyPlayerBox.isShown()) sb.append(", baby player open");
		if (a.userPlayerBox.isShown()) sb.append(", player bar open");
		sb.append("\nAnimals:");
		for (int i = 0; i < ((GridView) a.findViewById(R.id.myGridView)).getAdapter().getCount(); i++)
			sb.append(' ').append(i + 1).append('.').append(RingtoneConfig.themeTable[i][0]);
		Dialog d = openDialog();
		if (d != null) sb.append("\nDialog:\n").append(texts(d.getWindow().getDecorView()));
		return sb.toString();
	}
}
