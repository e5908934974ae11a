package com.dallavan.weatherapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocaleUtils {

    /**
     * {weekday ("EEEE"), "HH:mm"} now in the zone named by tzLong (e.g. "Europe/Paris"). A null
     * or unknown zone gives the device's zone.
     */
    public static String[] getDayAndTime(String tzLong) {
        TimeZone zone = TimeZone.getDefault();
        if (tzLong != null) {
            TimeZone found = TimeZone.getTimeZone(tzLong);
            // getTimeZone answers GMT for an id it does not know
            if (!"GMT".equals(found.getID()) || "GMT".equals(tzLong)) {
                zone = found;
            }
        }
        Date now = new Date();
        SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        day.setTimeZone(zone);
        time.setTimeZone(zone);
        return new String[]{day.format(now), time.format(now)};
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date());
    }
}
