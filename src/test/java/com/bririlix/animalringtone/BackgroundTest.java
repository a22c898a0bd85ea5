/*
 * Robolectric tests of the background work: the settings-fetching service and its notifications,
 * banner ads, the ad request's flags, the country lookup and the interstitials. Each test stores
 * settings through AppRun.setting, starts MainActivity or MainService, and moves the main looper's
 * clock with AppRun.idle so that timed steps fire at chosen moments. HTTP-backed tests start a
 * local server on port 8765 and stop it before they return. Ads are read back from the screen, as
 * the banner container's single child or as the text of the latest showing dialog.
 */
package com.bririlix.animalringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.utils.Preferences;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Expected text of a showing ad dialog as AppRun.texts renders it: one visible TextView line
	 * plus its newline, compared exactly.
	 */
	static final String AD = "تبلیغ\n";
	android.app.Application app = RuntimeEnvironment.getApplication();
	Preferences prefs = Preferences.getInstance(app);

	@Before
	public void setUp() {
		// A ShowPolicy of 1 is what accepting the privacy policy stores, so the policy dialog
		// stays out of the way of the ad dialogs read here.
		prefs.putInt("ShowPolicy", 1);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		set("AdsCountryOptimize", "0");
	}

	static void set(String... kv) {
		for (int i = 0; i < kv.length; i += 2) AppRun.setting(kv[i], kv[i + 1]);
	}

	/**
	 * Loads the server class from the unnamed package by reflection, because Java code in a named
	 * package can't import it; 8765 is the port the lookup URL in countryLookupBoostsAdMob points
	 * at, and the returned closer stops the server with no grace delay.
	 */
	static AutoCloseable serve(Path dir) throws Exception {
		HttpServer s = (HttpServer) Class.forName("StandInServer").getMethod("start", int.class, Path.class).invoke(null, 8765, dir);
		return () -> s.stop(0);
	}

	static void await(BooleanSupplier c) throws InterruptedException {
		assertTrue(AppRun.waitFor(c));
	}

	/**
	 * The extra asks the service to fetch settings now; the service goes through create and then
	 * one start command with flags 0 and startId 1, as the system would.
	 */
	static MainService service(boolean fetch) {
		return Robolectric.buildService(MainService.class, new Intent().putExtra("force_fetch_setting", fetch)).create().startCommand(0, 1).get();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Null unless the ads container is visible and holds exactly one child, so an empty or hidden
	 * container both count as no banner.
	 */
	static View banner(Activity a) {
		ViewGroup c = a.findViewById(R.id.ads_container);
		return c.isShown() && c.getChildCount() == 1 ? c.getChildAt(0) : null;
	}

	/**
	 * Idles 1.6 s after start so the delayed ads setup has run; MainActivityBabyTest waits just as
	 * long before it checks adManager's fields.
	 */
	static MainActivity adsStart() {
		MainActivity a = AppRun.start(new Intent()).get();
		AppRun.idle(1600);
		return a;
	}

	/**
	 * The empty string when no dialog is showing, so tests can compare against "" or AD directly.
	 */
	static String adShown() {
		return AppRun.openDialog() == null ? "" : AppRun.texts(AppRun.openDialog().getWindow().getDecorView());
	}

	/**
	 * Opens the first animal, gives the player 600 ms to appear, closes it with Back, and returns
	 * whatever dialog that close brought up.
	 */
	static String playerBack(MainActivity a) {
		GridView g = a.findViewById(R.id.myGridView);
		g.performItemClick(g.getChildAt(0), 0, 0);
		AppRun.idle(600);
		assertTrue(a.babyPlayerBox.isShown());
		back(a);
		return adShown();
	}

	static void back(Activity a) {
		a.onBackPressed();
		AppRun.idle(0);
	}

	/** Job 21: foreground notification, settings fetch stored for the readers, update notification into the update dialog. */
	@Test
	public void serviceFetchesSettingsAndPostsUpdate() throws Exception {
		// The server answers from this directory: a settings file with two values and an empty
		// country list.
		Path dir = Files.createTempDirectory("srv");
		Files.writeString(dir.resolve("settings.json"), "{\"FreeItems\": \"9\", \"VerMarket9\": \"3.5\"}");
		Files.writeString(dir.resolve("countries.txt"), "");
		try (AutoCloseable s = serve(dir)) {
			MainService svc = service(true);
			assertEquals(R.layout.foreground_custom_notif, shadowOf(svc).getLastForegroundNotification().contentView.getLayoutId());
			// The fetch stores from another thread, so this polls for up to 5 s until the new
			// market version can be read back.
			await(() -> "3.5".equals(AppRun.setting("VerMarket9")));
		}
		// Both key and value are stored in ConfigUtils-encoded form, so the raw preference matches
		// only the encoded "9".
		assertEquals(ConfigUtils.encode("9"), prefs.getString(ConfigUtils.encode("FreeItems"), null));
		assertEquals(9, new AppHelper(null, app).getFreeItemsCount());
		assertEquals(3.5, AppHelper.readStoredDouble(prefs, 3.1), 0);
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1142753869);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("fromUpdateNotify", false));
		// Marks the last update popup as recent enough that only the notification's
		// fromUpdateNotify flag can bring up the update dialog.
		app.getSharedPreferences("UserInfo", 0).edit().putLong("UpdatePopupLastTime", Long.MAX_VALUE).commit();
		AppRun.start(open);
		AppRun.idle(1300);
		assertTrue(adShown().contains("بروزرسانی"));

		set("use_foreground_custom_notif", "0", "FreeItems", "5");
		// The server is stopped by now, so this fetch has nothing to store and the 5 written just
		// above must survive; the short sleep gives the fetch thread time to finish first.
		MainService svc = service(true);
		Thread.sleep(300);
		AppRun.idle(0);
		assertEquals("5", AppRun.setting("FreeItems"));
		n = shadowOf(svc).getLastForegroundNotification();
		// With use_foreground_custom_notif at 0 the foreground notification has a standard title,
		// and tapping it opens the system's channel settings instead.
		assertNotNull(n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(n.contentIntent).getSavedIntent().getAction());
	}

	/** Job 22: a banner shows through MainActivity, is retried 7 s after a failure and rotates every AdsRotatePeriod seconds. */
	@Test
	public void bannerShowsRetriesAndRotates() throws Exception {
		set("GoogleAdMobControl", "1000", "AdsNoFillControl", "0", "AdsRotatePeriod", "60");
		MainActivity a = adsStart();
		View first = banner(a);
		assertTrue(first instanceof AdView);
		((AdListener) field(first, "adListener")).onAdFailedToLoad(3);
		// After the failure, 6.9 s later the same banner is still shown; 200 ms more passes the 7
		// s retry and a new AdView replaces it.
		AppRun.idle(6900);
		assertSame(first, banner(a));
		AppRun.idle(200);
		View second = banner(a);
		assertTrue(second instanceof AdView && second != first);
		// The rotation clock counts from the second banner: at 59.8 s it is still shown, and at 60
		// s, the AdsRotatePeriod, a third replaces it.
		AppRun.idle(59800);
		assertSame(second, banner(a));
		AppRun.idle(200);
		assertTrue(banner(a) instanceof AdView && banner(a) != second);
	}

	/** Job 22: no banner on a no-fill roll (default weights), after a purchase, on the publish version or with UserShowAds 0. */
	@Test
	public void noBannerWhenAdsAreOff() {
		// With default weights the roll comes out as no-fill, so no banner is shown even before
		// any switch is set.
		assertNull(banner(adsStart()));
		set("GoogleAdMobControl", "1000", "AdsNoFillControl", "0");
		// Each row is a setting, the value that turns ads off, and the value that turns them back
		// on; the loop sets one off, checks, then restores it.
		String[][] off = {{"BuyApp", "Purchase done", "0"}, {"AppPublishVersion", "31", "32"}, {"UserShowAds", "0", "1"}};
		for (String[] kv : off) {
			set(kv[0], kv[1]);
			MainActivity a = adsStart();
			assertEquals(kv[0], View.GONE, a.findViewById(R.id.AdsLayout).getVisibility());
			assertNull(kv[0], banner(a));
			set(kv[0], kv[2]);
		}
		// With every row restored, the forced AdMob weight gives a banner again, showing that each
		// row alone turned ads off.
		assertNotNull(banner(adsStart()));
	}

	/** Job 22: the request's non-personalised and child-directed flags. */
	@Test
	public void adRequestFlags() {
		AdRequest r = AdsManager.buildAdRequest(prefs);
		assertNull(r.getNetworkExtrasBundle(AdMobAdapter.class));
		assertFalse(r.isChildDirected());
		set("AdsGoogleCountryNPA", "1");
		// The country NPA flag alone adds no network extras; they appear only once the first-open
		// country stat is also 1.
		assertNull(AdsManager.buildAdRequest(prefs).getNetworkExtrasBundle(AdMobAdapter.class));
		set("FirstOpenAppNPaCountryStat", "1");
		assertEquals("1", AdsManager.buildAdRequest(prefs).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		set("AdsGoogleCountryNPA", "0", "AdsGoogleNPA", "1", "Google_AdMob_Child", "1");
		r = AdsManager.buildAdRequest(prefs);
		assertEquals("1", r.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		assertTrue(r.isChildDirected());
	}

	/** Job 22: the IP lookup stores the country; outside AdsCountryList the AdMob weight is boosted. */
	@Test
	public void countryLookupBoostsAdMob() throws Exception {
		Field checked = AdsManager.class.getDeclaredField("countryChecked");
		checked.setAccessible(true);
		// The country check is static state that survives across tests in one JVM, so it is reset
		// to make this start perform the lookup.
		checked.set(null, false);
		set("AdsCountryOptimize", "1", "IP_Lookup_Url", "http://localhost:8765/json/", "AdsCountryList", "AF",
				"ExitAdsGoogleAdMobControl", "1", "ExitAdsNoFillControl", "1", "AdsCountryRatio", "1000000");
		try (AutoCloseable s = serve(Paths.get("stubs/server"))) {
			MainActivity a = AppRun.start(new Intent()).get();
			// The lookup runs off the main thread; the served reply gives IR, which the wait polls
			// for in the stored countryCode.
			await(() -> "IR".equals(prefs.getString("countryCode", "")));
			// IR is not in AdsCountryList (AF), so the 1000000 ratio boosts AdMob's weight of 1
			// far above no-fill's 1, and ten rolls in a row all pick AdMob.
			for (int i = 0; i < 10; i++)
				assertEquals(RingtoneConfig.AdNetwork.AD_GoogleAdMob, a.adManager.getExitAdType(true, RingtoneConfig.AdNetwork.AD_ALL));
			assertEquals("1", AppRun.setting("FirstOpenAppNPaCountryStat"));
		}
	}

	/** Job 23: in-app interstitial on closing the baby player after IntervalDisplayAdsPeriod, closed by a tap, reloaded after PlayerExitAdsPeriod. */
	@Test
	public void inAppInterstitial() {
		set("ExitAdsGoogleAdMobControl", "1000", "ExitAdsNoFillControl", "0", "PlayerExitAdsPeriod", "30");
		MainActivity a = AppRun.start(new Intent()).get();
		// With the default display interval no ad comes on the first close; setting the interval
		// to 0 lets the next close show one.
		assertEquals("", playerBack(a));
		set("IntervalDisplayAdsPeriod", "0");
		assertEquals(AD, playerBack(a));
		((ViewGroup) AppRun.openDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
		AppRun.idle(0);
		assertEquals("", adShown());
		assertEquals("", playerBack(a));
		AppRun.idle(30000);
		assertEquals(AD, playerBack(a));
	}

	/** Job 23: exit ad on the second Back, closing it finishes after 800 ms; none with default settings. */
	@Test
	public void exitInterstitial() {
		set("CommentInMarket", "1");
		// With CommentInMarket set the review prompt is skipped, so two Backs go straight to
		// finishing when no exit ad is configured.
		MainActivity a = AppRun.start(new Intent()).get();
		back(a);
		back(a);
		assertTrue(a.isFinishing());
		set("ExitAdsGoogleAdMobControl", "1000", "ExitAdsNoFillControl", "0");
		a = AppRun.start(new Intent()).get();
		back(a);
		back(a);
		assertEquals(AD, adShown());
		AppRun.openDialog().dismiss();
		// The activity finishes between 700 ms and 900 ms after the ad is dismissed, not at once.
		AppRun.idle(700);
		assertFalse(a.isFinishing());
		AppRun.idle(200);
		assertTrue(a.isFinishing());
	}

	/** Job 23: returning to the app shows the loaded interstitial. */
	@Test
	public void returnToAppInterstitial() {
		set("ExitAdsGoogleAdMobControl", "1000", "ExitAdsNoFillControl", "0", "ReturnToAppAdsVersion", "1", "ElapsedReturnAppAdsPeriod", "0");
		ActivityController<MainActivity> c = AppRun.start(new Intent());
		assertEquals("", adShown());
		// Leaving and returning runs the full pause, stop, restart and resume chain; with a return
		// period of 0 the loaded interstitial shows on return.
		c.pause().stop().restart().resume();
		AppRun.idle(0);
		assertEquals(AD, adShown());
	}
}
