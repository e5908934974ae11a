/*
 * Converts lists of string maps into HourlyItem and DailyItem rows, choosing Celsius or Fahrenheit
 * keys and the 12- or 24-hour clock from WeatherUtils' static settings at call time, so items
 * built before a setting changes keep the old format. Temperatures pass through
 * WeatherUtils.parseTemperature and come out rounded with a degree sign, and condition text gets
 * its first letter capitalised. A null list gives an empty list.
 */
package com.dallavan.weatherapp.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weatherapp.models.DailyItem;
import com.dallavan.weatherapp.models.HourlyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the service's parsed maps into the rows of the icon lists and the detail list, in the
 * current unit and time format.
 */
public class ChartDataUtils {

    public static List<HourlyItem> toHourlyItems(List<HashMap<String, String>> maps) {
        List<HourlyItem> items = new ArrayList<>();
        if (maps == null) {
            return items;
        }
        for (HashMap<String, String> map : maps) {
            HourlyItem item = new HourlyItem();
            // For 12-hour output the joined text must match formatTime12h's H:MM pattern; for
            // example hour "14" and min "05" give "14:05", then "2:05 PM". Anything else is kept
            // as joined.
            String time = map.get("hour") + ":" + map.get("min");
            item.time = WeatherUtils.settings.is24Hour ? time : WeatherUtils.formatTime12h(time);
            item.temperature = degrees(WeatherUtils.settings.isCelsius ? map.get("temp_metric") : map.get("temp_english"));
            item.condition = WeatherUtils.formatText(map.get("condition"));
            item.iconUrl = map.get("icon_url");
            items.add(item);
        }
        return items;
    }

    public static List<DailyItem> toDailyItems(List<HashMap<String, String>> maps) {
        List<DailyItem> items = new ArrayList<>();
        if (maps == null) {
            return items;
        }
        for (HashMap<String, String> map : maps) {
            DailyItem item = new DailyItem();
            item.weekday = WeatherUtils.formatText(map.get("weekday_short"));
            item.high = degrees(WeatherUtils.settings.isCelsius ? map.get("high_celsius") : map.get("high_fahrenheit"));
            item.low = degrees(WeatherUtils.settings.isCelsius ? map.get("low_celsius") : map.get("low_fahrenheit"));
            item.condition = WeatherUtils.formatText(map.get("conditions"));
            item.iconUrl = map.get("icon_url");
            items.add(item);
        }
        return items;
    }

    public static void showMoreButton(Context context, TextView moreButton, View.OnClickListener listener) {
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(listener);
        }
    }

    /** "21" -> "21°"; a value that is not a number -> "". */
    private static String degrees(String value) {
        int temp = WeatherUtils.parseTemperature(value);
        // Example: "21.6" rounds to 22 and becomes "22°". -999 is parseTemperature's marker for
        // text that is not a number.
        return temp == -999 ? "" : temp + "\u00B0";
    }
}
