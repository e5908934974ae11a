/*
 * Sets up each Robolectric test with the app, the local WeatherServer, a Paris GPS fix and a
 * created WeatherService. The JVM proxy properties send the app's plain HTTP requests to the
 * server, whatever host they name. Binding to WeatherService from an activity returns the binder
 * of the same service instance the tests hold. waitFor lets work that posts back to the paused
 * main looper finish before the checks run. After each test the proxy properties are cleared and
 * the server is stopped.
 */
package com.dallavan.weatherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dallavan.weatherapp.services.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

/**
 * Runs the weather API stand-in on this machine and points the app's requests at it through the
 * JVM's proxy settings; gives the device a location fix (Paris) and a bindable WeatherService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {
    protected Application app;
    protected WeatherServer server;
    protected WeatherService service;

    @Before
    public void startWeatherServer() {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port, which port() then reports.
        server = WeatherServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        setLocation(48.8566, 2.3522);
        service = Robolectric.buildService(WeatherService.class).create().get();
        // Any bindService to WeatherService's component now gets this instance's binder, so
        // activities and tests share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), service.onBind(null));
    }

    @After
    public void stopWeatherServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Turns location on with both providers enabled, then makes the given point the GPS provider's
     * last-known fix; tests call it again to move the device.
     */
    protected void setLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Stamps the fix with the current wall-clock and elapsed time, so any age computed from it
        // is close to zero.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the condition 10 seconds before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper before each check, since Robolectric's
            // paused looper runs nothing by itself.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The 20 ms pause gives background threads time to finish and post before the next
            // idle().
            Thread.sleep(20);
        }
    }

    /** Records what WeatherService hands to a registered screen. */
    protected static class Recorder implements WeatherService.WeatherCallback {
        /**
         * One map per current-conditions result, in the order the callbacks came.
         */
        final List<HashMap<String, String>> current = new ArrayList<>();
        /**
         * Indexes of finished loads, in order; the tests use its size to count finished requests.
         */
        final List<Integer> finished = new ArrayList<>();

        public void onCurrentParsed(HashMap<String, String> map, int index) {
            current.add(map);
        }

        /**
         * Sun, range, hourly and forecast results are ignored; the tests only check current
         * conditions and completion.
         */
        public void onSunParsed(HashMap<String, String> map, int index) {
        }

        public void onRangeParsed(HashMap<String, String> map, int index) {
        }

        public void onHourlyParsed(List<HashMap<String, String>> maps, int index) {
        }

        public void onForecastParsed(List<HashMap<String, String>> maps, int index) {
        }

        public void onLoadFinished(int index) {
            finished.add(index);
        }
    }
}
