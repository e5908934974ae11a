/*
 * Plain JUnit tests, with no Robolectric runner, of WeatherUtils' unit options and text helpers.
 * The options are kept in static state shared across tests, so restoreDefaults sets all three back
 * to true after each test. The helpers turn 24-hour times into 12-hour text, temperature text into
 * a rounded int with -999 when it cannot be read, and icon URLs into bare icon names.
 */
package com.dallavan.weatherapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The text and option rules every screen's values go through.
 */
public class WeatherUtilsTest {

    @After
    public void restoreDefaults() {
        WeatherUtils.setOption("EXTRA_OPTION_TEMPERATURE", true);
        WeatherUtils.setOption("EXTRA_OPTION_DISTANCE", true);
        WeatherUtils.setOption("EXTRA_OPTION_TIME_FORMAT", true);
    }

    @Test
    public void storedOptionTrueMeansCelsiusMetricAnd24Hours() {
        // Setting all three options to false switches to Fahrenheit, imperial distances and a
        // 12-hour clock.
        WeatherUtils.setOption("EXTRA_OPTION_TEMPERATURE", false);
        WeatherUtils.setOption("EXTRA_OPTION_DISTANCE", false);
        WeatherUtils.setOption("EXTRA_OPTION_TIME_FORMAT", false);
        assertFalse(WeatherUtils.settings.isCelsius);
        // isImperial is read through the AppSettings class here and through the settings instance
        // below, so it is a static field.
        assertTrue(WeatherUtils.AppSettings.isImperial);
        assertFalse(WeatherUtils.settings.is24Hour);

        WeatherUtils.setOption("EXTRA_OPTION_DISTANCE", true);
        assertFalse(WeatherUtils.settings.isImperial);
    }

    @Test
    public void twelveHourTimes() {
        // 14:05 becomes 2:05 PM, hour 0 becomes 12 AM, 12:00 is noon (PM), and parts that are not
        // numbers come back unchanged.
        assertEquals("2:05 PM", WeatherUtils.formatTime12h("14:05"));
        assertEquals("12:30 AM", WeatherUtils.formatTime12h("0:30"));
        assertEquals("12:00 PM", WeatherUtils.formatTime12h("12:00"));
        assertEquals("null:null", WeatherUtils.formatTime12h("null:null"));
    }

    @Test
    public void temperatureTextAndIconNames() {
        assertEquals(-3, WeatherUtils.parseTemperature("-3"));
        // "8.5" rounds up to 9; text that is not a number and null both give -999.
        assertEquals(9, WeatherUtils.parseTemperature("8.5"));
        assertEquals(-999, WeatherUtils.parseTemperature("N/A"));
        assertEquals(-999, WeatherUtils.parseTemperature(null));
        // The icon name is the URL's file name without its path or ".gif"; a null URL gives an
        // empty string.
        assertEquals("nt_rain", WeatherUtils.getIconName("http://icons.wxug.com/i/c/k/nt_rain.gif"));
        assertEquals("", WeatherUtils.getIconName(null));
    }
}
