package com.dallavan.weatherapp.utils;

import android.content.Context;

import java.util.UUID;

public class DeviceInfo {
    private static final String KEY_CLIENT_ID = "EXTRA_CLIENT_ID";

    public static void init(Context context) {
        getClientId(context);
    }

    /**
     * A random id made once and kept in AppPrefs; it is the client argument of the API addresses.
     */
    public static String getClientId(Context context) {
        AppPrefs prefs = AppPrefs.getInstance();
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.putString(KEY_CLIENT_ID, id);
        }
        return id;
    }
}
