// Stands in for an analytics service's facade (its SDK is not served by any registry here): calls are only written to the log.
package com.bririlix.animalringtone;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	private static final String TAG = "Analytics";

	public static void logEvent(String name, boolean flag) {
		Log.i(TAG, "logEvent " + name + " " + flag);
	}

	public static void showBanner(Activity activity, String key) {
		Log.i(TAG, "showBanner " + activity.getLocalClassName() + " key=" + key);
	}

	public static void showInterstitial(Activity activity) {
		Log.i(TAG, "showInterstitial " + activity.getLocalClassName());
	}
}
