/*
 * Robolectric tests drive MainActivity's navigation drawer and check its effects: started intents
 * and their extras, values stored in AppPrefs, and headers and info cells redrawn after a change.
 * Most tests first wait until the header shows the stored first place's temperature, 8.5° for
 * Paris, so each click acts on loaded data. The main looper is idled explicitly after clicks
 * because delayed drawer work and results run only when the test advances it.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dallavan.weatherapp.activities.WEditLocationActivity;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.radar.RadarActivity;
import com.dallavan.weatherapp.services.WeatherRequestManager;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

public class DrawerTest extends WeatherTestBase {

    /**
     * Runs MainActivity through its whole start-up lifecycle. It then returns only once the header
     * temperature text equals the expected string.
     */
    private MainActivity startAndWaitFor(final String temperature) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.header_temperature).equals(temperature));
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a drawer item and lets its slide-out animation end. */
    private static void clickItem(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Advancing the paused looper clock by one second runs any callbacks posted with a delay
        // inside that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void locationsResultShowsTheChosenPlaceAndRadarOpensIt() throws Exception {
        // Two places are saved before start-up. Slot 0, Paris, is the one shown first, so the
        // header starts at 8.5°.
        WeatherUtils.saveLocations(Arrays.asList(new ItemWeatherLocation("Paris", 48.8566, 2.3522),
                new ItemWeatherLocation("London", 51.5074, -0.1278)));
        final MainActivity activity = startAndWaitFor("8.5\u00B0");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        // With no animation the drawer counts as open at once, so the following click acts on an
        // open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        clickItem(activity, R.id.nav_home);
        drawer.computeScroll(); // the settle step a drawn frame would run
        // Idling after the settle step runs the callbacks it posts; only then does isDrawerOpen
        // report the closed state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        clickItem(activity, R.id.nav_location);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The editor must be started for a result under this exact request code, because the
        // result handed back later reuses it.
        assertEquals(258, started.requestCode);
        assertEquals(WEditLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor is built from the very intent MainActivity sent. Clicking position 1 picks
        // London and sets the editor's result.
        WEditLocationActivity edit = Robolectric.buildActivity(WEditLocationActivity.class, started.intent).setup().get();
        ((ListView) edit.findViewById(R.id.lv_locations)).performItemClick(null, 1, 1);
        // The editor's result code and intent are passed back to MainActivity, standing in for the
        // editor finishing.
        shadowOf(activity).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Both the title and the temperature must switch, because London answers 9° where Paris
        // answers 8.5°.
        waitFor(() -> text(activity, R.id.title_location).equals("London")
                && text(activity, R.id.header_temperature).equals("9\u00B0"));

        // Radar is clicked without the one-second idle, and its intent is read straight after the
        // click.
        activity.findViewById(R.id.nav_radar).performClick();
        Intent radar = shadowOf(activity).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // The extra carries the place currently selected, which after the result is London, not
        // slot 0.
        ItemWeatherLocation place = radar.getParcelableExtra("EXTRA_CURRENT_ITEM_LOCATION_RADAR");
        assertEquals("London", place.getName());
    }

    @Test
    public void switchesStoreTheirOptions() throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system reports notifications as disabled before the activity starts, which is the
        // case the notification switch reacts to.
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity activity = startAndWaitFor("8.5\u00B0");
        activity.findViewById(R.id.switch_lockscreen).performClick();
        // The default of false means this passes only if true was actually written.
        assertTrue(AppPrefs.getInstance().getBoolean("EXTRA_OPTION_LOCK_SCREEN", false));

        // With notifications off in the system the switch is put back off.
        Switch notification = (Switch) activity.findViewById(R.id.switch_notification);
        notification.performClick();
        assertFalse(notification.isChecked());
        // The default of true means this passes only if false was actually written, not merely
        // left unset.
        assertFalse(AppPrefs.getInstance().getBoolean("EXTRA_OPTION_NOTIFICATION", true));
    }

    @Test
    public void unitTogglesAreStoredAndThePlaceIsShownInTheNewUnits() throws Exception {
        // A second saved place is reloaded too, and its answer must not show for Paris.
        WeatherUtils.saveLocations(Arrays.asList(new ItemWeatherLocation("Paris", 48.8566, 2.3522),
                new ItemWeatherLocation("London", 51.5074, -0.1278)));
        final MainActivity activity = startAndWaitFor("8.5\u00B0");
        // Registered after start-up, so it counts only the loads caused by the toggles below.
        Recorder loads = new Recorder();
        WeatherRequestManager.getInstance().register(loads, "loads");
        activity.findViewById(R.id.toggle_temperature).performClick();
        activity.findViewById(R.id.toggle_distance).performClick();
        activity.findViewById(R.id.toggle_time).performClick();
        for (String key : new String[]{"EXTRA_OPTION_TEMPERATURE", "EXTRA_OPTION_DISTANCE", "EXTRA_OPTION_TIME_FORMAT"}) {
            // Reading with a default of true means each key must have been written as false by its
            // toggle.
            assertFalse(key, AppPrefs.getInstance().getBoolean(key, true));
        }
        // Six is three toggles times two saved places. The wait therefore lasts past the first
        // answers, so a late London reply would show up if it overwrote Paris.
        waitFor(() -> loads.finished.size() >= 6);
        // Removes the recorder so it does not outlive this test in the singleton manager.
        WeatherRequestManager.getInstance().unregister("loads");
        // 8.5 °C becomes 8.5 × 9/5 + 32 = 47.3 °F. In the same way the high of 10 °C becomes 50
        // °F.
        assertEquals("47.3\u00B0", text(activity, R.id.header_temperature));
        assertEquals("50\u00B0", text(activity, R.id.header_text_temp_up));
        RecyclerView info = (RecyclerView) activity.findViewById(R.id.rv_info);
        assertEquals("6.2 mi", cell(info, 2));
        // Cell 5 must hold two 12-hour times, for example "7:42 AM/5:31 PM", once the time format
        // toggle is off.
        assertTrue(cell(info, 5), cell(info, 5).matches("\\d+:\\d\\d AM/\\d+:\\d\\d PM"));
    }

    /**
     * Creates and binds a new holder for the position rather than reading laid-out children, so
     * the value can be read whether or not the list has been laid out.
     */
    private static String cell(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_info_value)).getText().toString();
    }

    @Test
    public void rateMoreAppsAndShareStartTheirIntents() throws Exception {
        // No wait for weather here, because only the started intents are checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        clickItem(activity, R.id.nav_rate);
        // The rate item opens the store page for the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        clickItem(activity, R.id.nav_more_apps);
        // Only the search prefix is checked; the publisher name after "pub:" is not asserted.
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        clickItem(activity, R.id.nav_share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
    }
}
