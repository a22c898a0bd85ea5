/*
 * Robolectric tests of MainActivity's user page: the player bar, repeat and audio focus, setting a
 * sound as alarm, ringtone or notification, sharing a sound, and the permission flows. Each test
 * stores BabyMode "user" and the accepted policy before starting, optionally with storage granted,
 * then drives the first sound row, its popup menu and dialog buttons. Dexter's permission activity
 * is found among started activities and given a result by hand, and a ContentProvider registered
 * under the media authority records what the app inserts as a system sound.
 */
package com.bririlix.animalringtone;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.*;
import android.database.*;
import android.os.Process;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.bririlix.animalringtone.common.DeviceUtils;
import com.bririlix.animalringtone.utils.Preferences;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityUserTest {
	static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
	final Application app = RuntimeEnvironment.getApplication();

	/** The device's MediaStore: one system ringtone, accepts the app's rows. */
	static class Media extends ContentProvider {
		/**
		 * Values of the latest insert and the URI it returned; both stay null until the app
		 * inserts a row.
		 */
		ContentValues values;
		Uri uri;

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return "audio/mp3"; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * Always answers with id 9 under the given URI, so the tests can check that the system
		 * default points at this row.
		 */
		public Uri insert(Uri u, ContentValues v) { values = v; return uri = ContentUris.withAppendedId(u, 9); }
		/**
		 * Whatever is queried yields the same single row, with the queried URI in its uri column.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "uri", "title_key"});
			c.addRow(new Object[] {1, "r", u, "r"});
			return c;
		}
	}

	ActivityController<MainActivity> start(boolean storage) {
		AppRun.setting("BabyMode", "user");
		Preferences.getInstance(app).putInt("ShowPolicy", 1);
		if (storage) shadowOf(app).grantPermissions(STORAGE);
		return AppRun.start(new Intent());
	}

	static View row(MainActivity a, int id) {
		// The first row of the sound list; only its play and set buttons are used.
		return ((ListView) a.findViewById(R.id.listView_ring)).getChildAt(0).findViewById(id);
	}

	static void click(View v) {
		// Fails unless the view had a click listener, then gives the app 500 ms to react.
		assertTrue(v.performClick());
		AppRun.idle(500);
	}

	static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	void menu(MainActivity a, String title) {
		click(row(a, R.id.btn_item_set));
		// The set button opens a popup; each child is a TextView and the one whose text equals
		// title is clicked.
		ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) click(items.getChildAt(i));
	}

	void dexter(int result, String... perms) {
		Intent i;
		// Skips other started activities until Dexter's; throws if none was started.
		do i = shadowOf(app).getNextStartedActivity(); while (!i.getComponent().getClassName().equals(DexterActivity.class.getName()));
		DexterActivity d = Robolectric.buildActivity(DexterActivity.class, i).setup().get();
		int[] r = new int[perms.length];
		Arrays.fill(r, result);
		// Grants the permissions in the shadow before delivering the result, so the app's later
		// permission checks agree with the result.
		if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(perms);
		d.onRequestPermissionsResult(42, perms, r);
		AppRun.idle(0);
	}

	void rationale(boolean show) {
		for (String p : STORAGE) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
	}

	/**
	 * The WRITE_SETTINGS app-op mode is what the system uses to decide whether this app may change
	 * system settings.
	 */
	void canWrite(int mode) {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
	}

	static void dialogButton(String text) {
		View root = AppRun.openDialog().getWindow().getDecorView();
		// Clicks every touchable Button whose text equals text, then runs what the click posted.
		for (View b : root.getTouchables())
			if (b instanceof Button && ((Button) b).getText().toString().equals(text)) b.performClick();
		AppRun.idle(0);
	}

	/** Job 6: a row plays/pauses with the player bar, its seek bar follows and seeks, Back closes it, the lock returns to baby mode. */
	@Test
	public void userPagePlayerBar() {
		MainActivity a = start(true).get();
		click(row(a, R.id.btn_item_play));
		AppRun.idle(300);
		assertTrue(a.userPlayerBox.isShown() && a.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_pause, icon(row(a, R.id.btn_item_play)));
		// After 800 ms of playback the seek bar has moved from 0.
		assertTrue(a.progressBar.getProgress() > 0);
		click(a.findViewById(R.id.btn_user_play_pause));
		assertFalse(a.mediaPlayer.isPlaying());
		assertEquals(R.drawable.img_btn_play, icon(a.userPlayPauseButton));
		// With a 400 ms sound, seek progress 90 maps to 90 × 400 / 100 = 360 ms once tracking
		// stops.
		a.progressBar.setProgress(90);
		shadowOf(a.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.progressBar);
		AppRun.idle(0);
		assertEquals(360, a.mediaPlayer.getCurrentPosition());
		click(a.findViewById(R.id.btn_user_play_pause));
		assertTrue(a.mediaPlayer.isPlaying());
		click(row(a, R.id.btn_item_play));
		assertFalse(a.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play, icon(row(a, R.id.btn_item_play)));
		a.onBackPressed();
		assertFalse(a.userPlayerBox.isShown());
		assertNull(a.mediaPlayer);
		// The lock button returns to baby mode and stores BabyMode "baby".
		click(a.findViewById(R.id.btn_baby_lock));
		assertFalse(a.userPage.isShown());
		assertTrue(a.babyFirstPage.isShown());
		assertEquals("baby", AppRun.setting("BabyMode"));
	}

	/** Jobs 7 and 12: the repeat toggle switches looping, icon, saved RepeatSound with a toast, kept on resume; losing audio focus stops playback. */
	@Test
	public void repeatToggleAndAudioFocus() {
		ActivityController<MainActivity> c = start(true);
		MainActivity a = c.get();
		click(row(a, R.id.btn_item_play));
		// Repeat starts enabled, so playback loops; turning it off stops looping, pauses playback,
		// stores RepeatSound "0" and shows a toast.
		assertTrue(a.mediaPlayer.isLooping());
		View repeat = a.findViewById(R.id.btn_repeat_sound2);
		click(repeat);
		assertFalse(a.mediaPlayer.isLooping() || a.repeatEnabled);
		assertEquals(R.drawable.i_repeat_sound_disable, icon(repeat));
		assertEquals("0", AppRun.setting("RepeatSound"));
		assertEquals("تکرار صدا غیرفعال شد.", toast());
		assertFalse(a.mediaPlayer.isPlaying());
		// The disabled state and its icon survive a pause and resume.
		c.pause().resume();
		assertFalse(a.repeatEnabled);
		assertEquals(R.drawable.i_repeat_sound_disable, icon(repeat));
		click(repeat);
		click(a.userPlayPauseButton);
		AppRun.idle(500);
		assertTrue(a.repeatEnabled && a.mediaPlayer.isLooping());
		assertEquals(R.drawable.i_repeat_sound, icon(repeat));
		assertEquals("1", AppRun.setting("RepeatSound"));
		assertEquals("تکرار صدا فعال شد.", toast());
		// Gaining focus leaves playback running; losing it stops playback, may release the player,
		// and resets the row's icon to play.
		a.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(a.mediaPlayer.isPlaying());
		a.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(a.mediaPlayer == null || !a.mediaPlayer.isPlaying());
		assertFalse(a.babyPlayerBox.isShown());
		assertEquals(R.drawable.btn_play, icon(row(a, R.id.btn_item_play)));
	}

	/** Job 8: set as alarm asks for storage and write-settings permission, the system screen's result resumes it; ringtone and notification with a toast. */
	@Test
	public void setAsSystemSound() {
		MainActivity a = start(true).get();
		shadowOf(app).denyPermissions(STORAGE);
		// Registered under the media authority, so the app's inserts for system sounds land in
		// this provider.
		Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
		// Without storage, choosing alarm shows a toast and an explanation dialog whose button
		// starts Dexter.
		menu(a, "انتخاب برای آلارم");
		assertEquals("نیاز به دسترسی برای اعمال تنظیمات", toast());
		dialogButton("خب");
		dexter(PERMISSION_GRANTED, STORAGE);
		// Storage is granted but writing settings is not, so nothing is inserted and a dialog
		// offers the system screen instead.
		canWrite(AppOpsManager.MODE_ERRORED);
		menu(a, "انتخاب برای آلارم");
		assertNull(media.values);
		dialogButton("باشه");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, r.intent.getAction());
		// The system screen is opened for this package only, with request code 10113, which the
		// result handler checks.
		assertEquals("package:" + a.getPackageName(), r.intent.getDataString());
		assertEquals(10113, r.requestCode);
		// A result while writing is still refused inserts nothing; the same result after it is
		// allowed finishes setting the alarm.
		shadowOf(a).receiveResult(r.intent, 0, null);
		assertNull(media.values);
		canWrite(AppOpsManager.MODE_ALLOWED);
		shadowOf(a).receiveResult(r.intent, 0, null);
		assertTrue(media.values.getAsBoolean("is_alarm"));
		// The inserted row points at a copied file of 3244 bytes, and the alarm default now points
		// at the provider's row.
		assertEquals(3244, new File(media.values.getAsString("_data")).length());
		assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));
		// Each row is a menu title, the expected toast and the RingtoneManager type number
		// checked: 1 is TYPE_RINGTONE, 2 is TYPE_NOTIFICATION.
		String[][] more = {{"انتخاب برای زنگ", "به عنوان رینگتون ذخیره شد", "1"}, {"انتخاب برای پیام و نوتیفیکیشن", "به عنوان نوتیفیکیشن ذخیره شد", "2"}};
		for (String[] m : more) {
			menu(a, m[0]);
			assertEquals(m[1], toast());
			assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(a, Integer.parseInt(m[2])));
		}
	}

	/** Job 9: sharing a sound needs storage permission, then copies it and opens a chooser with a FileProvider URI. */
	@Test
	public void shareSound() {
		MainActivity a = start(true).get();
		shadowOf(app).denyPermissions(STORAGE);
		// Without storage, sharing fails with a toast and a dialog with a button to ask for the
		// permission.
		menu(a, "ارسال صدا");
		assertEquals("ارسال ناموفق", toast());
		assertTrue(AppRun.texts(AppRun.openDialog().getWindow().getDecorView()).contains("خب"));
		shadowOf(app).grantPermissions(STORAGE);
		menu(a, "ارسال صدا");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The sound is copied to external storage as animalringtone_1.mp3 and shared through the
		// app's FileProvider under its media root.
		assertEquals("content://com.bririlix.animalringtone.fileprovider/media/media/animalringtone_1.mp3", uri.toString());
		assertEquals(3244, new File(Environment.getExternalStorageDirectory(), "media/animalringtone_1.mp3").length());
		// At API 24 the shared stream is still a content URI, not a file URI.
		AppRun.atApi(24, () -> menu(a, "ارسال صدا"));
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
	}

	/** Job 24: a permanent (not a plain) storage denial leads into the app's system settings; a phone-state grant refreshes the device id. */
	@Test
	public void permissions() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// The telephony manager reports a fixed device id that getDeviceId returns only once
		// READ_PHONE_STATE has been granted.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
		// While a rationale would be shown, a denial counts as plain and no dialog follows.
		rationale(true);
		MainActivity a = start(false).get();
		dexter(PERMISSION_DENIED, STORAGE);
		assertNull(AppRun.openDialog());
		// With no rationale a denial counts as permanent, and the dialog's button opens the app's
		// details screen with request code 101.
		rationale(false);
		AppHelper.requestStoragePermission(a);
		dexter(PERMISSION_DENIED, STORAGE);
		dialogButton("برو به تنظیمات");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.getAction());
		assertEquals(101, r.requestCode);
		assertNotEquals("359881030314356", DeviceUtils.getDeviceId(a));
		// Granting phone state makes the device id read again, so it now equals the telephony id.
		AppHelper.requestPhoneStatePermission(a);
		dexter(PERMISSION_GRANTED, READ_PHONE_STATE);
		assertEquals("359881030314356", DeviceUtils.getDeviceId(a));
	}
}
