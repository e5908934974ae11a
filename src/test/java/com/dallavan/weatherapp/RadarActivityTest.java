/*
 * Opens RadarActivity with or without a place in its extras and checks the radar page loaded into
 * its WebView, the layer list and the exit button. page() reads the local HTML file that the
 * WebView last loaded. The checks therefore look at file text that changes with the place and the
 * chosen layer, such as the name, "overlay=" and "lat=". With no place, no page is loaded and a
 * failure toast is shown.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.radar.RadarActivity;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class RadarActivityTest extends WeatherTestBase {

    private String page(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // Only a local file URL ending in radar.html is accepted; the URL is the failure message.
        assertTrue(url, url.startsWith("file:///") && url.endsWith("radar.html"));
        return new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8");
    }

    @Test
    public void showsThePlaceSwitchesLayersAndExits() throws Exception {
        Intent intent = new Intent(app, RadarActivity.class)
                .putExtra("EXTRA_CURRENT_ITEM_LOCATION_RADAR", new ItemWeatherLocation("London", 51.5074, -0.1278));
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wv_radar);
        TextView type = (TextView) activity.findViewById(R.id.tv_radar_type);
        String page = page(web);
        // The page opens on the wind layer for London at its latitude, and the label matches.
        assertTrue(page, page.contains("London") && page.contains("overlay=wind") && page.contains("lat=51.5074"));
        assertEquals(activity.getString(R.string.r_wind), type.getText().toString());

        RecyclerView options = (RecyclerView) activity.findViewById(R.id.rv_radar_options);
        // The list has 13 layers and starts hidden; the button toggles it, and the third click
        // leaves it open for the pick below.
        assertEquals(13, options.getAdapter().getItemCount());
        assertEquals(View.GONE, options.getVisibility());
        View optionsButton = activity.findViewById(R.id.iv_radar_options);
        optionsButton.performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        optionsButton.performClick();
        assertEquals(View.GONE, options.getVisibility());
        optionsButton.performClick();

        // The RecyclerView creates view holders only after measure and layout, and
        // findViewHolderForAdapterPosition returns null for a row it has not bound; the 480 by
        // 1600 size gives room to bind position 2.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 1600);
        // Position 2 is the temperature layer: picking it changes the label, hides the list and
        // reloads the page with overlay=temp.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(activity.getString(R.string.r_temp), type.getText().toString());
        assertEquals(View.GONE, options.getVisibility());
        page = page(web);
        assertTrue(page, page.contains("overlay=temp") && page.contains("London"));

        activity.findViewById(R.id.iv_exit_radar).performClick();
        // The exit button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPlaceNoPageLoads() {
        // No intent extras, so there is no place to show.
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.wv_radar)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.show_radar_failed), ShadowToast.getTextOfLatestToast());
    }
}
