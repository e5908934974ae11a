/*
 * Feeds the per-day icon URLs into the shared icon-row logic. The count and each URL are read from
 * the given list on every call, so edits to it appear after the adapter is notified.
 */
package com.dallavan.weatherapp.adapters;

import android.content.Context;

import com.dallavan.weatherapp.models.DailyItem;

import java.util.List;

/**
 * The icon row under the daily chart: one cell per day.
 */
public class DailyIconAdapter extends ChartIconAdapter {
    private final List<DailyItem> items;

    public DailyIconAdapter(Context context, List<DailyItem> items) {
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
