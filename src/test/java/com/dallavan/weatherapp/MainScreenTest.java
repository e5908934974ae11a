/*
 * Drives MainActivity through Robolectric against the local WeatherServer and the Paris fix that
 * WeatherTestBase sets before each test. Each test builds the activity with setup(), then uses
 * waitFor to run the main looper until background loads have posted their results. It then checks
 * the header, the charts, the pager pages or the list from WeatherUtils.getLocations(). Saved
 * places and the AppPrefs index written before setup() decide which place is loaded first. Slot 0
 * of the saved list is expected to hold the device's own place.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.weatherapp.customviews.chart.DailyChart;
import com.dallavan.weatherapp.customviews.chart.HourlyChart;
import com.dallavan.weatherapp.location.LocationEventBus;
import com.dallavan.weatherapp.location.WeatherObserverHub;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class MainScreenTest extends WeatherTestBase {

    @Test
    public void startShowsTheDevicePlaceOnAllThreeTabs() throws Exception {
        // setup() runs the activity through create, start and resume, but the weather arrives
        // asynchronously, so the header stays empty until waitFor sees text.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView temperature = (TextView) activity.findViewById(R.id.header_temperature);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any text is the sign that the first current-conditions answer was applied; the
                // exact value is checked after the wait.
                return temperature.getText().length() > 0;
            }
        });
        assertEquals("8.5\u00B0", temperature.getText().toString());
        assertEquals("Paris", ((TextView) activity.findViewById(R.id.title_location)).getText().toString());
        assertEquals("Overcast", ((TextView) activity.findViewById(R.id.header_text_status)).getText().toString());
        RecyclerView info = (RecyclerView) activity.findViewById(R.id.rv_info);
        assertEquals(6, info.getAdapter().getItemCount());

        final HourlyChart hourly = (HourlyChart) activity.findViewById(R.id.hourly_chart);
        final DailyChart daily = (DailyChart) activity.findViewById(R.id.daily_chart);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Icon coordinates exist only once each chart has its data: 24 for the hourly
                // chart and 10 for the daily one.
                return hourly.getListIconCoords().size() == 24 && daily.getListIconCoords().size() == 10;
            }
        });
        RecyclerView dailyIcons = (RecyclerView) activity.findViewById(R.id.rv_icon_daily);
        // The daily icon row has one item per forecast day, the same 10 as the daily chart.
        assertEquals(10, dailyIcons.getAdapter().getItemCount());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // This lookup can return null while the pager has not yet built the third page, so the
        // wait below looks the view up again.
        final WebView radar = (WebView) activity.findViewById(R.id.wv_radar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes as soon as the radar page's WebView exists, either from the first lookup
                // or a fresh one.
                return radar != null || activity.findViewById(R.id.wv_radar) != null;
            }
        });
        WebView page = (WebView) activity.findViewById(R.id.wv_radar);
        // Reads the last URL loaded by Robolectric's WebView shadow; the URL is passed as the
        // assertion message so a failure shows it.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("radar.html"));
    }

    @Test
    public void theFixTakesSlotZeroAndSavedPlacesFollow() throws Exception {
        // Seeds a stale "Old fix" in slot 0 plus London; the new Paris fix must replace slot 0
        // rather than be added, so the list keeps 2 entries.
        WeatherUtils.saveLocations(Arrays.asList(new ItemWeatherLocation("Old fix", 1, 1),
                new ItemWeatherLocation("London", 51.5074, -0.1278)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title_location);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Paris".equals(title.getText().toString());
            }
        });
        List<ItemWeatherLocation> saved = WeatherUtils.getLocations();
        assertEquals(2, saved.size());
        assertEquals("Paris", saved.get(0).getName());
        // Compares doubles within 1e-6, so Paris' stored latitude must match 48.8566 to six
        // decimals.
        assertEquals(48.8566, saved.get(0).getLatitude(), 1e-6);
        assertEquals("London", saved.get(1).getName());
    }

    @Test
    public void noFixAndNothingSavedSaysSoUntilTheRequestedFixArrives() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the GPS last-known location leaves the app with no fix, and the base class
        // saves no places.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast at all, then checks that its text is the "cannot get your
                // current location" string.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.cannot_get_your_current_location), ShadowToast.getTextOfLatestToast());

        // The fix that the service asked for arrives later and becomes slot 0.
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager, which is how the requested fix reaches the app.
        shadowOf(lm).simulateLocation(london);
        // "9°" is the header text for London's answer from the server.
        waitFor(() -> "London".equals(text(activity, R.id.title_location)) && "9\u00B0".equals(text(activity, R.id.header_temperature)));
        assertEquals("London", WeatherUtils.getLocations().get(0).getName());
    }

    @Test
    public void gpsButtonReloadsSlotZeroFromANewFixOrOpensTheLocationSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for Paris first, so the later switch to London can only come from the GPS button
        // click.
        waitFor(() -> "8.5\u00B0".equals(text(activity, R.id.header_temperature)));
        // Replaces the last-known fix with London before the click reads it.
        setLocation(51.5074, -0.1278);
        activity.findViewById(R.id.iv_gps).performClick();
        // idleFor moves the paused main looper's clock on by one second, so tasks that the click
        // posts with a delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "London".equals(text(activity, R.id.title_location)) && "9\u00B0".equals(text(activity, R.id.header_temperature)));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location turned off, the same button must open the location settings instead of
        // reloading.
        shadowOf(lm).setLocationEnabled(false);
        activity.findViewById(R.id.iv_gps).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 116.
        assertEquals(116, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
    }

    /** New York is selected (stored index 2); its weather must not be saved under Paris or London. */
    @Test
    public void theSelectedPlaceIsSavedUnderItsOwnEntry() throws Exception {
        // Paris is seeded with values that no load in this test may overwrite; they are compared
        // again at the end.
        ItemWeatherLocation paris = new ItemWeatherLocation("Paris", 48.8566, 2.3522);
        paris.setTempC("8.5");
        paris.setTimeZone("19:38");
        paris.setIconUrl("http://icons.wxug.com/i/c/k/cloudy.gif");
        WeatherUtils.saveLocations(Arrays.asList(paris, new ItemWeatherLocation("London", 51.5074, -0.1278),
                new ItemWeatherLocation("New York", 40.7128, -74.0060)));
        // Index 2 makes New York the selected place when the activity starts.
        AppPrefs.getInstance().putInt("EXTRA_CURRENT_INDEX_LOCATION", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until New York's own entry (index 2) has been saved with temperature "3" and a
        // non-empty time zone.
        waitFor(() -> "3".equals(WeatherUtils.getLocations().get(2).getTempC())
                && !WeatherUtils.getLocations().get(2).getTimeZone().isEmpty());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Moving away from page 0 and back makes the pager build page 0 again; idle() lets the
        // page change finish first.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0); // a new Current page, filled (and saved) before it shows 3°
        waitFor(() -> "3\u00B0".equals(text(activity, R.id.header_temperature)));

        List<ItemWeatherLocation> saved = WeatherUtils.getLocations();
        // Paris' three fields must still read exactly as seeded, joined by single spaces.
        assertEquals("8.5 19:38 http://icons.wxug.com/i/c/k/cloudy.gif", saved.get(0).getTempC() + " "
                + saved.get(0).getTimeZone() + " " + saved.get(0).getIconUrl());
        // Two spaces mean that London's temperature, time zone and icon URL are all empty strings,
        // so nothing was written under London.
        assertEquals("  ", saved.get(1).getTempC() + " " + saved.get(1).getTimeZone() + " " + saved.get(1).getIconUrl());
        assertTrue(saved.get(2).getIconUrl().endsWith("partlycloudy.gif"));
        // The daily "more" button opens a detail fragment in main_container; the icon URL it is
        // given must be New York's.
        activity.findViewById(R.id.iv_more_daily).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(saved.get(2).getIconUrl(), details.getArguments().getString("EXTRA_WEATHER_ICON_URL"));
    }

    /** A closed main screen hears no more location news: no toast, and the saved places stay. */
    @Test
    public void aClosedMainScreenHearsNoMoreLocationNews() throws Exception {
        // Keeps the controller so the test can drive the activity through the rest of its
        // lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "8.5\u00B0".equals(text(controller.get(), R.id.header_temperature)));
        // After destroy the activity should no longer be listening to the hub or the bus.
        controller.pause().stop().destroy();
        // Clears toasts from the run so far, so only one raised after destroy could fail the null
        // check.
        ShadowToast.reset();
        // Sends a location failure and a new London place straight through the two singletons the
        // activity listened to.
        WeatherObserverHub.getInstance().notifyLocationFailed();
        LocationEventBus.getInstance().updateLocation(new ItemWeatherLocation("London", 51.5074, -0.1278));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Slot 0 is still Paris, so the London update was not saved by the closed screen.
        assertEquals("Paris", WeatherUtils.getLocations().get(0).getName());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
