/*
 * Drives the main screen under Robolectric with native graphics. It sets the location from system
 * properties, builds and starts MainActivity, then polls until the header temperature has text and
 * both icon rows hold items. Next it prints the header texts, every row of the info grid and the
 * two row counts. Finally it lays the decor view out at display size and writes a PNG of it. The
 * text and count helpers read views by id, either from the window or from a freshly bound cell.
 */
package com.dallavan.weatherapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app at -Dlat / -Dlon (Paris by default) against the stub weather server (set up by
 * WeatherTestBase), prints the main screen and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen extends WeatherTestBase {

    @Test
    public void start() throws Exception {
        // The properties are parsed as doubles, so a non-numeric -Dlat or -Dlon ends the test with
        // a NumberFormatException before the activity is built.
        setLocation(Double.parseDouble(System.getProperty("lat", "48.8566")),
                Double.parseDouble(System.getProperty("lon", "2.3522")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // All three conditions must hold, because the header and the two icon rows can be filled
        // at different moments.
        waitFor(() -> text(window, R.id.header_temperature).length() > 0
                && count(window, R.id.rv_icon_hourly) > 0 && count(window, R.id.rv_icon_daily) > 0);

        System.out.println("title:       " + text(window, R.id.title_location));
        System.out.println("temperature: " + text(window, R.id.header_temperature));
        System.out.println("status:      " + text(window, R.id.header_text_status));
        System.out.println("date:        " + text(window, R.id.header_text_date));
        System.out.println("high/low:    " + text(window, R.id.header_text_temp_up)
                + " / " + text(window, R.id.header_text_temp_down));
        RecyclerView info = (RecyclerView) activity.findViewById(R.id.rv_info);
        RecyclerView.Adapter adapter = info.getAdapter();
        // Each info cell is created and bound directly through the adapter instead of being read
        // from the laid-out list, so rows outside the visible area are printed too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(info, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + text(holder.itemView, R.id.tv_info_title) + ": "
                    + text(holder.itemView, R.id.tv_info_value));
        }
        System.out.println("hourly items: " + count(window, R.id.rv_icon_hourly)
                + ", daily items: " + count(window, R.id.rv_icon_daily));

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Measuring with EXACTLY specs and laying out at the full display size fixes the decor
        // view's bounds, so the bitmap drawn below covers the whole screen area.
        window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, screen.widthPixels, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there or
        // FileOutputStream throws; try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-screen.png");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // A missing list, or one without an adapter, counts as empty, so the wait above keeps
        // polling instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
