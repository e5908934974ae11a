package com.dallavan.weatherapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.weather.WeatherFragment2;

import java.util.List;

/**
 * One WeatherFragment2 page per location. The list is shared with the caller, which changes it in
 * place and then calls notifyDataSetChanged.
 */
public class WeatherFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<ItemWeatherLocation> locations;
    private final SparseArray<WeatherFragment2> fragments = new SparseArray<>();

    public WeatherFragmentAdapter(FragmentManager fm, List<ItemWeatherLocation> locations) {
        super(fm);
        this.locations = locations;
    }

    @Override
    public Fragment getItem(int position) {
        WeatherFragment2 fragment = new WeatherFragment2();
        Bundle args = new Bundle();
        args.putInt("EXTRA_TAB_INDEX", position);
        args.putParcelable("EXTRA_TAB_ITEM_WEATHER_LOCATION", locations.get(position));
        fragment.setArguments(args);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    /**
     * The page made for that position, or null when none was made yet.
     */
    public WeatherFragment2 getFragmentAt(int position) {
        return fragments.get(position);
    }
}
