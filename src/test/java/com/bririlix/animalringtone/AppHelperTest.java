/*
 * Robolectric tests for AppHelper's standalone helpers, the encoding of stored settings, and
 * LocationFetcher. Each test runs against the real test Application and its shared Preferences.
 * AppRun helpers read view text, advance the main looper and store a setting for the readers to
 * read.
 */
package com.bririlix.animalringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.common.LocationFetcher;
import com.bririlix.animalringtone.utils.Preferences;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same Preferences instance the code under test gets, because it is built from the
	 * same application context.
	 */
	private final Preferences prefs = Preferences.getInstance(app);

	/** Job 25: the helpers no screen calls yet work when called. */
	@Test
	public void uncalledHelpers() {
		// setup takes the activity through create, start and resume, so its helper exists.
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Dialog d = a.helper.createPopupDialog("Title", "<b>Bold</b> text", R.mipmap.ic_launcher, true);
		String t = AppRun.texts(d.getWindow().getDecorView());
		// The message is HTML; the test expects the tags rendered away, leaving "Bold text".
		assertTrue(t, t.contains("Title") && t.contains("Bold text") && !t.contains("<b>"));
		d.findViewById(R.id.button_ok).performClick();
		// Tapping OK must dismiss the dialog.
		assertFalse(d.isShowing());

		TextView v = new TextView(a);
		v.setText("line");
		((ViewGroup) a.findViewById(android.R.id.content)).addView(v, new ViewGroup.LayoutParams(-1, 100));
		AppRun.idle(100);
		AppHelper.collapseView(v);
		// Advances the looper far enough for the animation to end, after which collapse must leave
		// the view GONE.
		AppRun.idle(500);
		assertEquals(View.GONE, v.getVisibility());
		AppHelper.expandView(v);
		AppRun.idle(500);
		assertEquals(View.VISIBLE, v.getVisibility());
		// Expand must restore a real height, not only the visibility.
		assertTrue(v.getHeight() > 0);

		assertTrue(AppHelper.isScreenOn(app));
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network makes isNetworkAvailable true; with no active network it is
		// false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(AppHelper.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(AppHelper.isNetworkAvailable(app));
		// Must match the versionName of the build being tested.
		assertEquals("3.1", AppHelper.getVersionName(app));
		assertTrue(AppHelper.canResolveIntent(app, new Intent(app, SettingActivity.class)));
		assertFalse(AppHelper.canResolveIntent(app, new Intent("no.such.ACTION")));
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		// With the market package installed, openRatingPage returns true and starts a view intent
		// whose data is the details link for this package.
		shadowOf(app.getPackageManager()).installPackage(market);
		assertTrue(AppHelper.openRatingPage(a));
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				shadowOf(a).getNextStartedActivity().getDataString());

		AppHelper.createChannel(app, "quiet", "Quiet", "d", NotificationManager.IMPORTANCE_LOW, false, false, false);
		// With these flags the channel is created with no sound.
		assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel("quiet").getSound());

		AppHelper.requestPhoneStatePermission(a);
		Intent dexter = shadowOf(a).getNextStartedActivity();
		assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
		// No real permission dialog runs under Robolectric, so the test builds Dexter's activity
		// and feeds it a granted READ_PHONE_STATE result directly.
		Robolectric.buildActivity(DexterActivity.class, dexter).setup().get().onRequestPermissionsResult(42,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
	}

	/** Job 25: screen size and dp follow the device; Iran is told by time zone, else not. */
	@Test
	public void deviceHelpers() {
		RuntimeEnvironment.setQualifiers("w470dp-h320dp-land-xhdpi");
		// 470 by 320 dp at xhdpi, twice the base density, is 940 by 640 px, which getScreenSize
		// returns as 640 then 940.
		assertArrayEquals(new int[] { 640, 940 }, AppHelper.getScreenSize(app));
		// 10 dp times 2 at xhdpi gives 20 px.
		assertEquals(20, AppHelper.dpToPx(10));
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
			assertTrue(AppHelper.isIranLocale(app));
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
			assertFalse(AppHelper.isIranLocale(app));
		} finally {
			// The default zone is restored in finally, so later tests see the zone they started
			// with.
			TimeZone.setDefault(zone);
		}
	}

	/** Rules under the stored settings (jobs 4, 11, 21, 22): the encoding and the readers' fallbacks. */
	@Test
	public void storedSettings() {
		String fa = "سلام ۳.۱";
		// The same text gives the same encoding, which stored names depend on.
		assertEquals(ConfigUtils.encode(fa), ConfigUtils.encode(fa));
		assertNotEquals(fa, ConfigUtils.encode(fa));
		assertEquals(fa, ConfigUtils.decode(ConfigUtils.encode(fa)));
		// Text that is not one of decode's encodings comes back unchanged.
		assertEquals("plain", ConfigUtils.decode("plain"));
		AppRun.setting("VerMarket9", "3.5");
		// A stored "3.5" parses; the unparseable "new" below falls back to the 3.1 default.
		assertEquals(3.5, AppHelper.readStoredDouble(prefs, 3.1), 0);
		AppRun.setting("VerMarket9", "new");
		assertEquals(3.1, AppHelper.readStoredDouble(prefs, 3.1), 0);
		AppRun.setting("FreeItems", "many");
		// An unparseable FreeItems value falls back to 7; no activity is needed for this reader.
		assertEquals(7, new AppHelper(null, app).getFreeItemsCount());
	}

	/** Job 22: LocationFetcher stores and reports the country; a failure reports "" and stores nothing. */
	@Test
	public void locationFetcher() throws Exception {
		// Port 0 lets the system pick a free port, which the URL then reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/json/", x -> {
			byte[] b = "{\"countryCode\":\"IR\"}".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/json/";
		try {
			assertEquals("IR", fetch(url));
		} finally {
			server.stop(0);
		}
		assertEquals("IR", prefs.getString("countryCode", null));
		prefs.putString("countryCode", "DE");
		// The server is stopped, so the connection fails. The fetch reports "", and the "DE"
		// written just before stays in place.
		assertEquals("", fetch(url));
		assertEquals("DE", prefs.getString("countryCode", null));
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, running the main looper each time so that
	 * onPostExecute can deliver the result. It returns null if no result arrives.
	 */
	private String fetch(String url) throws InterruptedException {
		String[] got = new String[1];
		new LocationFetcher(app, url, "countryCode", r -> got[0] = r).execute();
		for (int i = 0; i < 100 && got[0] == null; i++) {
			Thread.sleep(50);
			AppRun.idle(0);
		}
		return got[0];
	}
}
