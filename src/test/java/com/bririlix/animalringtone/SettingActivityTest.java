/*
 * Drives SettingActivity under Robolectric and checks each control by its visible effect: stored
 * preferences, the grid's column count, App's sound player, the dialogs it opens and the intents
 * it starts. Helpers build a fully set-up activity, click a view and fetch the dialog that AppRun
 * reports open, read a dialog's texts, and unwrap a chooser to its ACTION_SEND target. Every test
 * reads and writes values through Preferences.getInstance for the test application, the same store
 * the activity uses.
 */
package com.bririlix.animalringtone;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.bririlix.animalringtone.common.DeviceUtils;
import com.bririlix.animalringtone.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Preferences prefs = Preferences.getInstance(app);

	/**
	 * setup() runs create, start and resume, so views and click listeners exist before a test
	 * clicks anything.
	 */
	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Idling the main looper after the click lets work posted by the click run before AppRun looks
	 * up the open dialog.
	 */
	private static Dialog click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRun.idle(0);
		return AppRun.openDialog();
	}

	private static String texts(Dialog d) {
		return AppRun.texts(d.getWindow().getDecorView());
	}

	/**
	 * Asserts the chooser wraps an ACTION_SEND intent in EXTRA_INTENT and returns that inner
	 * intent, so callers check what is actually shared.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		return inner;
	}

	/** Job 14: the user page's settings button opens settings; the chosen grid columns apply on resume. */
	@Test
	public void settingsFromUserPageAndGridColumns() {
		// These values and grants are in place before MainActivity is created.
		AppRun.setting("BabyMode", "user");
		prefs.putInt("ShowPolicy", 1);
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		ActivityController<MainActivity> main = AppRun.start(new Intent(Intent.ACTION_MAIN));
		main.get().findViewById(R.id.btn_user_setting).performClick();
		AppRun.idle(500);
		// Robolectric records the launch instead of running it, so the test builds SettingActivity
		// itself from the recorded intent.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// Main is stopped around the choice and then restarted and resumed, so the new column
		// count has to be picked up on the return path, not at creation.
		main.pause().stop();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		s.findViewById(R.id.rb_grid_3).performClick();
		s.finish();
		main.restart().start().resume();
		GridView grid = main.get().findViewById(R.id.myGridView);
		// A GridView works out its column count only when measured; an exact 900 px width gives it
		// room to fit, and a height spec of 0 is UNSPECIFIED.
		grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), 0);
		assertEquals(3, grid.getNumColumns());
		// A new SettingActivity shows the stored choice, proving it outlives the screen.
		assertTrue(open().<android.widget.RadioButton>findViewById(R.id.rb_grid_3).isChecked());
	}

	/** Job 15: switching click sounds off stores 0 and releases the player for good. */
	@Test
	public void clickSoundsOff() {
		SettingActivity s = open();
		// The player is created first so the switch has one to release.
		App.getInstance().initSoundPlayer(app);
		s.findViewById(R.id.sw_sound).performClick();
		assertEquals(0, prefs.getInt("SoundStat", 1));
		assertNull(App.getInstance().getSoundPlayer());
		// Playing a sound after the switch must not bring the player back.
		s.helper.playSound(1, 1);
		assertNull(App.getInstance().getSoundPlayer());
		// Each getInt default is the opposite of the expected value, so a missing key would fail:
		// default 1 against expected 0 here, default 0 against expected 1 below.
		s.findViewById(R.id.sw_sound).performClick();
		assertEquals(1, prefs.getInt("SoundStat", 0));
	}

	/** Job 16: upgrade help shows buy_help; its contact button opens the feedback email chooser. */
	@Test
	public void upgradeHelpContact() {
		Dialog d = click(open(), R.id.btn_upgrade);
		assertTrue(texts(d).contains("برای ارتقا به نسخه کامل"));
		d.findViewById(R.id.btn_contact).performClick();
		Intent mail = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { app.getString(R.string.app_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The email body must carry the device id so feedback can be matched to a device.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DeviceUtils.getDeviceId(app)));
	}

	/** Job 17: the about dialog shows the version and the market name. */
	@Test
	public void about() {
		String t = texts(click(open(), R.id.btn_about));
		// The dialog text is passed as the failure message, so a miss shows what was actually
		// displayed.
		assertTrue(t, t.contains("نسخه 3.1") && t.contains(AppHelper.getMarketName()));
	}

	/** Job 18: the policy opens to read only: no close button, ok closes, nothing stored. */
	@Test
	public void policyToRead() {
		// Starting from 0 and still reading 0 afterwards shows that opening the policy from
		// settings writes nothing.
		prefs.putInt("ShowPolicy", 0);
		SettingActivity s = open();
		Dialog d = click(s, R.id.btn_policy);
		assertEquals(View.GONE, d.findViewById(R.id.btn_close).getVisibility());
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.idle(0);
		assertFalse(d.isShowing());
		assertFalse(s.isFinishing());
		assertEquals(0, prefs.getInt("ShowPolicy", -1));
	}

	/** Job 19: share the app: the APK through the FileProvider, with the store link. */
	@Test
	public void shareApp() throws Exception {
		AppRun.freshProcess();
		// Two bytes are written if the APK path has no file, so the share has a file to hand to
		// the FileProvider.
		File apk = new File(app.getApplicationInfo().publicSourceDir);
		if (!apk.exists()) {
			apk.getParentFile().mkdirs();
			java.nio.file.Files.write(apk.toPath(), new byte[] { 'P', 'K' });
		}
		SettingActivity s = open();
		s.findViewById(R.id.btn_share).performClick();
		Intent send = chosen(shadowOf(s).getNextStartedActivity());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.bririlix.animalringtone.fileprovider", uri.getAuthority());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(AppHelper.getStoreUrl(app)));
		// Repeats the share with AppRun reporting API 24, checking that a content URI is still
		// produced at that level.
		AppRun.atApi(24, () -> s.findViewById(R.id.btn_share).performClick());
		uri = chosen(shadowOf(s).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
	}

	/** Job 20: other apps opens the developer's page in the market. */
	@Test
	public void otherApps() {
		// Registers a package with the Play Store's package name in the shadow package manager
		// before the click.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(market);
		SettingActivity s = open();
		s.findViewById(R.id.btn_other_apps).performClick();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().contains("developer"));
	}
}
