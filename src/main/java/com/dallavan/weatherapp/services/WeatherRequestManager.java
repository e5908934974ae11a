package com.dallavan.weatherapp.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the screens that want weather results, each under a key. Registering again with the same
 * key replaces the earlier listener. WeatherService hands its results to every registered one.
 */
public class WeatherRequestManager {
    private static WeatherRequestManager instance = null;

    private final Map<String, WeatherService.LocationUpdateListener> listeners = new LinkedHashMap<>();

    public static synchronized WeatherRequestManager getInstance() {
        if (instance == null) {
            instance = new WeatherRequestManager();
        }
        return instance;
    }

    public synchronized void register(WeatherService.LocationUpdateListener listener, String key) {
        if (listener != null && key != null) {
            listeners.put(key, listener);
        }
    }

    public synchronized void unregister(String key) {
        listeners.remove(key);
    }

    /**
     * A copy, so the service can call the listeners while screens register or unregister.
     */
    public synchronized List<WeatherService.LocationUpdateListener> getListeners() {
        return new ArrayList<>(listeners.values());
    }
}
