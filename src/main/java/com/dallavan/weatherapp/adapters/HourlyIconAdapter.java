/*
 * Feeds the per-hour icon URLs into the shared icon-row logic. The count and each URL are read
 * from the given list on every call, so edits to that list appear after the adapter is notified.
 */
package com.dallavan.weatherapp.adapters;

import android.content.Context;

import com.dallavan.weatherapp.models.HourlyItem;

import java.util.List;

/**
 * The icon row under the hourly chart: one cell per hour.
 */
public class HourlyIconAdapter extends ChartIconAdapter {
    private final List<HourlyItem> items;

    public HourlyIconAdapter(Context context, List<HourlyItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    String getIconUrl(int position) {
        return items.get(position).iconUrl;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
