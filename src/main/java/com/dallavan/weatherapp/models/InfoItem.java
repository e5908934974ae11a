package com.dallavan.weatherapp.models;

/**
 * One cell of the info grid (humidity, precipitation, ...).
 */
public class InfoItem {
    public String title;
    public String value;
    public int iconRes;
}
