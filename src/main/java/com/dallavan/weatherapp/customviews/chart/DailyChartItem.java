package com.dallavan.weatherapp.customviews.chart;

/**
 * One bar of the daily chart: the day's low and high in the current unit and its weekday label.
 */
public class DailyChartItem {
    public final int index;
    public final int low;
    public final int high;
    public final String weekday;
    public final String iconUrl;

    public DailyChartItem(int index, int low, int high, String weekday, String iconUrl) {
        this.index = index;
        this.low = low;
        this.high = high;
        this.weekday = weekday;
        this.iconUrl = iconUrl;
    }
}
