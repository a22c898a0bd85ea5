/*
 * Works out a device id once per process and caches it in a static field. Clearing the cache with
 * onPhoneStatePermissionGranted lets the next call try the phone's id again. The last fallback, a
 * random UUID, is stored encoded in Preferences, so it stays the same across restarts.
 */
package com.bririlix.animalringtone.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bririlix.animalringtone.AppHelper;
import com.bririlix.animalringtone.utils.Preferences;

import java.util.UUID;

public class DeviceUtils {
    private static String deviceId;

    /**
     * ANDROID_ID, else the phone's id (with phone-state permission), else an id made once and
     * kept in the settings. Never null; cached until onPhoneStatePermissionGranted.
     */
    public static String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ((id == null || id.length() == 0) && AppHelper.hasPhoneStatePermission(context)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The phone's id is tried only when ANDROID_ID is empty. A null result or a
                // SecurityException falls through to the stored id.
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                id = null;
            }
        }
        if (id == null || id.length() == 0) {
            Preferences settings = Preferences.getInstance(context);
            String key = ConfigUtils.encode("DeviceId");
            String stored = settings.getString(key, "");
            // A stored id is reused; otherwise a new UUID is made and saved encoded, so later
            // calls, even in a new process, return the same one.
            if (stored.length() > 0) {
                id = ConfigUtils.decode(stored);
            } else {
                id = UUID.randomUUID().toString();
                settings.putString(key, ConfigUtils.encode(id));
            }
        }
        deviceId = id;
        return deviceId;
    }

    public static void onPhoneStatePermissionGranted() {
        deviceId = null;
    }
}
