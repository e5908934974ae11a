package com.dallavan.weatherapp;

import android.app.Application;

import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.WeatherUtils;

/**
 * Creates AppPrefs before any activity, service or receiver runs, and applies the stored display
 * options.
 */
public class WeatherApplication extends Application {
    private static final String[] OPTION_KEYS = {"EXTRA_OPTION_TEMPERATURE", "EXTRA_OPTION_DISTANCE",
            "EXTRA_OPTION_TIME_FORMAT"};

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs prefs = AppPrefs.init(this);
        for (String key : OPTION_KEYS) {
            WeatherUtils.setOption(key, prefs.getBoolean(key, true));
        }
    }
}
