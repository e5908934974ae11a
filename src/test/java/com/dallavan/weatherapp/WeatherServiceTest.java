package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherRequestManager;
import com.dallavan.weatherapp.services.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The answer parsed into the keys the screens read, and the cached answer used when offline.
 */
public class WeatherServiceTest extends WeatherTestBase {
    private final List<HashMap<String, String>> current = new ArrayList<>();
    private final List<HashMap<String, String>> sun = new ArrayList<>();
    private final List<HashMap<String, String>> range = new ArrayList<>();
    private final List<List<HashMap<String, String>>> hours = new ArrayList<>();
    private final List<List<HashMap<String, String>>> days = new ArrayList<>();
    private final List<Integer> finished = new ArrayList<>();
    private final ItemWeatherLocation paris = new ItemWeatherLocation("Paris", 48.8566, 2.3522);

    @Before
    public void register() {
        WeatherRequestManager.getInstance().register(new WeatherService.WeatherCallback() {
            public void onCurrentParsed(HashMap<String, String> map, int index) {
                current.add(map);
            }
            public void onSunParsed(HashMap<String, String> map, int index) {
                sun.add(map);
            }
            public void onRangeParsed(HashMap<String, String> map, int index) {
                range.add(map);
            }
            public void onHourlyParsed(List<HashMap<String, String>> maps, int index) {
                hours.add(maps);
            }
            public void onForecastParsed(List<HashMap<String, String>> maps, int index) {
                days.add(maps);
            }
            public void onLoadFinished(int index) {
                finished.add(index);
            }
        }, "test");
    }

    @After
    public void unregister() {
        WeatherRequestManager.getInstance().unregister("test");
    }

    @Test
    public void answerIsParsedIntoTheScreensKeys() throws Exception {
        service.requestWeather(paris, 2);
        waitFor(() -> finished.size() == 1);
        assertEquals("8.5", current.get(0).get("temp_c"));
        assertEquals("47.3", current.get(0).get("temp_f"));
        assertEquals("81%", current.get(0).get("relative_humidity"));
        assertEquals("Overcast", current.get(0).get("weather"));
        assertTrue(current.get(0).get("icon_url").endsWith("cloudy.gif"));
        assertTrue(sun.get(0).get("sunrise_hour").matches("\\d+"));
        assertTrue(sun.get(0).get("sunset_minute").matches("\\d\\d"));
        assertEquals("10", range.get(0).get("high_celsius"));
        assertEquals("39", range.get(0).get("low_fahrenheit"));
        assertEquals("Europe/Paris", range.get(0).get("tz_long"));
        assertEquals(24, hours.get(0).size());
        assertTrue(hours.get(0).get(0).get("temp_english").matches("-?\\d+"));
        assertEquals("00", hours.get(0).get(0).get("min"));
        assertEquals(10, days.get(0).size());
        assertEquals("Rain", days.get(0).get(1).get("conditions"));
        assertEquals(3, days.get(0).get(1).get("weekday_short").length());
    }

    @Test
    public void offlineRequestUsesTheCachedAnswerOfThatIndex() throws Exception {
        service.requestWeather(paris, 3);
        waitFor(() -> finished.size() == 1);
        assertTrue(new File(app.getCacheDir(), "LoadWeatherInfoAsync_tab_3.json").exists());

        System.setProperty("http.proxyPort", "1");
        service.requestWeather(paris, 3);
        service.requestWeather(paris, 4);
        waitFor(() -> finished.size() == 3);
        assertEquals(2, current.size());
        assertEquals("8.5", current.get(1).get("temp_c"));
    }
}
