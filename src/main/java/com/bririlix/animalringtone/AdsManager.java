/*
 * Decides whether to show a banner ad in the host activity, which network to use, and when to
 * refresh it, reading every setting from a Preferences store through ConfigUtils.encode and
 * decode. bindAdViews finds the containers and calls showAds, which calls requestAds. requestAds
 * checks each gate, reads percent weights, may raise the AdMob weight through isCountryOptimized,
 * schedules the next refresh and then draws a random number to either build an AdView or log
 * "no_ads". A failed load retries after seven seconds through retryHandler, and onPause and
 * stopAds cancel the refresh timer. The country-check state is static, so every instance shares
 * it; the exit-ad and version helpers read the same store.
 */
package com.bririlix.animalringtone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.common.LocationFetcher;
import com.bririlix.animalringtone.utils.AdCountdownTimer;
import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;

import java.util.Random;

public class AdsManager {
	FrameLayout magnetContainer;
	LinearLayout bannerContainer;
	ViewGroup adsLayout;
	LinearLayout adsContent;
	Activity activity;
	Context context;
	private FirebaseAnalytics analytics;
	private AdView bannerView;
	private AdCountdownTimer reloadTimer;
	/**
	 * Runs the delayed retries on the main thread; stopAds removes everything still pending on it.
	 */
	private final Handler retryHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts true, but the constructor clears it. requestAds and getExitAdType return early while
	 * it is set; onPause sets it, and onResume and bindAdViews clear it.
	 */
	private boolean adsPaused = true;
	/**
	 * When true, a portrait banner uses LARGE_BANNER instead of BANNER; landscape ignores it.
	 */
	private boolean useAltBannerSize = false;
	/**
	 * These three weights are overwritten from config on every requestAds call; the AdMob weight
	 * may be raised by the country boost.
	 */
	private int admobPercent;
	private int noFillPercent;
	private int offlinePercent;
	SharedPreferences prefs;
	private Preferences remoteConfig;
	String adTag = "";
	/**
	 * Static, so all instances share one throttle. A location lookup starts only if more than
	 * 65000 ms have passed since this time, or if countryChecked is false.
	 */
	private static long lastCountryCheck = 0; //initialize country check timer
	private static boolean countryChecked = false; //initialize country check status

	public AdsManager(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		this.analytics = FirebaseAnalytics.getInstance(activity);
		prefs = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		prefs.edit();
		this.remoteConfig = Preferences.getInstance(this.context);

		this.adsPaused = false;

		//get user location
		AdLogger.log("AAA", "Ads init     getLocation=" + countryChecked);
		// The result is ignored here; the call is made so that a location lookup starts as early
		// as possible.
		isCountryOptimized();

	}

	/**
	 * Replaces any running refresh timer with a new one that calls showAds for the same network
	 * when it finishes. If the screen is off, no timer is set, so the refresh chain stops until
	 * showAds is called again.
	 */
	private void scheduleAd(int reloadSeconds, final RingtoneConfig.AdNetwork targetNetwork) {
		if ( reloadTimer != null ) {
			// this is not finished but need to reschedule
			if ( !reloadTimer.isFinished() ) {
				reloadTimer.cancel();
				reloadTimer = null;
			}
		}

		if (!isScreenOn()) {
			return;
		}

		// Converts seconds to milliseconds; with the default rotation of 55 this is 55000 ms,
		// ticking every 1000 ms with no work per tick.
		reloadTimer = new AdCountdownTimer(reloadSeconds * 1000, 1000) {
			@Override
			public void onTick(long remainingMillis) {
			}

			@Override
			public void onFinish() {
				showAds(targetNetwork);
			} // refresh
		};
		reloadTimer.start();
	}

	/**
	 * Re-enters requestAds with AD_ALL, so a retry runs the weighted draw again instead of forcing
	 * AdMob.
	 */
	private void retryAds(RingtoneConfig.AdNetwork preferredNetwork) {
		requestAds(RingtoneConfig.AdNetwork.AD_ALL, preferredNetwork);
	}

	/**
	 * The banner is sized by orientation and starts loading before it is attached. The container
	 * is emptied and hidden, then shown again only by onAdLoaded, so a failed load never leaves an
	 * empty gap.
	 */
	private void createBannerAd() {
		this.bannerView = new AdView(this.activity);
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.bannerView.setAdSize(AdSize.FULL_BANNER);
		} else {
			this.bannerView.setAdSize(useAltBannerSize ? AdSize.LARGE_BANNER : AdSize.BANNER);
		}

		this.bannerView.setAdUnitId(getBannerAdUnitId());

		this.bannerView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AdLogger.log("AAA", "Ad is closed!");
				Analytics.logEvent("GoogleBanner:Closed", true);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				AdLogger.log("AAA", "Ad failed to load! error code: " + errorCode);
				Analytics.logEvent("GoogleBanner:Failed", true);
				Analytics.logEvent("GoogleBanner:Failed ErrorCode:" + errorCode, true);
				// Schedules a fresh request seven seconds after a failure. The Runnable stays
				// queued until stopAds clears the handler.
				retryHandler.postDelayed(new Runnable() {
					public void run() {
						AdsManager.this.retryAds(RingtoneConfig.AdNetwork.AD_GoogleAdMob);
					}
				}, 7000);
			}

			@Override
			public void onAdLeftApplication() {
				AdLogger.log("AAA", "Ad left application!");
				Analytics.logEvent("GoogleBanner:LeftApp", true);
			}

			@Override
			public void onAdLoaded() {
				if (bannerContainer != null) {
					bannerContainer.setVisibility(View.VISIBLE);
				}
				AdLogger.log("AAA", "Ad is Loaded!");
				Analytics.logEvent("GoogleBanner:Loaded", true);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Analytics.logEvent("GoogleBanner:Opened", true);
			}
		});
		this.bannerView.loadAd(buildAdRequest(this.remoteConfig));
		if (this.bannerContainer != null) {
			this.bannerContainer.removeAllViews();
			this.bannerContainer.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Inserted at index 0 with wrap-content size, into a container that destroyBannerAd or
			// the line above has just emptied.
			this.bannerContainer.addView(this.bannerView, 0, params);
		}
	}

	/**
	 * Sends a Firebase event, "ads_banner_request", whose "ad_type" tells whether a banner was
	 * requested or the draw chose no ad.
	 */
	private void logAdRequest(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("ad_type", type);

		this.analytics.logEvent("ads_banner_request", bundle);
	}

	/**
	 * Destroys the current AdView before a new one is built, so at most one banner is attached. It
	 * also clears the magnet container.
	 */
	private void destroyBannerAd() {
		if (this.bannerView != null) {
			this.bannerView.destroy();
		}
		if (this.bannerContainer != null) {
			this.bannerContainer.removeAllViews();
		}
		destroyMagnetAd();
	}

	private void destroyMagnetAd() {
		if (this.magnetContainer != null) {
			this.magnetContainer.removeAllViews();
			this.magnetContainer.setVisibility(View.GONE);
		}
	}

	public static void prepareAds(Activity activity) {
	}

	/**
	 * Static, so it builds a request from any Preferences store. It adds the AdMob "npa" extra and
	 * the child-directed tag when config asks for them.
	 */
	public static AdRequest buildAdRequest(Preferences remoteConfig) {
		AdRequest.Builder adBuilder = new AdRequest.Builder();


		String adsGoogleNPA = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsGoogleNPA"), ConfigUtils.encode("0")));
		String adsGoogleCountryNPA = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsGoogleCountryNPA"), ConfigUtils.encode("0")));
		String FirstOpenAppNPaCountryStat = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("FirstOpenAppNPaCountryStat"), ConfigUtils.encode("0")));

		// The && binds tighter than ||. For example, NPA "0", country NPA "1" and stat "0" gives
		// no npa extra; the extra is added only with NPA "1", or with both of the other two set to
		// "1".
		if (adsGoogleNPA.equals("1") || adsGoogleCountryNPA.equals("1") && FirstOpenAppNPaCountryStat.equals("1")) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		if (isChildDirected(remoteConfig)) {
			adBuilder.tagForChildDirectedTreatment(true);
		}

		return adBuilder.build();
	}

	private String getBannerAdUnitId() {
		// Uses the configured unit id unless it is null or "0"; otherwise it returns a fixed
		// string.
		String adUnitId = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdMob_AdUnit_Banner"), ConfigUtils.encode("0")));
		if (adUnitId != null && !adUnitId.equals("0")) {
			return adUnitId;
		}

		return "YOUR_BANNER_AD_UNIT_ID";
	}

	private static boolean isChildDirected(Preferences remoteConfig) {

		String googleAdMobChild = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("Google_AdMob_Child"), ConfigUtils.encode("0")));

		if (googleAdMobChild.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false when there is no ConnectivityManager, no active network, or the network is
	 * neither connected nor connecting.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork;
		if (cm != null) {
			activeNetwork = cm.getActiveNetworkInfo();
		} else {
			activeNetwork = null;
		}
		if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
			return false;
		}
		return true;
	}


	/**
	 * Returns true only when country optimization is "1", a country code is stored, and that code
	 * is not in the country list. It may also start a background location lookup, throttled by the
	 * static fields.
	 */
	private boolean isCountryOptimized() {
		AdLogger.log("AAA", "start getLocation func");

		String adsCountryOptimize = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsCountryOptimize"), ConfigUtils.encode("1")));
		if (!adsCountryOptimize.equals("1")) {
			return false;
		} else {
			// Because countryChecked is set to true below on every pass, a new lookup normally
			// needs the 65000 ms gap. For example, a call 30 s after the last check skips the
			// fetch, and one 70 s after starts it.
			if (!countryChecked || (lastCountryCheck == 0 || System.currentTimeMillis() - lastCountryCheck > 65000)) {
				lastCountryCheck = System.currentTimeMillis();

				String URL_IP_LOOKUP = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("IP_Lookup_Url"), ConfigUtils.encode("https://extreme-ip-lookup.com/json/")));
				// A URL of five or fewer characters, or an empty JSON tag, returns false before
				// countryChecked is set, so the next call tries again.
				if (URL_IP_LOOKUP == null || URL_IP_LOOKUP.length() <= 5) {
					return false;
				}
				String URL_JSON_TAG = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("IP_Lookup_Json_Tag"), ConfigUtils.encode("countryCode")));
				if (URL_JSON_TAG == null || URL_JSON_TAG.length() <= 0) {
					return false;
				}

				LocationFetcher.LocationCallback locationCallback = new LocationFetcher.LocationCallback() {
					@Override
					public void onResult(String resultCountry) {
						AdLogger.log("AAA", "LocationFetcher process Finish. result=" + resultCountry);

						// The callback posts to the main thread. An empty or null result clears
						// countryChecked, so the next call fetches again at once, without waiting
						// out the 65000 ms gap.
						Handler handler = new Handler(Looper.getMainLooper()); // Marshall it back to the UI thread
						final String result = resultCountry;
						handler.post(new Runnable() {
							public void run() {
								if (result == null || result.length() <= 0) {
									countryChecked = false;
								}
							}
						});
					}
				};
				LocationFetcher locationFetcher = new LocationFetcher(context, URL_IP_LOOKUP, URL_JSON_TAG, locationCallback);
				locationFetcher.execute(new String[]{""});
			}
			// Set as soon as a lookup is started, before its result arrives; the checks below use
			// whatever country code is already stored.
			countryChecked = true;
			String adsCountryList = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsCountryList"), ConfigUtils.encode("")));

			if (adsCountryList == null || adsCountryList.length() <= 0) {
				// With no configured list, this fixed comma-separated list is used.
				adsCountryList = "IR,AF";
			}


			//get user country from preference
			String userCountry = remoteConfig.getString("countryCode", "");

			AdLogger.log("AAA", "user country is = " + userCountry);

			if (userCountry != null && userCountry.length() > 0) {//if user country is not detected yet then return false
				// "-1" means the stat has never been recorded. The first time a country is known,
				// it becomes "0" if the country is in the list and "1" otherwise; buildAdRequest
				// then reads it for the npa condition.
				String FirstOpenAppNPaCountryStat = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("FirstOpenAppNPaCountryStat"), ConfigUtils.encode("-1")));

				if (adsCountryList.contains(userCountry) && FirstOpenAppNPaCountryStat.equals("-1")) {
					remoteConfig.putString(ConfigUtils.encode("FirstOpenAppNPaCountryStat"), ConfigUtils.encode("0"));
					return false;
				} else if (FirstOpenAppNPaCountryStat.equals("-1")) {
					remoteConfig.putString(ConfigUtils.encode("FirstOpenAppNPaCountryStat"), ConfigUtils.encode("1"));
				}
				// contains matches a substring of the whole list string; for example, "AF" is
				// found in "IR,AF". A listed country never gets the boost.
				if (adsCountryList.contains(userCountry)) {
					return false;
				}
			} else {
				return false;
			}
		}

		return true;
	}


	/**
	 * Only clears the pause flag; it does not request an ad or restart the refresh timer.
	 */
	void onResume() {
		AdLogger.log("AAA", "onResume ADS " + this.adTag);
		this.adsPaused = false;
	}

	public void startAds() {
		bindAdViews(RingtoneConfig.AdNetwork.AD_ALL);
	}


	/**
	 * This must run before requestAds. requestAds uses bannerContainer and adsLayout directly when
	 * canShowAds is false, and these lookups expect the activity layout to contain all four ids.
	 */
	public void bindAdViews(RingtoneConfig.AdNetwork targetNetwork) {
		// get the view group for adsLayout refreshing thing
		this.adsPaused = false;
		this.adsLayout = (ViewGroup) this.activity.findViewById(R.id.AdsLayout);
		this.bannerContainer = (LinearLayout) this.activity.findViewById(R.id.ads_container);
		this.magnetContainer = (FrameLayout) this.activity.findViewById(R.id.magnet_container);
		this.adsContent = (LinearLayout) this.activity.findViewById(R.id.adsdkContent);
		showAds(targetNetwork);
	}

	public void showAds(RingtoneConfig.AdNetwork targetNetwork) {
		requestAds(targetNetwork, RingtoneConfig.AdNetwork.AD_Null);
	}

	public void requestAds(RingtoneConfig.AdNetwork targetNetwork, RingtoneConfig.AdNetwork preferredNetwork) {
		// When ads are disallowed, the banner area is emptied and hidden. The other gates return
		// quietly without scheduling a refresh, so the refresh loop stops there.
		if (!canShowAds()) {
			this.bannerContainer.removeAllViews();
			this.adsLayout.setVisibility(View.GONE);
			return;
		}

		if (!isNetworkAvailable()) {
			return;
		}
		if (!isScreenOn()) {
			return;
		}

		if (this.adsPaused) {
			return;
		}

		this.admobPercent = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("GoogleAdMobControl"), ConfigUtils.encode("0"))));
		this.noFillPercent = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsNoFillControl"), ConfigUtils.encode("1000"))));
		this.offlinePercent = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsOfflineControl"), ConfigUtils.encode("0"))));

		int adsRotationTime = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsRotatePeriod"), ConfigUtils.encode("55"))));

		// With the defaults (AdMob 0, no-fill 1000, offline 0), total is 1000 and the AdMob share
		// is zero, so only an AdMob-targeted call shows a banner.
		int total = this.noFillPercent + this.offlinePercent + this.admobPercent;

		if (isCountryOptimized()) {
			AdLogger.log("AAA", "user country optimized");
			double ratio = Double.parseDouble(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsCountryRatio"), ConfigUtils.encode("30"))));
			String adList = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsCountryAdList"), ConfigUtils.encode("")));


			if (adList == null || adList.length() <= 0) {
				adList = "google";
			}

			int addPercent;

			if (adList.contains("google")) {
				// The boost multiplies the AdMob weight by the ratio. For example, AdMob 200,
				// no-fill 1000 and ratio 30 add 6000, so AdMob becomes 6200 of a total of 7200.
				addPercent = (int) (this.admobPercent * ratio);
				total += addPercent;
				this.admobPercent += addPercent;
			}
		}

		AdLogger.log("AAA", "  total=" + total +  "    Offline=" + this.offlinePercent + "    AD_Google_AdMob_Percent=" + this.admobPercent);

		int showTime = adsRotationTime;

		// Scheduled before the draw, so the next refresh happens whether or not a banner is shown
		// this time.
		scheduleAd(showTime, targetNetwork);

		int random = randomInRange(1, total);
		AdLogger.log("AAA", "random=" + random + " " + adTag);

		// Any previous banner is torn down before each draw, so the no-ad outcome also removes the
		// old banner.
		destroyBannerAd();

		// Parsed as (random ≤ AdMob weight and AD_ALL) or AD_GoogleAdMob. A call targeting AdMob,
		// such as a failure retry routed through showAds, always builds a banner regardless of the
		// draw.
		if (random <= this.admobPercent && targetNetwork == RingtoneConfig.AdNetwork.AD_ALL || targetNetwork == RingtoneConfig.AdNetwork.AD_GoogleAdMob) {
			AdLogger.log("AAA", "google banner " + adTag);
			logAdRequest("google_banner");

			createBannerAd();
			return;

		}
		AdLogger.log("AAA", "no ads " + adTag);
		logAdRequest("no_ads");

	}

	/**
	 * Returns true when the configured version is above 0 and the installed versionCode is at
	 * least that value. A non-numeric setting or a missing package leaves it false.
	 */
	boolean isNoExitAdsVersion() {
		boolean result = false;
		try {
			int NoExitAdsVersion = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("NoExitAdsVersion"), ConfigUtils.encode("0"))));
			try {
				PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
				AdLogger.log("AAA", "ExitNoShowAdsVersion=" + NoExitAdsVersion + "  pInfo.versionCode=" + pInfo.versionCode);

				if (NoExitAdsVersion > 0 && pInfo.versionCode >= NoExitAdsVersion) {
					result = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		} catch (NumberFormatException e2) {
		}
		return result;
	}

	/**
	 * Works the same way as isNoExitAdsVersion, but reads the NoGoogleExitAdsVersion key.
	 */
	boolean isNoGoogleExitAdsVersion() {
		boolean result = false;
		try {
			int NoGoogleExitAdsVersion = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("NoGoogleExitAdsVersion"), ConfigUtils.encode("0"))));
			try {
				PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
				AdLogger.log("AAA", "ExitNoShowAdsVersion=" + NoGoogleExitAdsVersion + "  pInfo.versionCode=" + pInfo.versionCode);

				if (NoGoogleExitAdsVersion > 0 && pInfo.versionCode >= NoGoogleExitAdsVersion) {
					result = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		} catch (NumberFormatException e2) {
		}
		return result;
	}

	/**
	 * Works the same way, with ReturnToAppAdsVersion; a value of 0, the default, keeps it false.
	 */
	boolean isReturnToAppAdsVersion() {
		boolean result = false;
		try {
			int ReturnToAppAdsVersion = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("ReturnToAppAdsVersion"), ConfigUtils.encode("0"))));
			try {
				PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
				AdLogger.log("AAA", "ReturnToAppAdsVersion=" + ReturnToAppAdsVersion + "  pInfo.versionCode=" + pInfo.versionCode);

				if (ReturnToAppAdsVersion > 0 && pInfo.versionCode >= ReturnToAppAdsVersion) {
					result = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		} catch (NumberFormatException e2) {
		}
		return result;
	}

	/**
	 * Inclusive at both ends, and a negative min is raised to 0. For (1, 1000), nextInt(1000) + 1
	 * gives 1..1000; when min ≥ max, such as a total of 0, it returns min without drawing.
	 */
	int randomInRange(int min, int max) {
		if (min < 0) {
			min = 0;
		}
		if (min >= max) {
			return min;
		}
		return new Random().nextInt((max + 1) - min) + min;
	}

	/**
	 * Falls back to a fixed string when the config value is null or "0".
	 */
	String getInterstitialAdUnitId() {
		String adUnitId;
		adUnitId = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdMob_AdUnit_Interstitial"), ConfigUtils.encode("0")));
		if (adUnitId != null && !adUnitId.equals("0")) {
			return adUnitId;
		}

		return "YOUR_INTERSTITIAL_AD_UNIT_ID";
	}


	/**
	 * Same fallback rule as the interstitial unit id.
	 */
	String getVideoAdUnitId() {
		String adUnitId;
		adUnitId = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdMob_AdUnit_Video"), ConfigUtils.encode("0")));
		if (adUnitId != null && !adUnitId.equals("0")) {
			return adUnitId;
		}

		return "YOUR_VIDEO_AD_UNIT_ID";
	}

	/**
	 * Returns null unless Not_Use_Google_AdMob_AppId is set to something other than "1". Only then
	 * is the configured app id or the fixed fallback returned.
	 */
	String getAdMobAppId() {
		String adAppId;

		adAppId = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("Not_Use_Google_AdMob_AppId"), ConfigUtils.encode("1")));
		if (adAppId == null || adAppId.equals("1")) {
			return null;
		}

		adAppId = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("Google_AdMob_AppId"), ConfigUtils.encode("0")));

		if (adAppId != null && !adAppId.equals("0")) {
			return adAppId;
		}

		return "YOUR_ADMOB_APP_ID";
	}



	/**
	 * Defaults to 20, and also returns 20 when the stored value does not parse.
	 */
	int getElapsedReturnAppAdsPeriod() {
		int elapsedReturnAppAdsPeriod = 0;
		try {
			elapsedReturnAppAdsPeriod = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("ElapsedReturnAppAdsPeriod"), ConfigUtils.encode("20"))));
			AdLogger.log("AAA", "elapsed_return_app_ads_period : " + elapsedReturnAppAdsPeriod);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			elapsedReturnAppAdsPeriod = 20;
		}
		return elapsedReturnAppAdsPeriod;
	}

	/**
	 * Chooses the ad type for exit from cumulative weights. For example, AdMob 100, video 50 and
	 * no-fill 1000 give a total of 1150: draws 1..100 pick AdMob, 101..150 pick video, and
	 * anything higher is AD_DISABLE.
	 */
	RingtoneConfig.AdNetwork getExitAdType(boolean isVideoAllowed, RingtoneConfig.AdNetwork targetNetwork) {

		// The gates run in this order, and any one of them short-circuits to AD_DISABLE before
		// config is read.
		if (!canShowAds())
			return RingtoneConfig.AdNetwork.AD_DISABLE;
		if (this.adsPaused) {
			return RingtoneConfig.AdNetwork.AD_DISABLE;
		}
		if (!isNetworkAvailable()) {
			return RingtoneConfig.AdNetwork.AD_DISABLE;
		}
		if (!isScreenOn()) {
			return RingtoneConfig.AdNetwork.AD_DISABLE;
		}

		int EXIT_AD_Google_AdMob_Percent = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("ExitAdsGoogleAdMobControl"), ConfigUtils.encode("0"))));
		int EXIT_AD_Google_Video_AdMob_Percent = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("ExitAdsGoogleVideoAdMobControl"), ConfigUtils.encode("0"))));
		int EXIT_AD_No_Fill = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("ExitAdsNoFillControl"), ConfigUtils.encode("1000"))));

		int total = EXIT_AD_No_Fill + EXIT_AD_Google_AdMob_Percent + EXIT_AD_Google_Video_AdMob_Percent;


		if (isCountryOptimized()) {
			AdLogger.log("AAA", "user country optimized");
			double ratio = Double.parseDouble(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsCountryRatio"), ConfigUtils.encode("30"))));
			String adList = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AdsCountryAdList"), ConfigUtils.encode("")));

			if (adList == null || adList.length() <= 0) {
				adList = "google";
			}
			int addPercent;

			if (adList.contains("google")) {

				// Both Google weights are multiplied by the same ratio, so their relative share
				// stays the same while no-fill shrinks.
				addPercent = (int) (EXIT_AD_Google_AdMob_Percent * ratio);
				EXIT_AD_Google_AdMob_Percent += addPercent;
				total += addPercent;

				addPercent = (int) (EXIT_AD_Google_Video_AdMob_Percent * ratio);
				EXIT_AD_Google_Video_AdMob_Percent += addPercent;
				total += addPercent;
			}
		}


		int random = randomInRange(1, total);

		AdLogger.log("AAA", " total=" + total +  " EXIT_AD_No_Fill=" + EXIT_AD_No_Fill +  " EXIT_AD_Google_AdMob_Percent=" + EXIT_AD_Google_AdMob_Percent + " EXIT_AD_Google_Video_AdMob_Percent=" + EXIT_AD_Google_Video_AdMob_Percent);

		if (random <= EXIT_AD_Google_AdMob_Percent) {
			return RingtoneConfig.AdNetwork.AD_GoogleAdMob;
		}
		if (random <= EXIT_AD_Google_AdMob_Percent + EXIT_AD_Google_Video_AdMob_Percent) {
			return RingtoneConfig.AdNetwork.AD_GoogleVideoAdMob;
		}
		return RingtoneConfig.AdNetwork.AD_DISABLE;
	}

	/**
	 * Defaults to 10, and also returns 10 on a parse failure.
	 */
	int getIntervalDisplayAdsPeriod() {
		int interval_display_ads_period = 0;
		try {
			interval_display_ads_period = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("IntervalDisplayAdsPeriod"), ConfigUtils.encode("10"))));
			AdLogger.log("AAA", "interval_display_ads_period : " + interval_display_ads_period);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			interval_display_ads_period = 10;
		}
		return interval_display_ads_period;
	}

	/**
	 * Defaults to 20, and also returns 20 on a parse failure.
	 */
	int getPlayerExitAdsPeriod() {
		int exit_ads_reload_period = 0;
		try {
			exit_ads_reload_period = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("PlayerExitAdsPeriod"), ConfigUtils.encode("20"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			exit_ads_reload_period = 20;
		}
		return exit_ads_reload_period;
	}

	/**
	 * Ads stay on unless the decoded UserShowAds value is something other than "1".
	 */
	boolean isUserShowAds() {
		String UserShowAds = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("UserShowAds"), ConfigUtils.encode("1")));
		if (UserShowAds.equals("1")) {
			return true;
		}
		return false;
	}
	/**
	 * Ads are blocked after a recorded purchase, when the installed build meets AppPublishVersion,
	 * or when UserShowAds is off.
	 */
	boolean canShowAds() {
		String userBuy = ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("BuyApp"), ConfigUtils.encode("0")));
		if (userBuy.equals("Purchase done")) return false;
		if (isAppPublishVersion()) return false;
		if (!isUserShowAds()) return false;
		return true;
	}

	boolean isAppPublishVersion() {
		boolean result = false;
		try {
			int AppPublishVersion = Integer.parseInt(ConfigUtils.decode(remoteConfig.getString(ConfigUtils.encode("AppPublishVersion"), ConfigUtils.encode("0"))));
			try {
				PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
				AdLogger.log("AAA", "AppPublishVersion=" + AppPublishVersion + "  pInfo.versionCode=" + pInfo.versionCode);

				if (AppPublishVersion > 0 && pInfo.versionCode >= AppPublishVersion) {
					result = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		} catch (NumberFormatException e2) {
		}
		return result;
	}

	/**
	 * Logs when the screen is off. scheduleAd, requestAds and getExitAdType all stop when this
	 * returns false.
	 */
	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			AdLogger.log("AAA", "is Screen Off");
		}
		return pm.isScreenOn();
	}


	/**
	 * Cancels the refresh timer, removes every pending retry (a null token matches all), and
	 * destroys the banner. adsPaused is left as it was, so a later showAds can restart ads.
	 */
	void stopAds() {
		AdLogger.log("AAA", "stop ADS " + this.adTag);
		if (this.reloadTimer != null && !this.reloadTimer.isFinished()) {
			this.reloadTimer.cancel();
			this.reloadTimer = null;
		}
		retryHandler.removeCallbacksAndMessages(null);
		destroyBannerAd();

	}

	/**
	 * Stops the timer but keeps the banner and any queued retry. That retry then reaches
	 * requestAds and returns early while adsPaused is set.
	 */
	void onPause() {
		AdLogger.log("AAA", "onPause ADS " + this.adTag);
		this.adsPaused = true;
		if (this.reloadTimer != null && !this.reloadTimer.isFinished()) {
			this.reloadTimer.cancel();
			this.reloadTimer = null;
		}
	}


}
