package com.dallavan.weatherapp.models;

/**
 * One hour of the icon row and the detail list, already in the current unit and time format.
 */
public class HourlyItem {
    /** "HH:mm", or "h:mm AM" with the 12-hour setting. */
    public String time;
    /** e.g. "21°"; "" when unknown. */
    public String temperature;
    public String condition;
    public String iconUrl;
}
