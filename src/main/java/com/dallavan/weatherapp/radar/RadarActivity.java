/*
 * Hosts a RadarFragment in the content area; once the fragment reports that its view is ready,
 * asks it to show the radar for the location read from the launching intent and wires the exit
 * button to close the screen.
 */
package com.dallavan.weatherapp.radar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dallavan.weatherapp.fragments.RadarFragment;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.lopa.forecast.weather2018.channel.R;

/**
 * Full-screen radar for the place passed as "EXTRA_CURRENT_ITEM_LOCATION_RADAR".
 */
public class RadarActivity extends AppCompatActivity implements RadarFragment.ViewReadyListener {
    private static final String TAG_RADAR = "RadarFragment";

    private RadarFragment fragment;
    private ItemWeatherLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is missing; it is handed unchanged to showLocationRadar.
        location = getIntent().getParcelableExtra("EXTRA_CURRENT_ITEM_LOCATION_RADAR");

        // After a configuration change the fragment is restored under this tag, so it is looked up
        // first to avoid adding a second copy.
        fragment = (RadarFragment) getSupportFragmentManager().findFragmentByTag(TAG_RADAR);
        if (fragment == null) {
            fragment = new RadarFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG_RADAR)
                    .commit();
        }
        // Set on both a new and a restored fragment, so each activity instance registers itself.
        fragment.setListener(this);
    }

    @Override
    public void onRadarViewReady(View view) {
        fragment.showLocationRadar(view, location);
        view.findViewById(R.id.iv_exit_radar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
