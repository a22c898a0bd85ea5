/*
 * Static wrappers over android.util.Log. debug and log both write at debug level, web writes at
 * verbose level, and info and error write at their own levels.
 */
package com.bririlix.animalringtone.utils;

import android.util.Log;

public class AdLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void web(String tag, String message) {
        Log.v(tag, message);
    }
}
