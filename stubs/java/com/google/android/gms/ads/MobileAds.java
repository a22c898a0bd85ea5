// Stands in for Google Mobile Ads' MobileAds (play-services-ads, which no registry here serves): no ad service is started.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

	public static void initialize(Context context, String appId) {
		Log.i("MobileAds", "initialize appId=" + appId);
	}
}
