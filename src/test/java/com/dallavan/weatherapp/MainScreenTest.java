package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.weatherapp.customviews.chart.DailyChart;
import com.dallavan.weatherapp.customviews.chart.HourlyChart;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class MainScreenTest extends WeatherTestBase {

    @Test
    public void startShowsTheDevicePlaceOnAllThreeTabs() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView temperature = (TextView) activity.findViewById(R.id.header_temperature);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
                return hourly.getListIconCoords().size() == 24 && daily.getListIconCoords().size() == 10;
            }
        });
        RecyclerView dailyIcons = (RecyclerView) activity.findViewById(R.id.rv_icon_daily);
        assertEquals(10, dailyIcons.getAdapter().getItemCount());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        final WebView radar = (WebView) activity.findViewById(R.id.wv_radar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return radar != null || activity.findViewById(R.id.wv_radar) != null;
            }
        });
        WebView page = (WebView) activity.findViewById(R.id.wv_radar);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("radar.html"));
    }

    @Test
    public void theFixTakesSlotZeroAndSavedPlacesFollow() throws Exception {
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
        assertEquals(48.8566, saved.get(0).getLatitude(), 1e-6);
        assertEquals("London", saved.get(1).getName());
    }

    @Test
    public void noFixAndNothingSavedSaysSo() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.cannot_get_your_current_location), ShadowToast.getTextOfLatestToast());
    }
}
