/*
 * Checks that WeatherService writes each answer to a cache file named after the request's index
 * and falls back to that file when the server cannot be reached. The Recorder is registered with
 * WeatherRequestManager under "test" before each test and removed after, so it sees the parsed
 * results the service passes to registered screens. The test is a first online request, then two
 * requests with the network cut.
 */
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
 * The cached answer used when offline.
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
    public void offlineRequestUsesTheCachedAnswerOfThatIndex() throws Exception {
        // The first request, with index 3, goes to the live local server.
        service.requestWeather(paris, 3);
        waitFor(() -> recorder.finished.size() == 1);
        // The answer is cached in a file named after its index 3.
        assertTrue(new File(app.getCacheDir(), "LoadWeatherInfoAsync_tab_3.json").exists());

        // Port 1 replaces the server's port, so requests no longer reach it; the base @After
        // clears this property.
        System.setProperty("http.proxyPort", "1");
        service.requestWeather(paris, 3);
        // Index 3 has a cache file and index 4 has none.
        service.requestWeather(paris, 4);
        waitFor(() -> recorder.finished.size() == 3);
        // Both requests finish (3 in all), but only one more current map arrives, from index 3's
        // cache, and it carries Paris' "8.5".
        assertEquals(2, recorder.current.size());
        assertEquals("8.5", recorder.current.get(1).get("temp_c"));
    }
}
