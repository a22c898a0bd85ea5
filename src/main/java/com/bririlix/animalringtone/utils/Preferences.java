/*
 * Caches one wrapper around one SharedPreferences file and rebuilds it whenever getInstance
 * receives a different application context. Writes use apply, so readers in this process see a
 * value at once while the file is written later in the background.
 */
package com.bririlix.animalringtone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file ("UserInfo"), shared by every screen. One instance per application.
 */
public class Preferences {
    private static Preferences instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private Preferences(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The contexts are compared by identity, so a new Application object gets a fresh wrapper
        // instead of keeping one bound to the old context.
        if (instance == null || instance.appContext != appContext) {
            instance = new Preferences(appContext);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply reports no failure; the value is in memory at once, and the disk write happens
        // asynchronously.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
