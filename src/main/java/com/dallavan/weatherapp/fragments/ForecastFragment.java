/*
 * Shows hourly and daily forecast charts with a horizontal icon strip under each, plus a banner
 * ad, and opens a detail screen from each chart's "more" button. The views, adapters and the two
 * item lists are built in onViewCreated, so updateHourlyChart and updateDailyChart must only be
 * called after that. Each update passes chart data to the chart and fills the list that its
 * adapter shares. When a chart reports it has been drawn, its column spacing, height and icon
 * positions are copied into the adapter so the icons line up with the drawn columns.
 */
package com.dallavan.weatherapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ads.banner.BannerAdBuilder;
import com.dallavan.weatherapp.adapters.DailyIconAdapter;
import com.dallavan.weatherapp.adapters.HourlyIconAdapter;
import com.dallavan.weatherapp.customviews.chart.DailyChart;
import com.dallavan.weatherapp.customviews.chart.HourlyChart;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.ChartDataUtils;
import com.dallavan.weatherapp.utils.IconCache;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.DailyItem;
import com.dallavan.weatherapp.models.HourlyItem;
import com.dallavan.weatherapp.customviews.chart.DailyChartItem;
import com.dallavan.weatherapp.customviews.chart.HourlyChartItem;
import com.dallavan.weatherapp.weather.BaseFragment;
import com.dallavan.weatherapp.weather.ForecastDetailFragment;
import com.google.android.gms.ads.AdSize;
import com.lopa.forecast.weather2018.channel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForecastFragment extends BaseFragment implements
        DailyChart.DailyChartListener,
        HourlyChart.HourlyChartListener {
    private static final String TAG = ForecastFragment.class.getSimpleName();

    private HourlyChart hourlyChart;
    private DailyChart dailyChart;
    private RecyclerView hourlyIconList;
    private HourlyIconAdapter hourlyAdapter;
    private RecyclerView dailyIconList;
    private DailyIconAdapter dailyAdapter;
    private ImageView hourlyMoreButton;
    private ImageView dailyMoreButton;

    /**
     * Replaced in setupCharts by the list handed to the hourly adapter, so clearing and refilling
     * this list changes what the adapter shows.
     */
    private List<HourlyItem> hourlyItems = null;
    private List<DailyItem> dailyItems = null;
    /**
     * Position in IconCache.iconUrls used for the detail screen's icon; it stays 0 until
     * setIconIndex is called.
     */
    private int iconIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_two_forecast, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Runs from onViewCreated, after onCreateView has returned, so getView() in loadBannerAd
     * already returns the inflated layout.
     */
    private void bindViews(View v) {
        hourlyMoreButton = (ImageView) v.findViewById(R.id.iv_more_hourly);
        dailyMoreButton = (ImageView) v.findViewById(R.id.iv_more_daily);
        setupCharts(v);
        loadBannerAd();
    }

    public void loadBannerAd()
    {
        View adHolder = getView().findViewById(R.id.admob_banner_v8);
        BannerAdBuilder.with(activity, (ViewGroup) adHolder)
                .setAdUnitId(getString(R.string.smart_banner_ad_id))
                .setAdSize(AdSize.SMART_BANNER)
                .load();
    }

    /**
     * Each item list is created here and passed by reference to its adapter; later updates must
     * change that same list rather than assign a new one, or the adapter keeps showing the old
     * list.
     */
    private void setupCharts(View v) {
        hourlyChart = (HourlyChart) v.findViewById(R.id.hourly_chart);
        hourlyChart.setOnDrawnListener(this);
        dailyChart = (DailyChart) v.findViewById(R.id.daily_chart);
        dailyChart.setOnDrawnListener(this);

        hourlyIconList = (RecyclerView) v.findViewById(R.id.rv_icon_hourly);
        hourlyItems = new ArrayList<>();
        hourlyAdapter = new HourlyIconAdapter(activity, hourlyItems);
        setupRecyclerView(activity, hourlyIconList, hourlyAdapter, LinearLayoutManager.HORIZONTAL);

        dailyIconList = (RecyclerView) v.findViewById(R.id.rv_icon_daily);
        dailyItems = new ArrayList<>();
        dailyAdapter = new DailyIconAdapter(activity, dailyItems);
        setupRecyclerView(activity, dailyIconList, dailyAdapter, LinearLayoutManager.HORIZONTAL);
    }

    private void setupRecyclerView(
            Context context,
            RecyclerView recyclerView,
            RecyclerView.Adapter adapter,
            int orientation) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the strip's horizontal scrolling does not take part in
        // the parent's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Called by the hourly chart through the listener set in setupCharts; the adapter needs these
     * measurements from the drawn chart to position its icons, and notifyDataSetChanged rebinds
     * the rows with them.
     */
    @Override
    public void onHourlyChartDrawn() {
        AppLog.log(TAG, "onHourlyChartDrawnFinished 123");
        hourlyAdapter.setColumnDistance(hourlyChart.getDistance2Cols());
        hourlyAdapter.setHeightView(hourlyChart.getHeightView());
        hourlyAdapter.setIconCoords(hourlyChart.getListIconCoords());
        hourlyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDailyChartDrawn() {
        AppLog.log(TAG, "onDailyChartDrawnFinished 456");
        dailyAdapter.setColumnDistance(dailyChart.getDistance2Cols());
        dailyAdapter.setHeightView(dailyChart.getHeightView());
        dailyAdapter.setIconCoords(dailyChart.getListIconCoords());
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * The chart is sized to the screen width less a margin on each side; for example, a 1080 px
     * screen with a 16 px margin gives 1080 - 32 = 1048 px. This method itself does not notify the
     * adapter; onHourlyChartDrawn does. details must not be null, since its size is logged.
     */
    public void updateHourlyChart(
            ArrayList<HourlyChartItem> items,
            final List<HashMap<String, String>> details) {
        int margin = (int) activity.getResources().getDimension(R.dimen.margin_normal_size);
        hourlyChart.setData(items, WeatherUtils.getScreenSize(activity)[0] - 2 * margin);
        hourlyItems.clear();
        AppLog.log("SIZE HOURLY=" + details.size());

        hourlyItems.addAll(ChartDataUtils.toHourlyItems(details));
        // The listener is replaced on each update, so the button always opens the details passed
        // most recently.
        if(hourlyMoreButton!=null)
            hourlyMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHourlyDetails(details);

                }
            });
    }

    /**
     * Same steps as updateHourlyChart, applied to the daily chart, list and button.
     */
    public void updateDailyChart(
            ArrayList<DailyChartItem> items,
            final List<HashMap<String, String>> details) {
        int margin = (int) activity.getResources().getDimension(R.dimen.margin_normal_size);
        dailyChart.setData(items, WeatherUtils.getScreenSize(activity)[0] - 2 * margin);
        dailyItems.clear();
        AppLog.log("SIZE DAILY=" + details.size());

        dailyItems.addAll(ChartDataUtils.toDailyItems(details));
        if(dailyMoreButton!=null)
            dailyMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDailyDetails(details);
                }
            });
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    /**
     * Any exception from the icon lookup, such as an index past the end of the list, leaves url
     * null, and then the icon extra is left out of the bundle.
     */
    private void openDailyDetails(List<HashMap<String, String>> details){
        String url = null;
        try{
            url = IconCache.iconUrls.get(iconIndex);
        }catch (Exception e){
            e.printStackTrace();
        }

        ForecastDetailFragment fragment = new ForecastDetailFragment();
        fragment.setDailyData(details);
        Bundle bundle = new Bundle();
        // The daily and hourly openers differ only in the data setter and in this id: 1994 here,
        // 1993 for hourly.
        bundle.putInt("EXTRA_WEATHERLY_ID", 1994);
        if (url != null)
            bundle.putString("EXTRA_WEATHER_ICON_URL", url);
        fragment.setArguments(bundle);

        WeatherUtils.addFragment(activity, fragment,
                ForecastDetailFragment.class.getSimpleName());
    }

    private void openHourlyDetails(List<HashMap<String, String>> details){
        String url = null;
        try{
            url = IconCache.iconUrls.get(iconIndex );
        }catch (Exception e){
            e.printStackTrace();
        }
        ForecastDetailFragment fragment = new ForecastDetailFragment();
        fragment.setHourlyData(details);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_WEATHERLY_ID", 1993);
        if (url != null)
            bundle.putString("EXTRA_WEATHER_ICON_URL", url);
        fragment.setArguments(bundle);

        WeatherUtils.addFragment(activity, fragment,
                ForecastDetailFragment.class.getSimpleName());
    }
}
