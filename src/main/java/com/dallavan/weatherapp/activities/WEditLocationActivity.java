/*
 * Manages the saved places on one screen. onCreate wires the name field, the add button and the
 * list to an adapter over the locations field. After every change, reloadLocations refills that
 * field from WeatherUtils.getLocations. Adding runs the name lookup on a worker thread and posts
 * the result to a main-looper handler, where onPlaceFound publishes it through LocationEventBus;
 * removal publishes the row position the same way. setSearching shows progress and disables the
 * add button while a lookup is pending, so the button cannot start a second one.
 */
package com.dallavan.weatherapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.weatherapp.location.LocationEventBus;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherService;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.DeviceInfo;
import com.dallavan.weatherapp.utils.HttpClient;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved places. A place found by name is added, and a row other than slot 0 (the device
 * location) can be removed; both go through LocationEventBus, whose subscribers save the list.
 * Tapping a row returns its position as EXTRA_LOCATION_POS.
 */
public class WEditLocationActivity extends AppCompatActivity {
    private static final String TAG = WEditLocationActivity.class.getSimpleName();

    /**
     * The adapter reads this list, which is refilled in place and never reassigned, so the adapter
     * always sees the current contents.
     */
    private final List<ItemWeatherLocation> locations = new ArrayList<>();
    /**
     * Bound to the main looper so lookup results are applied on the UI thread, where views and
     * toasts may be used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseAdapter adapter;
    private EditText nameInput;
    private Button addButton;
    private ProgressBar searchProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_edit_location);

        nameInput = (EditText) findViewById(R.id.et_location_name);
        searchProgress = (ProgressBar) findViewById(R.id.pb_search_location);
        addButton = (Button) findViewById(R.id.btn_add_location);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLocation();
            }
        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return locations.size();
            }

            @Override
            public Object getItem(int position) {
                return locations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; every field below is set again, including the
                // remove button's visibility and listener, so nothing from the row's previous
                // position carries over.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
                ItemWeatherLocation item = locations.get(position);
                ((TextView) row.findViewById(R.id.tv_location_name)).setText(item.getName());
                // The last temperature the screens stored for the place, in the chosen unit.
                String temp = WeatherUtils.settings.isCelsius ? item.getTempC() : item.getTempF();
                ((TextView) row.findViewById(R.id.tv_location_temp)).setText(
                        temp == null || temp.isEmpty() ? "" : temp + "\u00B0");
                ((TextView) row.findViewById(R.id.tv_location_time)).setText(item.getTimeZone());
                ((ImageView) row.findViewById(R.id.iv_location_icon)).setImageResource(
                        WeatherUtils.getIconResId(WEditLocationActivity.this, item.getIconUrl()));
                View removeButton = row.findViewById(R.id.iv_remove_location);
                // INVISIBLE rather than GONE keeps the first row's layout the same width as the
                // others while hiding its remove button.
                removeButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // The listener captures the position at bind time; reloadLocations notifies the
                // adapter after each removal, so rows are rebound with their new positions.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeLocation(position);
                    }
                });
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.lv_locations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLocation(position);
            }
        });

        // Must run after the adapter is created, since reloadLocations calls notifyDataSetChanged
        // on it.
        reloadLocations();
    }

    private void reloadLocations() {
        // Clearing and refilling, rather than assigning a new list, keeps the adapter's reference
        // valid.
        locations.clear();
        locations.addAll(WeatherUtils.getLocations());
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks the typed name up on a background thread (the geolookup by name) and adds the place
     * found.
     */
    private void searchLocation() {
        // Trimmed so that a name made only of spaces is caught by the empty check.
        final String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.edit_location_empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!WeatherUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.edit_location_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        final String url;
        // URLEncoder turns "New York" into "New+York", and the replace makes it "New%20York".
        // Every Java platform supports UTF-8, so the catch only satisfies the checked exception.
        try {
            // A space becomes %20, as the name is a path segment of the address
            url = getString(R.string.api_geolookup_name, getString(R.string.api_key), DeviceInfo.getClientId(this),
                    URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Set before the thread starts so a second tap cannot launch another lookup; onPlaceFound
        // clears it on both the found and not-found paths.
        setSearching(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call and parsing run off the main thread; onPlaceFound treats a null
                // result as not found.
                final ItemWeatherLocation item = WeatherService.parseGeolookup(HttpClient.get(url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The name was captured before the thread started, so the message names
                        // what was searched even if the field has since changed.
                        onPlaceFound(name, item);
                    }
                });
            }
        }).start();
    }

    private void onPlaceFound(String name, ItemWeatherLocation item) {
        AppLog.log(TAG, "place found for " + name + ": " + item);
        setSearching(false);
        if (item == null) {
            Toast.makeText(this, getString(R.string.edit_location_not_found, name), Toast.LENGTH_SHORT).show();
            return;
        }
        LocationEventBus.getInstance().addLocation(item);
        // The field is cleared only on success, so a name that was not found stays available for
        // editing.
        nameInput.setText("");
        reloadLocations();
    }

    private void removeLocation(int position) {
        AppLog.log(TAG, "remove location " + position);
        // The adapter position is passed unchanged, which matches the stored order because
        // reloadLocations copies the list in order.
        LocationEventBus.getInstance().removeLocations(position);
        reloadLocations();
    }

    private void selectLocation(int position) {
        Intent data = new Intent();
        data.putExtra("EXTRA_LOCATION_POS", position);
        // With RESULT_OK the caller gets the tapped index; leaving by Back sets no result, so the
        // caller sees the default canceled result.
        setResult(RESULT_OK, data);
        finish();
    }

    private void setSearching(boolean searching) {
        // GONE also frees the bar's space in the layout when no search is running.
        searchProgress.setVisibility(searching ? View.VISIBLE : View.GONE);
        addButton.setEnabled(!searching);
    }
}
