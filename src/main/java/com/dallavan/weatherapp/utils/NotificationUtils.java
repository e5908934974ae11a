/*
 * Tells whether this app may show notifications, using the support library's compat check across
 * platform versions.
 */
package com.dallavan.weatherapp.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
