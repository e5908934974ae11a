package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

/**
 * The answer parsed into the keys the screens read, and the cached answer used when offline.
 */
public class WeatherServiceTest extends WeatherTestBase {
    private final Recorder recorder = new Recorder();
    private final ItemWeatherLocation paris = new ItemWeatherLocation("Paris", 48.8566, 2.3522);

    @Before
    public void register() {
        WeatherRequestManager.getInstance().register(recorder, "test");
    }

    @After
    public void unregister() {
        WeatherRequestManager.getInstance().unregister("test");
    }

    @Test
    public void answerIsParsedIntoTheScreensKeys() throws Exception {
        service.requestWeather(paris, 2);
        waitFor(() -> recorder.finished.size() == 1);
        assertEquals("8.5", recorder.current.get(0).get("temp_c"));
        assertEquals("47.3", recorder.current.get(0).get("temp_f"));
        assertEquals("81%", recorder.current.get(0).get("relative_humidity"));
        assertEquals("Overcast", recorder.current.get(0).get("weather"));
        assertTrue(recorder.current.get(0).get("icon_url").endsWith("cloudy.gif"));
        assertTrue(recorder.sun.get(0).get("sunrise_hour").matches("\\d+"));
        assertTrue(recorder.sun.get(0).get("sunset_minute").matches("\\d\\d"));
        assertEquals("10", recorder.range.get(0).get("high_celsius"));
        assertEquals("39", recorder.range.get(0).get("low_fahrenheit"));
        assertEquals("Europe/Paris", recorder.range.get(0).get("tz_long"));
        assertEquals(24, recorder.hours.get(0).size());
        assertTrue(recorder.hours.get(0).get(0).get("temp_english").matches("-?\\d+"));
        assertEquals("00", recorder.hours.get(0).get(0).get("min"));
        assertEquals(10, recorder.days.get(0).size());
        assertEquals("Rain", recorder.days.get(0).get(1).get("conditions"));
        assertEquals(3, recorder.days.get(0).get(1).get("weekday_short").length());
    }

    @Test
    public void offlineRequestUsesTheCachedAnswerOfThatIndex() throws Exception {
        service.requestWeather(paris, 3);
        waitFor(() -> recorder.finished.size() == 1);
        assertTrue(new File(app.getCacheDir(), "LoadWeatherInfoAsync_tab_3.json").exists());

        System.setProperty("http.proxyPort", "1");
        service.requestWeather(paris, 3);
        service.requestWeather(paris, 4);
        waitFor(() -> recorder.finished.size() == 3);
        assertEquals(2, recorder.current.size());
        assertEquals("8.5", recorder.current.get(1).get("temp_c"));
    }
}
