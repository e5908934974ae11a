/*
 * Plain holder of today's temperature, status, time and icon URL as strings. Each field starts as
 * "", so a getter returns "" rather than null until its setter runs. There is no logic or checking
 * of values here.
 */
package com.dallavan.weatherapp.models;

/**
 * Today's forecast as PredictReceiver shows it in its notification.
 */
public class ForecastInfo {
    private String temperature = "";
    private String status = "";
    private String time = "";
    private String iconUrl = "";

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
