package com.dallavan.weatherapp.location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the screens that no location could be found. Listeners are keyed by class name.
 */
public class WeatherObserverHub {
    private static final WeatherObserverHub instance = new WeatherObserverHub();
    private final Map<String, LocationErrorListener> listeners = new LinkedHashMap<>();

    public interface LocationErrorListener {
        void onLocationFailed();
    }

    public static WeatherObserverHub getInstance() {
        return instance;
    }

    public synchronized void addListener(LocationErrorListener listener) {
        listeners.put(listener.getClass().getName(), listener);
    }

    /** Drops the listener unless a newer instance of its class has taken its place. */
    public synchronized void removeListener(LocationErrorListener listener) {
        listeners.remove(listener.getClass().getName(), listener);
    }

    public void notifyLocationFailed() {
        ArrayList<LocationErrorListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners.values());
        }
        for (LocationErrorListener listener : copy) {
            listener.onLocationFailed();
        }
    }
}
