package com.dallavan.weatherapp.customviews.chart;

/**
 * One point of the hourly chart: the temperature in the current unit and its time label.
 */
public class HourlyChartItem {
    public final int index;
    public final int temp;
    public final String time;
    public final String iconUrl;

    public HourlyChartItem(int index, int temp, String time, String iconUrl) {
        this.index = index;
        this.temp = temp;
        this.time = time;
        this.iconUrl = iconUrl;
    }
}
