package com.dallavan.weatherapp.location;

import com.dallavan.weatherapp.models.ItemWeatherLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards the device's place and location list changes to every subscriber. Subscribers are keyed by class name, so a
 * re-created screen replaces its old instance.
 */
public class LocationEventBus implements LocationCallback {
    private static final LocationEventBus instance = new LocationEventBus();
    private final Map<String, LocationCallback> subscribers = new LinkedHashMap<>();

    public static LocationEventBus getInstance() {
        return instance;
    }

    public synchronized void subscribe(LocationCallback callback) {
        subscribers.put(callback.getClass().getName(), callback);
    }

    /** Drops the callback unless a newer instance of its class has taken its place. */
    public synchronized void unsubscribe(LocationCallback callback) {
        subscribers.remove(callback.getClass().getName(), callback);
    }

    private synchronized List<LocationCallback> snapshot() {
        return new ArrayList<>(subscribers.values());
    }

    @Override
    public void updateLocation(ItemWeatherLocation location) {
        for (LocationCallback callback : snapshot()) {
            callback.updateLocation(location);
        }
    }

    @Override
    public void addLocation(ItemWeatherLocation location) {
        for (LocationCallback callback : snapshot()) {
            callback.addLocation(location);
        }
    }

    @Override
    public void insertLocation(int position, ItemWeatherLocation location) {
        for (LocationCallback callback : snapshot()) {
            callback.insertLocation(position, location);
        }
    }

    @Override
    public void removeLocations(int... positions) {
        for (LocationCallback callback : snapshot()) {
            callback.removeLocations(positions);
        }
    }
}
