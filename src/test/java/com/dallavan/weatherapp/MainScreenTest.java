package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.weatherapp.customviews.chart.DailyChart;
import com.dallavan.weatherapp.customviews.chart.HourlyChart;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
