/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed getters and
 * setters. init builds it from the application context, so a passed Activity is not held on to.
 * getInstance returns null until init has run, and calling init again replaces the instance.
 * Writes use apply, which saves in the background while later reads in the process already see the
 * new value.
 */
package com.dallavan.weatherapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences. WeatherApplication calls init once; everything else uses
 * getInstance().
 */
public class AppPrefs {
    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("weather_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs init(Context context) {
        instance = new AppPrefs(context);
        return instance;
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }
}
