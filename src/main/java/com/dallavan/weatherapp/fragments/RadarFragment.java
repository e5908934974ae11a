/*
 * Shows a map layer for one saved location in a WebView, with a two-column picker offering
 * thirteen layers. A host must register a ViewReadyListener through setListener before the view is
 * created, and then pass the delivered view and a location to showLocationRadar. That call stores
 * the location and binds the views, after which initRadar wires the clicks, builds the layer list
 * and loads layer 0. Each load builds an HTML page with RadarHtmlBuilder, writes it to radar.html
 * in the cache directory and points the WebView at that file.
 */
package com.dallavan.weatherapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.weatherapp.customviews.TouchyWebView;
import com.dallavan.weatherapp.utils.FileUtils;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.radar.RadarHtmlBuilder;
import com.dallavan.weatherapp.radar.RadarLayer;
import com.dallavan.weatherapp.radar.RadarOptionsAdapter;
import com.dallavan.weatherapp.weather.BaseFragment;
import com.lopa.forecast.weather2018.channel.R;

import java.io.File;
import java.util.ArrayList;

public class RadarFragment extends BaseFragment implements View.OnClickListener, RadarOptionsAdapter.RadarOptionListener {
    private static final String TAG = RadarFragment.class.getSimpleName();

    private RecyclerView.Adapter optionsAdapter;
    private RecyclerView optionsRecyclerView;
    private ImageView optionsButton, exitButton;
    private TextView locationText, radarTypeText;
    private FloatingActionButton locationsFab;

    private ArrayList<RadarLayer> radarOptions = new ArrayList<>();
    /**
     * Null until selectRadarOption first runs; changeLocation reads it without a check.
     */
    private RadarLayer selectedOption = null;

    /**
     * Tracks whether the picker is open; onClick flips it, and hideOptions resets it so the next
     * click on the options button opens the picker again.
     */
    private boolean optionsVisible = false;

    private TouchyWebView radarWebView;
    private ItemWeatherLocation location;
    private ViewReadyListener viewReadyListener;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_radar, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are not bound here. Binding happens only when showLocationRadar is called, so
        // without a listener the screen stays inert.
        if (viewReadyListener != null) {
            viewReadyListener.onRadarViewReady(view);
        }
    }

    /**
     * setLocation must come before bindViews, because initRadar tests the location for null and
     * loadRadarUrl reads its coordinates and name.
     */
    public void showLocationRadar(View view, ItemWeatherLocation location) {
        AppLog.log(TAG, "onViewCreated 2");

        setLocation(location);
        bindViews(view);
    }

    private void bindViews(View view) {
        locationText = (TextView) view.findViewById(R.id.tv_name_location);
        radarTypeText = (TextView) view.findViewById(R.id.tv_radar_type);
        optionsButton = (ImageView) view.findViewById(R.id.iv_radar_options);
        exitButton = (ImageView) view.findViewById(R.id.iv_exit_radar);
        radarWebView = (TouchyWebView) view.findViewById(R.id.wv_radar);

        optionsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_radar_options);
        locationsFab = (FloatingActionButton) view.findViewById(R.id.fab_locations);

        initRadar();
    }

    /**
     * With no location, only a toast appears: no listeners are set, no options are built and
     * nothing loads into the WebView.
     */
    private void initRadar() {
        if (location == null) {
            Toast.makeText(context, context.getString(R.string.show_radar_failed), Toast.LENGTH_SHORT).show();
        }
        else {
            // onClick acts only on the options button id; clicks from any other view fall through
            // its switch without effect.
            locationsFab.setOnClickListener(this);
            optionsButton.setOnClickListener(this);

            setupOptionsList();

            showDefaultRadar();
        }
    }

    private void showDefaultRadar() {
        // Settings are applied before the first load. File access lets the WebView open the cached
        // page, and JavaScript and DOM storage are turned on for that generated page.
        configureWebView(radarWebView);
        selectRadarOption(0);
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); // for elements with storage needs
    }

    /**
     * Closes the picker first, so choosing an item also hides the list. optionIndex must be within
     * radarOptions; showDefaultRadar passes 0, which exists once buildRadarOptions has run.
     */
    private void selectRadarOption(int optionIndex) {
        hideOptions();

        selectedOption = radarOptions.get(optionIndex);
        radarTypeText.setText(selectedOption.getTitle());

        String apiRadar = selectedOption.getRadarApi();
        AppLog.log(TAG, "apiRadar=" + apiRadar);
        loadRadarUrl(radarWebView, apiRadar);
    }

    /**
     * Reloads the current layer for a new location; selectedOption must already be set, which
     * happens once showDefaultRadar has run.
     */
    private void changeLocation(ItemWeatherLocation location) {
        this.location = location;
        radarTypeText.setText(selectedOption.getTitle());

        String apiRadar = selectedOption.getRadarApi();
        AppLog.log(TAG, "apiRadar=" + apiRadar);
        loadRadarUrl(radarWebView, apiRadar);
    }

    private void hideOptions() {
        optionsRecyclerView.setVisibility(View.GONE);
        optionsVisible = false;
    }

    private void showOptions() {
        optionsRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a non-null location. Every call overwrites the same radar.html, so only the latest
     * layer and location are kept on disk. The page is sized to full width and full viewport
     * height.
     */
    private void loadRadarUrl(WebView webView, String radarApi) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        String nameLocation = location.getName();

        AppLog.log(TAG, "xxxnameLocation=" + nameLocation);
        locationText.setText(nameLocation);

        File f = new File(context.getCacheDir(), "radar.html");

        String html = RadarHtmlBuilder.build(radarApi, "100%", "100vh", lat, lon, 5, nameLocation);

        if (FileUtils.writeToFile(context, f.getAbsolutePath(), html)) { // write the html into the cache dir
            webView.loadUrl("file:///" + f.getAbsolutePath()); // load the cached html file
        } else { // writing the html file failed
            Toast.makeText(context, context.getString(R.string.show_radar_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_radar_options:
                optionsVisible = !optionsVisible;
                if (optionsVisible) {
                    showOptions();
                } else {
                    hideOptions();
                }
                break;
        }
    }

    @Override
    public void onItemRadarClicked(int position) {
        Log.d(TAG, "onItemRadarClicked=" + position);
        // Rejects out-of-range positions, such as -1 or anything from 13 upward, before they reach
        // radarOptions.get.
        if (position >= 0 && position < radarOptions.size()) {
            selectRadarOption(position);
        }
    }

    /**
     * The options are built before the adapter is created, so the adapter starts with all thirteen
     * layers, and the picker starts hidden.
     */
    private void setupOptionsList() {
        GridLayoutManager gm = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        optionsRecyclerView.setLayoutManager(gm);

        buildRadarOptions(context);
        optionsAdapter = new RadarOptionsAdapter(context, radarOptions).setListener(this);
        optionsRecyclerView.setAdapter(optionsAdapter);

        hideOptions();
    }

    /**
     * Clearing first keeps thirteen entries if the setup runs again. Each entry's first argument
     * equals its list position (0 to 12), so an adapter position maps to the same entry. Only the
     * wind entry passes true as its last argument.
     */
    private void buildRadarOptions(Context c) {
        radarOptions.clear();

        // Wind and gusts
        radarOptions.add(new RadarLayer(0, "wind", c.getString(R.string.r_wind), R.drawable.ic_r_wind, true));
        radarOptions.add(new RadarLayer(1, "gust", c.getString(R.string.r_gust), R.drawable.ic_r_gust, false));

        // Temp clouds
        radarOptions.add(new RadarLayer(2, "temp", c.getString(R.string.r_temp), R.drawable.ic_r_temp, false));
        radarOptions.add(new RadarLayer(3, "clouds", c.getString(R.string.r_clouds), R.drawable.ic_r_cloud, false));
        radarOptions.add(new RadarLayer(4, "lclouds", c.getString(R.string.r_lclouds), R.drawable.ic_r_cloude_base, false));

        // Humidity pressure
        radarOptions.add(new RadarLayer(5, "rh", c.getString(R.string.r_rh), R.drawable.ic_r_rh, false));
        radarOptions.add(new RadarLayer(6, "pressure", c.getString(R.string.r_pressure), R.drawable.ic_r_pressure, false));

        // Waves swell
        radarOptions.add(new RadarLayer(7, "waves", c.getString(R.string.r_waves), R.drawable.ic_r_waves, false));
        radarOptions.add(new RadarLayer(8, "swell", c.getString(R.string.r_swell), R.drawable.ic_r_swell, false));

        radarOptions.add(new RadarLayer(9, "swellperiod", c.getString(R.string.r_swellperiod), R.drawable.ic_r_swellperiod, false));
        radarOptions.add(new RadarLayer(10, "wwaves", c.getString(R.string.r_wwaves), R.drawable.ic_r_wind_waves, false));

        // Sea surface temp currents
        radarOptions.add(new RadarLayer(11, "sst", c.getString(R.string.r_sst), R.drawable.ic_r_sst, false));
        radarOptions.add(new RadarLayer(12, "currents", c.getString(R.string.r_currents), R.drawable.ic_r_currents, false));
    }

    public void setLocation(ItemWeatherLocation location) {
        this.location = location;
    }

    /**
     * Returns this so the call can be chained where the fragment is created; it must run before
     * onViewCreated for the listener to be called.
     */
    public RadarFragment setListener(ViewReadyListener listener) {
        this.viewReadyListener = listener;
        return this;
    }

    /**
     * Receives the fragment's root view once it exists; the radar is bound only if the implementer
     * passes that view to showLocationRadar.
     */
    public static interface ViewReadyListener {
        void onRadarViewReady(View v);
    }

}
