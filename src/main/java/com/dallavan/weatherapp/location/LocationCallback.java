package com.dallavan.weatherapp.location;

import com.dallavan.weatherapp.models.ItemWeatherLocation;

/**
 * Changes to the saved location list, sent through LocationEventBus.
 */
public interface LocationCallback {
    void addLocation(ItemWeatherLocation location);

    void insertLocation(int position, ItemWeatherLocation location);

    void removeLocations(int... positions);
}
