// Stands in for the PushPole push SDK (not served by any registry here): nothing starts the push service, so it is never initialised.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {

	public static boolean isPushPoleInitialized(Context context) {
		return false;
	}

	/** The push id; empty while not initialised. */
	public static String getId(Context context) {
		return "";
	}
}
