/*
 * Robolectric tests of WEditLocationActivity while a MainActivity is running. Set-up starts the
 * main screen, keeps its WeatherPageFragment and waits until exactly one place is stored. Only
 * then does it open the editor. The search helper types a name, clicks add and waits for the
 * button to come back. It then reports the stored names, the fragment's names and the editor's row
 * count in one string, so a single assertion shows that all three stay in step.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dallavan.weatherapp.activities.WEditLocationActivity;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.weather.WeatherPageFragment;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EditLocationTest extends WeatherTestBase {
    private WeatherPageFragment pages;
    private WEditLocationActivity edit;
    private ListView list;

    /** The main screen subscribes to location changes and puts the Paris fix in slot 0. */
    @Before
    public void startMainThenEdit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager fragment's location list is expected to mirror the stored locations after
        // every edit.
        pages = (WeatherPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A size of 1 means the main screen has saved its own first place. An editor
                // opened earlier would start with an empty list.
                return WeatherUtils.getLocations().size() == 1;
            }
        });
        edit = Robolectric.buildActivity(WEditLocationActivity.class).setup().get();
        list = (ListView) edit.findViewById(R.id.lv_locations);
    }

    private String search(String name) throws Exception {
        ((EditText) edit.findViewById(R.id.et_location_name)).setText(name);
        final View add = edit.findViewById(R.id.btn_add_location);
        add.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The add button becoming enabled again is taken as the end of the lookup started
                // by the click.
                return add.isEnabled();
            }
        });
        // For example, after adding London this yields "[Paris, London] [Paris, London] 2".
        return names(WeatherUtils.getLocations()) + " " + names(pages.getLocationList()) + " " + list.getCount();
    }

    private static List<String> names(List<ItemWeatherLocation> items) {
        List<String> names = new ArrayList<>();
        for (ItemWeatherLocation item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /** What a row of the locations screen shows besides the name. */
    private static String details(int index) {
        ItemWeatherLocation item = WeatherUtils.getLocations().get(index);
        // Snapshots taken before and after edits show that changes to other rows leave slot 0's
        // weather fields untouched.
        return item.getTempC() + " " + item.getTimeZone() + " " + item.getIconUrl();
    }

    private View removeButton(int row) {
        // getView with a null convertView builds a fresh row, so the button reflects the current
        // data rather than a recycled view.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.iv_remove_location);
    }

    @Test
    public void addsRemovesAndPicksAPlace() throws Exception {
        // The snapshot is taken only after Paris's time zone is filled in. Otherwise a load
        // finishing later could change slot 0 and break the comparison for reasons unrelated to
        // the edits.
        waitFor(() -> !WeatherUtils.getLocations().get(0).getTimeZone().isEmpty());
        String paris = details(0);
        assertEquals("[Paris, London] [Paris, London] 2", search("London"));
        assertEquals("[Paris, London, New York] [Paris, London, New York] 3", search("New York"));
        assertEquals(paris, details(0));

        // Removing row 1, London, shifts New York up to index 1.
        removeButton(1).performClick();
        assertEquals("[Paris, New York]", names(WeatherUtils.getLocations()).toString());
        assertEquals("[Paris, New York]", names(pages.getLocationList()).toString());
        assertEquals(2, list.getCount());
        assertEquals(paris, details(0));

        // Row 1 is now New York. The editor returns position 1 and finishes, and the default of -1
        // makes a missing extra fail.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("EXTRA_LOCATION_POS", -1));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void unknownNameAddsNothingAndSlotZeroStays() throws Exception {
        // An unknown name adds nothing to any of the three lists, and a toast names the search
        // term.
        assertEquals("[Paris] [Paris] 1", search("Atlantis"));
        assertEquals(edit.getString(R.string.edit_location_not_found, "Atlantis"), ShadowToast.getTextOfLatestToast());
        // The first place cannot be removed; its button is INVISIBLE, not GONE, so the row layout
        // keeps its space.
        assertEquals(View.INVISIBLE, removeButton(0).getVisibility());
    }
}
