/*
 * Holds the already formatted strings the home-screen widget displays: place name, date, local
 * time, current, high and low temperature, wind, status text and icon URL.
 * WeatherService.buildWidgetItem fills it in the units the settings choose, e.g. a max of "25°" or
 * a wind of "12 km/h". Each field starts as "", so an unset part shows empty rather than null.
 */
package com.dallavan.weatherapp.models;

/**
 * What the home-screen widget shows; WeatherService fills it.
 */
public class ItemWeatherWidget {
    private String locationName = "";
    private String date = "";
    private String time = "";
    private String temp = "";
    /**
     * Stays "" when the answer has no forecast days, because buildWidgetItem sets high and low
     * only for a non-empty day list.
     */
    private String maxTemp = "";
    private String minTemp = "";
    private String wind = "";
    private String status = "";
    private String iconUrl = "";

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
