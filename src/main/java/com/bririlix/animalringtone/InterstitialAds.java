/*
 * Owns one interstitial ad at a time. loadAd asks the manager for a network, builds a fresh ad for
 * that unit and starts its request. reloadAd schedules loadAd on the main looper after a delay.
 * show plays a loaded ad and records which type it was shown for. The activity lifecycle drives
 * the rest: pause stamps the time, restart marks a return, and resume either loads the first ad or
 * shows the loaded one after a long enough absence. Ready and fail report the constructor's type;
 * open and close report the type of the latest show.
 */
package com.bririlix.animalringtone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;

/**
 * Full-screen ads: the in-app ad after the baby player, the exit ad (type 1) and the return-to-app
 * ad. Which network loads, and whether any does, comes from AdsManager's exit-ad weights; the
 * listener hears each event with the type it was loaded or shown for.
 */
public class InterstitialAds {

	public interface Listener {
		void onReady(int type);

		void onOpen(int type);

		void onFail(int type);

		void onClose(int type);
	}

	private final Activity activity;
	private final AdsManager adsManager;
	private final int type;
	private final FirebaseAnalytics analytics;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String showEvent, showFirebaseEvent, preloadEvent, preloadFirebaseEvent;
	private Listener listener;
	private InterstitialAd interstitialAd;
	private RingtoneConfig.AdNetwork adNetwork = RingtoneConfig.AdNetwork.AD_Null;
	/**
	 * Starts as the constructor's type and is replaced by each show call, so a show for another
	 * type is reported as that type when the ad opens and closes.
	 */
	private int shownType;
	/**
	 * Wall-clock millis of the latest pause, 0 before any pause.
	 */
	private long pausedTime = 0;
	/**
	 * Set by restart and cleared by the next resume, so only the first resume after a restart can
	 * show the return-to-app ad.
	 */
	private boolean restarted = false;

	private final Runnable loader = new Runnable() {
		@Override
		public void run() {
			loadAd();
		}
	};

	public InterstitialAds(Activity activity, AdsManager adsManager, int type) {
		this.activity = activity;
		this.adsManager = adsManager;
		this.type = type;
		this.shownType = type;
		this.analytics = FirebaseAnalytics.getInstance(activity);
	}

	public void configure(String showEvent, String showFirebaseEvent, String preloadEvent, String preloadFirebaseEvent) {
		this.showEvent = showEvent;
		this.showFirebaseEvent = showFirebaseEvent;
		this.preloadEvent = preloadEvent;
		this.preloadFirebaseEvent = preloadFirebaseEvent;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public RingtoneConfig.AdNetwork getAdNetwork() {
		return adNetwork;
	}

	/**
	 * The next ad loads PlayerExitAdsPeriod seconds after the last one closed or failed.
	 */
	public void reloadAd() {
		// Removing first leaves at most one pending load, so repeated calls push the load later
		// instead of stacking loads. With a period of 30 the load runs 30000 ms after the latest
		// call.
		handler.removeCallbacks(loader);
		handler.postDelayed(loader, adsManager.getPlayerExitAdsPeriod() * 1000L);
	}

	private void loadAd() {
		// Dropped before the network is chosen, so when no network is chosen isLoaded stays false
		// and show reports onFail.
		interstitialAd = null;
		adNetwork = adsManager.getExitAdType(true, RingtoneConfig.AdNetwork.AD_ALL);
		String adUnitId;
		if (adNetwork == RingtoneConfig.AdNetwork.AD_GoogleAdMob) {
			adUnitId = adsManager.getInterstitialAdUnitId();
		} else if (adNetwork == RingtoneConfig.AdNetwork.AD_GoogleVideoAdMob) {
			adUnitId = adsManager.getVideoAdUnitId();
		} else {
			AdLogger.log("AAA", "interstitial: no ad network");
			return;
		}
		logEvent(preloadEvent, preloadFirebaseEvent);
		final InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(adUnitId);
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (listener != null) listener.onReady(type);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				AdLogger.log("AAA", "interstitial failed to load: " + errorCode);
				// Clears the field only if it still holds this ad, so a newer ad from a later
				// loadAd is kept.
				if (interstitialAd == ad) interstitialAd = null;
				if (listener != null) listener.onFail(type);
			}

			@Override
			public void onAdOpened() {
				if (listener != null) listener.onOpen(shownType);
			}

			@Override
			public void onAdClosed() {
				if (listener != null) listener.onClose(shownType);
			}
		});
		// Stored before the request starts, so isLoaded and the identity check in onAdFailedToLoad
		// see this ad when its callbacks arrive.
		interstitialAd = ad;
		ad.loadAd(AdsManager.buildAdRequest(Preferences.getInstance(activity)));
	}

	public boolean isLoaded() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	public boolean isEnabled() {
		return adsManager.canShowAds() && !adsManager.isNoExitAdsVersion();
	}

	public void show(int type, String event, String firebaseEvent) {
		if (!isLoaded()) {
			// An unloaded ad still reaches the listener, as onFail with the requested type, so
			// callers can go on without waiting for an ad.
			if (listener != null) listener.onFail(type);
			return;
		}
		shownType = type;
		logEvent(event, firebaseEvent);
		interstitialAd.show();
	}

	private void logEvent(String event, String firebaseEvent) {
		if (event != null) Analytics.logEvent(event, true);
		if (firebaseEvent != null) {
			Bundle bundle = new Bundle();
			// The network recorded is the one chosen at the latest load, not at show time.
			bundle.putString("ad_type", adNetwork.name());
			analytics.logEvent(firebaseEvent, bundle);
		}
	}

	public void pause() {
		pausedTime = System.currentTimeMillis();
	}

	public void restart() {
		restarted = true;
	}

	/**
	 * Loads the first ad; on a return to the app after ElapsedReturnAppAdsPeriod seconds or more,
	 * shows the loaded one when the return-to-app ads are on.
	 */
	public void resume() {
		boolean returned = restarted;
		restarted = false;
		// No ad object yet (first resume, after destroy, or after a failed load or no network): it
		// starts a load and shows nothing this time.
		if (interstitialAd == null) {
			loadAd();
			return;
		}
		// With ElapsedReturnAppAdsPeriod 60, the ad shows only if pause ran at least 60000 ms
		// earlier and a loaded ad is ready; show reports onFail otherwise.
		if (returned && adsManager.isReturnToAppAdsVersion() && isEnabled()
				&& System.currentTimeMillis() - pausedTime >= adsManager.getElapsedReturnAppAdsPeriod() * 1000L) {
			show(type, showEvent, showFirebaseEvent);
		}
	}

	public void destroy() {
		// Cancels a pending delayed reload, so loadAd does not run after destroy.
		handler.removeCallbacks(loader);
		interstitialAd = null;
	}
}
