/*
 * Holds one place's name, coordinates, last shown temperatures, icon URL and time zone, and can be
 * written to and rebuilt from a Parcel so it can travel in Intent extras, as WeatherService and
 * RadarActivity read it. Strings start as "" and coordinates as zero until set. writeToParcel and
 * the Parcel constructor must keep the same fields in the same order and types; a new field has to
 * be added to both at the same position.
 */
package com.dallavan.weatherapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place of the location list, with the last values shown for it.
 */
public class ItemWeatherLocation implements Parcelable {
    /** True when the place did not come from a fresh location fix. */
    public boolean isDefault = false;

    private String name = "";
    private double latitude;
    private double longitude;
    /**
     * currentTemp is kept next to separate Celsius and Fahrenheit strings; nothing here converts
     * or derives one from another, so callers set each one.
     */
    private String currentTemp = "";
    private String tempC = "";
    private String tempF = "";
    private String iconUrl = "";
    private String timeZone = "";

    public ItemWeatherLocation(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the isDefault byte, name,
     * latitude, longitude, then the five strings. A mismatch would shift every later read.
     */
    protected ItemWeatherLocation(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isDefault = in.readByte() != 0;
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        currentTemp = in.readString();
        tempC = in.readString();
        tempF = in.readString();
        iconUrl = in.readString();
        timeZone = in.readString();
    }

    /**
     * The Parcelable machinery, e.g. getParcelableExtra, rebuilds instances through this public
     * static field, which has to be named CREATOR.
     */
    public static final Creator<ItemWeatherLocation> CREATOR = new Creator<ItemWeatherLocation>() {
        @Override
        public ItemWeatherLocation createFromParcel(Parcel in) {
            return new ItemWeatherLocation(in);
        }

        @Override
        public ItemWeatherLocation[] newArray(int size) {
            return new ItemWeatherLocation[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(currentTemp);
        dest.writeString(tempC);
        dest.writeString(tempF);
        dest.writeString(iconUrl);
        dest.writeString(timeZone);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getTempC() {
        return tempC;
    }

    public void setTempC(String tempC) {
        this.tempC = tempC;
    }

    public String getTempF() {
        return tempF;
    }

    public void setTempF(String tempF) {
        this.tempF = tempF;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        // Only name, coordinates, isDefault and currentTemp are included; WeatherService's
        // requestWeather log line prints the item this way.
        return "ItemWeatherLocation{name=" + name + ", lat=" + latitude + ", lon=" + longitude
                + ", isDefault=" + isDefault + ", temp=" + currentTemp + "}";
    }
}
