/*
 * Draws a weather radar map for one location in a web view and loads an ad beside it.
 * showLocationRadar does the work: it binds the views, then loadRadarLayer builds the thirteen
 * layers and sets up the web view on its first call, picks a layer by index and sizes the web view
 * from the screen width. The page HTML is written to a cache file and loaded from there. A toast
 * is shown if the write fails.
 */
package com.dallavan.weatherapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dallavan.weatherapp.customviews.TouchyWebView;
import com.dallavan.weatherapp.utils.AdLoader;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.FileUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.radar.RadarHtmlBuilder;
import com.dallavan.weatherapp.radar.RadarLayer;
import com.dallavan.weatherapp.weather.BaseFragment;
import com.lopa.forecast.weather2018.channel.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the radar page of the selected layer for one location in a web view, with an ad below
 * it. The owner sets the listener, and once the view exists it calls showLocationRadar. Nothing is
 * bound or loaded before that call.
 */
public class RadarFragment2 extends BaseFragment {
    public interface OnViewReadyListener {
        void onViewReady(View v);
    }

    private static final String TAG = RadarFragment2.class.getSimpleName();

    /**
     * Empty until the first loadRadarLayer call, which fills it; list positions match the layer
     * ids 0 to 12.
     */
    private ArrayList<RadarLayer> radarLayers = new ArrayList<>();
    private TouchyWebView webView;
    private RadarLayer selectedLayer = null;
    private ViewGroup adContainer;
    private OnViewReadyListener viewCreatedListener = null;
    /**
     * Only stored; loadRadarLayer uses the location passed to it, not this field.
     */
    private ItemWeatherLocation location = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_three_radar, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewCreatedListener != null)
            viewCreatedListener.onViewReady(view);
    }

    /**
     * Called only from showLocationRadar, so webView and adContainer stay null until the owner
     * makes that call.
     */
    private void bindViews(View v) {
        webView = (TouchyWebView) v.findViewById(R.id.wv_radar);
        adContainer = (ViewGroup) v.findViewById(R.id.admob_holder);
    }

    /**
     * Does nothing before bindViews has run. The holder is cast to FrameLayout, so the
     * admob_holder view in the layout must be one.
     */
    public void  loadAd() {
        if(adContainer!=null)
        {
            // The clock's parity picks which of the two ad options goes first
            boolean isFacebookFirst = (System.currentTimeMillis()%2==0);
            AdLoader.loadAd(activity, (FrameLayout) adContainer,
                    isFacebookFirst, !isFacebookFirst, true);
        }
    }

    private void setupWebView() {
        configureWebView(webView);
    }

    /**
     * index must be between 0 and 12, or radarLayers.get throws. The empty-list check makes the
     * layer list and the web view settings happen once, on the first call.
     */
    public void loadRadarLayer(Context context, ItemWeatherLocation location, int index) {
        AppLog.log(TAG, "updateRadarViewAt 2: " + location);
        if (radarLayers.size() <= 0) {
            populateRadarLayers(context);
            setupWebView();
        }

        selectedLayer = radarLayers.get(index);
        String apiRadar = selectedLayer.getRadarApi();
        AppLog.log(TAG, "apiRadar=" +  apiRadar);

        int[] size;
        try{
            size = WeatherUtils.getScreenSize(activity);

        } catch (Exception e){
            e.printStackTrace();
            // Fallback size if reading the screen size fails, so the layout below still gets a
            // width.
            size = new int[]{640, 480};
        }

        int width = size[0];
        // The height is two thirds of the width; for example, a 1080 px width gives 720 px.
        int height = width*2/3;

        final double lat = location.getLatitude();
        final double lon = location.getLongitude();

        String link_ok = "http://api.wunderground.com/api/YOUR_API_KEY/animatedradar/animatedsatellite/image.gif?" +
                "num=5&delay=50&rad.maxlat=" + (lat+100)+ "&rad.maxlon="+(lon+100)+"" +
                "&rad.minlat="+(lat-100)+"&rad.minlon="+(lon-100)+"&" +
                "rad.width="+width+"&rad.height="+height+"" +
                "&rad.raisnow=1&rad.reproj.automerc=1&rad.num=5&sat.maxlat="+ (lat + 100) +"" +
                "&sat.maxlon="+ (lon + 100) +"&sat.minlat=" + (lat - 100) + "&sat.minlon=" + (lon - 100) + "&" +
                "sat.width=" + width + "&sat.height="+ height +"" +
                "&sat.key=sat_ir4_bottom&sat.gtt=107&sat.proj=me&sat.timelabel=0&sat.num=5";

        String link = "http://api.wunderground.com/api/YOUR_API_KEY/animatedradar/animatedsatellite/image.gif?num=5&delay=50&" +
                "rad.centerlat=38&rad.centerlon=-96.4&rad.radius=100&" +
                "rad.width="+width+"&rad.height="+height+"" +
                "&rad.raisnow=1&rad.reproj.automerc=1&rad.num=5&"+
                "sat.lat=38&sat.lon=-96.4&sat.radius=100&" +
                "sat.width="+width+"&sat.height="+height+"" +
                "&sat.key=sat_ir4_bottom&sat.gtt=107&sat.proj=me&sat.timelabel=0&sat.num=5";

        String link1 = "http://api.wunderground.com/api/YOUR_API_KEY/animatedradar/animatedsatellite/image.gif?" +
                "num=5&delay=50&" +
                "centerlat="+ lat +"&centerlon="+ lon +"&" +
                "rad.radius=100&rad.width="+width+"&rad.height="+height+"";

        String link2 = "http://api.wunderground.com/api/YOUR_API_KEY/animatedradar/image.gif?" +
                "centerlat="+ lat +"&centerlon="+ lon +"&radius=100&width="+(width/2)+"&height="+(height/2)+"&newmaps=1";

        AppLog.log(TAG, "link2=" + link2);

        // The layout params are changed in place, and requestLayout then applies them. For
        // example, a 1080 x 720 size with an 8 px padding gives a 1064 x 704 web view.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        int paddingSize = (int) context.getResources().getDimension(R.dimen.margin_small_size);
        layoutParams.width = width-2*paddingSize;
        layoutParams.height = height-2*paddingSize;

        webView.requestLayout();
        loadRadarHtml(context, location, webView, apiRadar);
    }

    /**
     * File access lets the web view open the cache file that loadRadarHtml writes. JavaScript and
     * DOM storage are turned on for the generated page.
     */
    private void configureWebView(final WebView wv){
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Every call overwrites the same radar.html in the cache directory, so only the last layer's
     * page is kept. The page is loaded only if FileUtils.writeToFile reports success.
     */
    private void loadRadarHtml(Context context, ItemWeatherLocation location, WebView wv, String apiRadar) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String nameLocation = location.getName();
        AppLog.log(TAG, "xxxnameLocation=" + nameLocation);

        File fileRadar = new File(context.getCacheDir(), "radar.html");
        String template = RadarHtmlBuilder.build(apiRadar, "100%", "100vh",
                latitude, longitude, 5, nameLocation);
        boolean isWritten = FileUtils.writeToFile(context, fileRadar.getAbsolutePath(), template);

        AppLog.log(TAG, "filePath1=" + fileRadar.getAbsolutePath());

        if (isWritten) {
            wv.loadUrl("file:///" + fileRadar.getAbsolutePath());
        } else {
            Toast.makeText(context, getString(R.string.show_radar_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clearing first means a repeat call rebuilds the list instead of adding duplicates. Only
     * layer 0 is created with true as its last argument.
     */
    private void populateRadarLayers(Context context) {
        radarLayers.clear();
        radarLayers.add(new RadarLayer(0,
                "wind", context.getString(R.string.r_wind),
                R.drawable.ic_r_wind,
                true));
        radarLayers.add(new RadarLayer(1,
                "gust", context.getString(R.string.r_gust),
                R.drawable.ic_r_gust,
                false));
        radarLayers.add(new RadarLayer(2,
                "temp", context.getString(R.string.r_temp),
                R.drawable.ic_r_temp,
                false));
        radarLayers.add(new RadarLayer(3,
                "clouds", context.getString(R.string.r_clouds),
                R.drawable.ic_r_cloud,
                false));
        radarLayers.add(new RadarLayer(4,
                "lclouds", context.getString(R.string.r_lclouds),
                R.drawable.ic_r_cloude_base,
                false));
        radarLayers.add(new RadarLayer(5,
                "rh", context.getString(R.string.r_rh),
                R.drawable.ic_r_rh,
                false));
        radarLayers.add(new RadarLayer(6,
                "pressure", context.getString(R.string.r_pressure),
                R.drawable.ic_r_pressure,
                false));
        radarLayers.add(new RadarLayer(7,
                "waves", context.getString(R.string.r_waves),
                R.drawable.ic_r_waves,
                false));
        radarLayers.add(new RadarLayer(8,
                "swell", context.getString(R.string.r_swell),
                R.drawable.ic_r_swell,
                false));
        radarLayers.add(new RadarLayer(9,
                "swellperiod", context.getString(R.string.r_swellperiod),
                R.drawable.ic_r_swellperiod,
                false));
        radarLayers.add(new RadarLayer(10,
                "wwaves", context.getString(R.string.r_wwaves),
                R.drawable.ic_r_wind_waves,
                false));
        radarLayers.add(new RadarLayer(11,
                "sst", context.getString(R.string.r_sst),
                R.drawable.ic_r_sst,
                false));
        radarLayers.add(new RadarLayer(12,
                "currents", context.getString(R.string.r_currents),
                R.drawable.ic_r_currents,
                false));
    }

    public void setLocation(ItemWeatherLocation location) {
        this.location = location;
    }
    /**
     * Returns this so the call can be chained, and it must be made before the view is created,
     * since onViewCreated reads the listener only once.
     */
    public RadarFragment2 setViewCreatedListener(OnViewReadyListener listener) {
        this.viewCreatedListener = listener;
        return this;
    }

    /**
     * bindViews must come first, because loadRadarLayer uses webView and loadAd checks
     * adContainer. Layer 0 is always the one shown at first.
     */
    public void showLocationRadar(View v, ItemWeatherLocation location) {
        AppLog.log(TAG, "onViewCreated 1");
        setLocation(location);
        bindViews(v);
        loadRadarLayer(v.getContext(), location, 0);
        loadAd();
    }
}
