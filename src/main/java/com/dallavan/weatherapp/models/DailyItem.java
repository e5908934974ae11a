package com.dallavan.weatherapp.models;

/**
 * One day of the icon row and the detail list, already in the current unit.
 */
public class DailyItem {
    public String weekday;
    /** e.g. "25°"; "" when unknown. */
    public String high;
    public String low;
    public String condition;
    public String iconUrl;
}
