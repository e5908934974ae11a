package com.dallavan.weatherapp.location;

import com.dallavan.weatherapp.models.ItemWeatherLocation;

/**
 * The device's place and changes to the saved location list, sent through LocationEventBus.
 */
public interface LocationCallback {
    void updateLocation(ItemWeatherLocation location);

    void addLocation(ItemWeatherLocation location);

    void insertLocation(int position, ItemWeatherLocation location);

    void removeLocations(int... positions);
}
