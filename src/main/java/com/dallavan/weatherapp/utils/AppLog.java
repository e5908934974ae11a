/*
 * Writes debug messages to Logcat under one fixed tag, joining the given values with single
 * spaces.
 */
package com.dallavan.weatherapp.utils;

import android.util.Log;

public class AppLog {
    private static final String TAG = "WeatherApp";

    /**
     * Logs the parts joined by a space.
     */
    public static void log(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            // StringBuilder.append(Object) writes a null part as the text "null".
            sb.append(parts[i]);
        }
        Log.d(TAG, sb.toString());
    }
}
