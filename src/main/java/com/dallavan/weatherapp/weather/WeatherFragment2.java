/*
 * Shows one location's weather page: a header with current conditions and the day's range, an
 * hourly and a daily chart each paired with a horizontal icon strip, and a three-column grid of
 * detail cells. On every resume, and on pull-to-refresh, it asks the activity's WeatherService for
 * data. The service answers through the WeatherCallback methods, each of which posts its work to a
 * Handler made in onCreate, so all view binding runs on the main thread. After a chart draws, it
 * calls back so the matching icon adapter can copy column spacing, height and icon positions from
 * it. When loading finishes, the spinner stops, ads load once and the activity background is
 * recoloured. Temperature, icon URL and local time are also written back to the stored location
 * list at this page's tab index.
 */
package com.dallavan.weatherapp.weather;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallavan.weatherapp.MainActivity;
import com.dallavan.weatherapp.adapters.DailyIconAdapter;
import com.dallavan.weatherapp.adapters.HourlyIconAdapter;
import com.dallavan.weatherapp.adapters.InfoAdapter;
import com.dallavan.weatherapp.customviews.ChartItemDecoration;
import com.dallavan.weatherapp.customviews.chart.DailyChart;
import com.dallavan.weatherapp.customviews.chart.DailyChartItem;
import com.dallavan.weatherapp.customviews.chart.HourlyChart;
import com.dallavan.weatherapp.customviews.chart.HourlyChartItem;
import com.dallavan.weatherapp.models.DailyItem;
import com.dallavan.weatherapp.models.HourlyItem;
import com.dallavan.weatherapp.models.InfoItem;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherRequestManager;
import com.dallavan.weatherapp.services.WeatherService;
import com.dallavan.weatherapp.utils.AdLoader;
import com.dallavan.weatherapp.utils.AnimationUtils;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.ChartDataUtils;
import com.dallavan.weatherapp.utils.LocaleUtils;
import com.dallavan.weatherapp.utils.IconCache;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both chart listeners so the icon strips can be aligned once each chart has drawn, and
 * the weather callback so parsed data reaches the views.
 */
public class WeatherFragment2 extends BaseFragment implements DailyChart.DailyChartListener,
        HourlyChart.HourlyChartListener, WeatherService.WeatherCallback {

    private static final String TAG = WeatherFragment2.class.getSimpleName();
    private final int MODE_0 = 0;
    private final int MODE_1 = 1;
    private final int MODE_2 = 2;
    private final int MODE_3 = 3;
    private final int MODE_4 = 4;
    private final int MODE_5 = 5;

    /**
     * Read from the fragment arguments in onViewCreated and sent with each weather request;
     * setLocation can replace it.
     */
    public ItemWeatherLocation location = null;
    private SwipeRefreshLayout refreshLayout;

    private FrameLayout smallAdHolder;
    private ViewGroup adHolder;
    /**
     * Set from the current-conditions data in bindDetails and passed to the detail screen opened
     * by either "more" button, so it is null until current data has arrived.
     */
    public String iconUrl = null;
    /**
     * Created in onCreate on the main thread; every WeatherCallback method posts through it before
     * touching views.
     */
    private Handler handler = null;

    /**
     * Position of this page; it picks the stored location entry to update, the request
     * registration key, the IconCache slot, and whether pull-to-refresh goes straight to the
     * service (page 0 only).
     */
    private int tabIndex = 0;
    private ImageView headerIcon, backgroundView;
    private TextView dateText, tempUpText, tempDownText, temperatureText, statusText;
    private TextView moreHourlyText, moreDailyText;

    /**
     * Set before the first ad request, so ads are requested at most once per fragment instance
     * even though onLoadFinished runs after every load.
     */
    private boolean adsLoaded = false;
    private RecyclerView hourlyIconRecycler;
    private DailyIconAdapter dailyIconAdapter;
    private RecyclerView dailyIconRecycler;
    private InfoAdapter infoAdapter;
    private RecyclerView infoRecycler;
    private HourlyIconAdapter hourlyIconAdapter;

    /**
     * Filled by addInfoRow keyed by label resource id; cleared and nulled in onDestroy.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * This list and dailyItems are handed to the icon adapters in initCharts and later only
     * cleared and refilled in place, so the adapters keep seeing the same list objects.
     */
    private List<HourlyItem> hourlyItems = null;
    private List<DailyItem> dailyItems = null;

    /**
     * The header and sun values below are kept after binding and written together in the log line
     * of onLoadFinished.
     */
    private String sunrise;
    private String sunset;
    private String localTime;
    private String currentTemp;
    private String lowTemp;
    private String highTemp;
    private String weatherDescription;
    private String dateLabel;
    /**
     * Stays -1 until bindDetails resolves a drawable for the current icon.
     */
    private int iconResId = -1;

    private HourlyChart hourlyChart;
    private DailyChart dailyChart;

    /**
     * Six detail cells in a fixed order: humidity, precipitation, visibility, dewpoint, pressure,
     * sun; bindDetails and bindSunTimes write values by index, so that order must match
     * buildInfoItems.
     */
    private List<InfoItem> infoItems = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // runnables posted from service threads run where views may be changed.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is only used for layout parameters here; the fragment manager attaches the
        // view itself.
        View view = inflater.inflate(R.layout.w_content_weather, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must be non-null here; if the key is absent the current tabIndex of 0 is
        // kept.
        tabIndex = getArguments().getInt("EXTRA_TAB_INDEX", tabIndex);
        location = getArguments().getParcelable("EXTRA_TAB_ITEM_WEATHER_LOCATION");

        initViews(getView());
    }

    private void initViews(View view) {

        Log.d(TAG, "initViews====");
        headerIcon = (ImageView) view.findViewById(R.id.header_icon_weather);
        dateText = (TextView) view.findViewById(R.id.header_text_date);
        tempUpText = (TextView) view.findViewById(R.id.header_text_temp_up);
        tempDownText = (TextView) view.findViewById(R.id.header_text_temp_down);
        temperatureText = (TextView) view.findViewById(R.id.header_temperature);
        statusText = (TextView) view.findViewById(R.id.header_text_status);

        // The blurred background belongs to the activity and is shared by all pages; each page
        // makes it transparent and starts it at half opacity.
        backgroundView = ((MainActivity) getActivity()).getBlurredBackgroundImage();
        backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransparent));
        setBackgroundAlpha(0.5f);

        // Needs getView, so this only works once the view has been created, as it is in
        // onViewCreated.
        setupScrollListener(true);

        moreHourlyText = (TextView) view.findViewById(R.id.tv_more_hourly);
        moreDailyText = (TextView) view.findViewById(R.id.tv_more_daily);

        // Init charts
        initCharts();


        infoRecycler = (RecyclerView) view.findViewById(R.id.rv_info);
        // Three columns over the six info items gives two rows.
        GridLayoutManager gridIconLayoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        infoRecycler.setLayoutManager(gridIconLayoutManager);

        buildInfoItems();

        infoAdapter = new InfoAdapter(activity, infoItems);
        infoRecycler.setAdapter(infoAdapter);

        float spaceSize = 3F;
        // The row count is integer division, so six items over three spans gives 2; seven items
        // would also give 2.
        infoRecycler.addItemDecoration(new ChartItemDecoration(activity, spaceSize, Color.GRAY, 0, gridIconLayoutManager.getSpanCount(), (infoItems.size()/gridIconLayoutManager.getSpanCount())));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
        // The spinner cycles through these four colours while refreshing.
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.purple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 asks the service for an update and then a request directly, without
                // loadWeather's registration or spinner call, since the swipe gesture has already
                // started the spinner; other pages go through refresh.
                if (tabIndex == 0) {
                    ((MainActivity) activity).getWeatherService().updateWeather(tabIndex);
                    ((MainActivity) activity).getWeatherService().requestWeather(location, tabIndex);
                } else {
                    refresh();
                }
            }
        });

        // Either holder may be absent from the layout; loadAds checks both for null.
        adHolder = (ViewGroup) view.findViewById(R.id.admob_holder);
        smallAdHolder = (FrameLayout) view.findViewById(R.id.admob_holder_small);
    }

    /**
     * Clears first, so a repeated call rebuilds the six cells instead of adding more; titles come
     * from string resources passed through WeatherUtils.formatText, and values stay unset until
     * the detail and sun callbacks fill them.
     */
    private void buildInfoItems() {
        infoItems.clear();
        InfoItem humidity = new InfoItem();
        humidity.title = WeatherUtils.formatText(activity.getString(R.string.humidity));
        humidity.iconRes = R.drawable.ic_humidity;

        infoItems.add(humidity);

        InfoItem precipitation = new InfoItem();
        precipitation.title = WeatherUtils.formatText(activity.getString(R.string.precipitation));
        precipitation.iconRes = R.drawable.ic_precipitation;
        infoItems.add(precipitation);

        InfoItem visibility = new InfoItem();
        visibility.title = WeatherUtils.formatText(activity.getString(R.string.visibility));
        visibility.iconRes = R.drawable.ic_visibility;

        infoItems.add(visibility);

        InfoItem dewpoint = new InfoItem();
        dewpoint.title = WeatherUtils.formatText(activity.getString(R.string.dewpoint));
        dewpoint.iconRes = R.drawable.ic_dewpoint;
        infoItems.add(dewpoint);

        InfoItem pressure = new InfoItem();
        pressure.title = WeatherUtils.formatText(activity.getString(R.string.pressure));
        pressure.iconRes = R.drawable.ic_temper;
        infoItems.add(pressure);

        InfoItem sun = new InfoItem();
        sun.title = WeatherUtils.formatText(activity.getString(R.string.sun));
        sun.iconRes = R.drawable.ic_sun2;

        // Appended last, so it sits at index 5, the index bindSunTimes writes to.
        infoItems.add(sun);
    }


    /**
     * Uses getView, so it must run after the view exists; the item lists created here are the ones
     * the adapters keep for the rest of the fragment's life.
     */
    private void initCharts() {

        hourlyChart = (HourlyChart) getView().findViewById(R.id.hourly_chart);
        // The chart calls onHourlyChartDrawn on this fragment once it has laid out its data.
        hourlyChart.setOnDrawnListener(this);

        dailyChart = (DailyChart) getView().findViewById(R.id.daily_chart);
        dailyChart.setOnDrawnListener(this);

        hourlyIconRecycler = (RecyclerView) getView().findViewById(R.id.rv_icon_hourly);
        hourlyItems = new ArrayList<>();
        hourlyIconAdapter = new HourlyIconAdapter(activity, hourlyItems);
        setupIconList(activity, hourlyIconRecycler, hourlyIconAdapter, LinearLayoutManager.HORIZONTAL);
        dailyIconRecycler = (RecyclerView) getView().findViewById(R.id.rv_icon_daily);
        dailyItems = new ArrayList<>();
        dailyIconAdapter = new DailyIconAdapter(activity, dailyItems);
        setupIconList(activity, dailyIconRecycler, dailyIconAdapter, LinearLayoutManager.HORIZONTAL);
    }


    /**
     * Gives the recycler a non-reversed linear layout in the given orientation. Nested scrolling
     * is turned off so the strip does not take part in nested scrolling with the page's scroll
     * container.
     */
    private void setupIconList(Context ctx, RecyclerView recycler, RecyclerView.Adapter adapter, int orientation) {
        LinearLayoutManager manager = new LinearLayoutManager(ctx, orientation, false);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
        recycler.setNestedScrollingEnabled(false);
    }

    private void setBackgroundAlpha(float alpha) {
        backgroundView.setAlpha(alpha);
    }

    /**
     * With show false nothing is attached and scrollListener stays null.
     */
    private void setupScrollListener(boolean show) {
        if (show) {
            final ScrollView scrollView = (ScrollView) getView().findViewById(R.id.nested_scroll_view);
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    int scrollX = scrollView.getScrollX();
                    // At the very top nothing changes, so the alpha keeps whatever value it last
                    // had.
                    if (scrollY != 0) {
                        // With a 1920-pixel-tall screen and a 168-pixel toolbar the threshold is
                        // 960 - 168 = 792.
                        int threshold = calcScrollThreshold();
                        float fAlpha = 0.5F;
                        AppLog.log("onScrollChange2", threshold, scrollY, scrollY * 1F / threshold);
                        // Once past the threshold the background goes fully opaque; the
                        // Float.compare check skips setAlpha when it is already 1.
                        if (scrollY >= threshold && Float.compare(backgroundView.getAlpha(), 1) != 0) {
                            setBackgroundAlpha(1F);
                        } else if (scrollY < threshold) {
                            // Alpha grows with the scroll fraction but never drops below 0.5: with
                            // threshold 792, scrollY 200 gives 0.25, so 0.5 is used; scrollY 600
                            // gives about 0.76.
                            float alpha = scrollY * 1F / threshold;
                            if (Float.compare(alpha, fAlpha) >= 0) {
                                fAlpha = alpha;
                            }
                            setBackgroundAlpha(fAlpha);
                        }
                    }
                }
            };
            // Added to the scroll view's tree observer; onDestroyView removes it using the same
            // field.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Shows the spinner and registers this fragment under "WeatherFragment2_<tabIndex>" before
     * requesting, so the service's answers for this tab can reach the callbacks. Any exception
     * from the request is printed and not rethrown.
     */
    private void loadWeather() {
        refreshLayout.setRefreshing(true);
        // The same key is built in onDestroy to unregister.
        WeatherRequestManager.getInstance().register(this, WeatherFragment2.class.getSimpleName() + "_" + tabIndex);
        try {
            ((MainActivity) activity).getWeatherService().requestWeather(location, tabIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Public entry used on resume and by pull-to-refresh on pages other than 0.
     */
    public void refresh() {
        loadWeather();
    }

    public ItemWeatherLocation getLocation() {
        return location;
    }

    public void setLocation(ItemWeatherLocation location) {
        this.location = location;
    }

    /**
     * May be called off the main thread; the list is captured and bound through the handler, and
     * the index argument is not used.
     */
    @Override
    public void onForecastParsed(final List<HashMap<String, String>> items, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDailyForecast(items);
            }
        });
    }

    private void showDailyForecast(final List<HashMap<String, String>> items) {
        // The "more" button is only wired while the fragment is attached, but the chart is bound
        // in either case.
        if (isAdded()) {
            ChartDataUtils.showMoreButton(activity, moreDailyText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDailyList(items);
                }
            });
        }

        // chart
        bindDailyChart(items);
    }

    /**
     * Builds one DailyChartItem per day with its position, its low and high temperatures, its
     * short weekday and its icon URL. The unit keys are chosen by the Celsius setting, and each
     * temperature goes through parseTemperature.
     */
    private void bindDailyChart(List<HashMap<String, String>> items) {

        ArrayList<DailyChartItem> dailyChartItemList = new ArrayList<>();

        int highTempInt, lowTempInt;
        String highTemp, lowTemp, iconUrl, weekdayShort;
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, String> weatherDaily = items.get(i);

            if (WeatherUtils.AppSettings.isCelsius) {
                highTemp = weatherDaily.get("high_celsius");
                lowTemp = weatherDaily.get("low_celsius");
            } else {
                highTemp = weatherDaily.get("high_fahrenheit");
                lowTemp = weatherDaily.get("low_fahrenheit");
            }


            lowTempInt = WeatherUtils.parseTemperature(lowTemp);
            highTempInt = WeatherUtils.parseTemperature(highTemp);

            // WeatherUtils.parseTemperature results of -999 are treated as a missing value. If both ends
            // are missing, the bar is drawn at 0..0. If only one is missing, it copies the other,
            // giving a zero-height bar at the known value. For example, low missing and high 20
            // gives 20..20.
            if (lowTempInt == -999) {

                if (highTempInt == -999) {
                    lowTempInt = 0;
                    highTempInt = 0;
                } else {
                    lowTempInt = highTempInt;
                }
            } else {
                if (highTempInt == -999) {
                    highTempInt = lowTempInt;
                }
            }

            weekdayShort = weatherDaily.get("weekday_short");
            iconUrl = weatherDaily.get("icon_url");

            dailyChartItemList.add(new DailyChartItem(i, lowTempInt, highTempInt, weekdayShort, iconUrl));

        }



        // The chart width is the screen width minus the normal margin on both sides; for example,
        // 1080 - 2 * 48 = 984.
        int marginHorizontal = (int) activity.getResources().getDimension(R.dimen.margin_normal_size);

        int width = WeatherUtils.getScreenSize(activity)[0];

        width = width - marginHorizontal * 2;

        // The chart reports back through onDailyChartDrawn, where the icon adapter picks up the
        // layout and is refreshed.
        dailyChart.setData(dailyChartItemList, width);


        // icon

        dailyItems.clear();

        AppLog.log("SIZE DAILY=" + items.size());

        // The list is refilled in place without notifying the adapter; notifyDataSetChanged
        // happens in onDailyChartDrawn.
        List<DailyItem> dailyItemList = ChartDataUtils.toDailyItems(items);

        dailyItems.addAll(dailyItemList);


    }

    /**
     * The detail screen is built only after the slide-out animation of the "more" label ends; it
     * receives the same daily list that was charted, and iconUrl as it is at that moment.
     */
    private void openDailyList(final List<HashMap<String, String>> items) {
        AnimationUtils.startAnimation(activity, moreDailyText, R.anim.slide_out_right, new AnimationUtils.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                ForecastDetailFragment fragment = new ForecastDetailFragment();
                fragment.setDailyData(items);
                Bundle args = new Bundle();
                // This id value and setDailyData are the only differences from openHourlyList.
                args.putInt("EXTRA_WEATHERLY_ID", 1994);
                args.putString("EXTRA_WEATHER_ICON_URL", iconUrl);
                fragment.setArguments(args);
                WeatherUtils.addFragment(activity, fragment, ForecastDetailFragment.class.getSimpleName());
            }
        });
    }


    /**
     * The header binding is posted to the main thread like the other callbacks.
     */
    @Override
    public void onRangeParsed(final HashMap<String, String> map, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindHeader(map);
            }
        });

    }

    /**
     * The sun times are posted for binding into the last info cell.
     */
    @Override
    public void onSunParsed(final HashMap<String, String> map, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindSunTimes(map);
            }
        });
    }

    /**
     * The same pattern as the daily forecast: post, wire the "more" button, then bind the chart.
     */
    @Override
    public void onHourlyParsed(final List<HashMap<String, String>> items, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showHourlyForecast(items);
            }
        });
    }

    /**
     * The current conditions drive the detail cells, the big temperature, the status text and the
     * header icon.
     */
    @Override
    public void onCurrentParsed(final HashMap<String, String> map, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindDetails(map);
            }
        });
    }

    /**
     * Two independent settings pick the units: isImperial for precipitation, pressure and
     * visibility, and isCelsius for dewpoint and temperature. Unit suffixes and degree signs are
     * added to the raw strings from the map.
     */
    private void bindDetails(HashMap<String, String> map) {

        String sHumidity;
        String sPrecipitation;
        String sVisibility;
        String sDewpoint;
        String sPressure;

        sHumidity = map.get("relative_humidity");
        onInfoUpdated(R.string.humidity, sHumidity);

        if (WeatherUtils.AppSettings.isImperial) {
            // Inch
            sPrecipitation = map.get("precip_today_in") + " in";
        } else {
            // MM
            sPrecipitation = map.get("precip_today_metric") + " mm";
        }
        onInfoUpdated(R.string.precipitation, sPrecipitation);

        if (WeatherUtils.AppSettings.isCelsius) {
            //Metric
            sDewpoint = map.get("dewpoint_c");
        } else {
            // English
            sDewpoint = map.get("dewpoint_f");
        }
        sDewpoint += "\u00B0";
        onInfoUpdated(R.string.dewpoint, sDewpoint);


        if (WeatherUtils.AppSettings.isImperial) {
            // Inch
            sPressure = map.get("pressure_in") + " in";
        } else {
            // Millibar
            sPressure = map.get("pressure_mb") + " mbar";
        }
        onInfoUpdated(R.string.pressure, sPressure);

        if (WeatherUtils.AppSettings.isImperial) {
            // Miles
            sVisibility = map.get("visibility_mi") + " mi";
        } else {
            // Kilometers
            sVisibility = map.get("visibility_km") + " km";
        }
        onInfoUpdated(R.string.visibility, sVisibility);

        // Indices follow buildInfoItems, so visibility goes to 2, dewpoint to 3 and pressure to 4;
        // index 5 belongs to bindSunTimes.
        infoItems.get(0).value = sHumidity;
        infoItems.get(1).value = sPrecipitation;
        infoItems.get(3).value = sDewpoint;
        infoItems.get(4).value = sPressure;
        infoItems.get(2).value = sVisibility;
        // A full refresh, because five cells changed at once.
        infoAdapter.notifyDataSetChanged();

        if (WeatherUtils.AppSettings.isCelsius) {
            currentTemp = map.get("temp_c");
        } else {
            currentTemp = map.get("temp_f");
        }
        // The temperature is stored without the degree sign, which is only added for display on
        // the next line.
        saveTemperature(currentTemp);

        currentTemp += "\u00B0";
        weatherDescription = map.get("weather");
        temperatureText.setText(currentTemp);
        statusText.setText(weatherDescription);

        iconUrl = map.get("icon_url");

        // Keyed by tab index; updateStatusBar reads the entry for whichever page is currently
        // shown.
        IconCache.iconUrls.put(tabIndex, map.get("icon_url"));
        saveIconUrl(map.get("icon_url"));
        AppLog.log("bgIconUrl2=" + iconUrl);
        // A URL without a "/" or ".", or a null URL, throws inside the try and is printed; an
        // OutOfMemoryError while setting the image is caught the same way.
        try {
            String url = map.get("icon_url");
            // Takes the last path segment without its extension: ".../a/partlycloudy.gif" gives
            // "partlycloudy", so the drawable looked up is "ic_partlycloudy".
            String iconID = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
            // getIdentifier returns 0 when no drawable of that name exists in the package.
            iconResId = activity.getResources().getIdentifier("ic_" + iconID, "drawable", activity.getPackageName());
            headerIcon.setImageResource(iconResId);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the stored location list, changes the entry at this tab index when the list is long
     * enough, and writes the list back; saveLocalTime and saveIconUrl follow the same steps with a
     * different setter.
     */
    private void saveTemperature(String storeTemp) {
        List<ItemWeatherLocation> listLocations = WeatherUtils.getLocations();
        if (listLocations != null && listLocations.size() > tabIndex) {
            ItemWeatherLocation locationItem = listLocations.get(tabIndex);
            locationItem.setCurrentTemp(storeTemp);
        }
        WeatherUtils.saveLocations(listLocations);
    }

    /**
     * Stores the displayed local time string, after any 12-hour conversion, through setTimeZone.
     */
    private void saveLocalTime(String localTime) {
        List<ItemWeatherLocation> listLocations = WeatherUtils.getLocations();
        if (listLocations != null && listLocations.size() > tabIndex) {
            ItemWeatherLocation locationItem = listLocations.get(tabIndex);
            locationItem.setTimeZone(localTime);
        }
        WeatherUtils.saveLocations(listLocations);
    }

    /**
     * Stores the current icon URL on this tab's saved location.
     */
    private void saveIconUrl(String iconUrl) {
        List<ItemWeatherLocation> listLocations = WeatherUtils.getLocations();
        if (listLocations != null && listLocations.size() > tabIndex) {
            ItemWeatherLocation locationItem = listLocations.get(tabIndex);
            locationItem.setIconUrl(iconUrl);
        }
        WeatherUtils.saveLocations(listLocations);
    }

    /**
     * Joins hour and minute, for example "6" and "05" give "6:05", then converts to 12-hour form
     * unless the 24-hour setting is on.
     */
    private void bindSunTimes(HashMap<String, String> map) {
        sunrise = map.get("sunrise_hour") + ":" + map.get("sunrise_minute");
        sunrise = WeatherUtils.AppSettings.is24Hour ? sunrise : WeatherUtils.formatTime12h(sunrise);

        sunset = map.get("sunset_hour") + ":" + map.get("sunset_minute");
        sunset = WeatherUtils.AppSettings.is24Hour ? sunset : WeatherUtils.formatTime12h(sunset);

        // Both times share one cell as "sunrise/sunset", and only that cell is redrawn.
        infoItems.get(5).value = sunrise + "/" + sunset;
        infoAdapter.notifyItemChanged(5);
    }

    /**
     * Shows the day's high and low with a degree sign in the chosen unit, then takes the
     * location's day and time from "tz_long" for the date line.
     */
    private void bindHeader(HashMap<String, String> map) {
        String high, low;
        if (WeatherUtils.AppSettings.isCelsius) {
            high = map.get("high_celsius") + "\u00B0";
            low = map.get("low_celsius") + "\u00B0";
        } else {
            high = map.get("high_fahrenheit") + "\u00B0";
            low = map.get("low_fahrenheit") + "\u00B0";
        }

        String simpleForecast = activity.getString(R.string.high) + " " + high + "     " + activity.getString(R.string.low) + " " + low;

        highTemp = high;
        lowTemp = low;

        tempUpText.setText(highTemp);
        tempDownText.setText(lowTemp);
        // Date
        String now = map.get("tz_long");
        // Index 0 is used as the day and index 1 as the time.
        String[] nows = LocaleUtils.getDayAndTime(now);
        String hour = nows[1];
        hour = WeatherUtils.AppSettings.is24Hour ? hour : WeatherUtils.formatTime12h(hour);
        String day = nows[0];
        // The saved time is the display form, so it is already in 12-hour form when the 24-hour
        // setting is off.
        saveLocalTime(hour);
        dateLabel = day + " " + hour;
        localTime = hour;
        dateText.setText(dateLabel);
    }

    private void showHourlyForecast(final List<HashMap<String, String>> items) {
        AppLog.log("bgIconUrl3=" + iconUrl);
        if (isAdded()) {
            ChartDataUtils.showMoreButton(activity, moreHourlyText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHourlyList(items);
                }
            });
        }

        bindHourlyChart(items);
    }

    /**
     * Returns the first items.size() / 3 entries: 24 items give 8, and fewer than 3 give an empty
     * list.
     */
    private List<HashMap<String, String>> firstThird(List<HashMap<String, String>> items) {
        List<HashMap<String, String>> newItems = new ArrayList<>();
        for (int i = 0; i < items.size() / 3; i++) {
            newItems.add(items.get(i));
        }
        return newItems;
    }


    /**
     * Builds one HourlyChartItem per hour with its position, temperature, time label and icon URL;
     * a missing temperature becomes 0 here rather than copying a neighbour value as the daily
     * chart does.
     */
    private void bindHourlyChart(List<HashMap<String, String>> items) {
        ArrayList<HourlyChartItem> hourlyChartItemList = new ArrayList<>();

        int temp;
        String hourText, hour, min, tempText, iconUrl;

        for (int i = 0; i < items.size(); i++) {

            HashMap<String, String> weatherHourly = items.get(i);

            hour = weatherHourly.get("hour");
            min = weatherHourly.get("min");

            hourText = hour + ":" + min;


            if (WeatherUtils.AppSettings.isCelsius) {
                tempText = weatherHourly.get("temp_metric");
            } else {
                tempText = weatherHourly.get("temp_english");
            }

            temp = WeatherUtils.parseTemperature(tempText);

            if (temp == -999) {
                temp = 0;
            }


            // The hour and minute are joined as "hour:min" before any conversion, so formatTime12h
            // receives that form.
            hourText = WeatherUtils.AppSettings.is24Hour ? hourText : WeatherUtils.formatTime12h(hourText);

            iconUrl = weatherHourly.get("icon_url");

            hourlyChartItemList.add(new HourlyChartItem(i, temp, hourText, iconUrl));

        }

        // The width is computed the same way as for the daily chart.
        int marginHorizontal = (int) activity.getResources().getDimension(R.dimen.margin_normal_size);

        int width = WeatherUtils.getScreenSize(activity)[0];

        width = width - marginHorizontal * 2;

        hourlyChart.setData(hourlyChartItemList, width);


        // icon


        hourlyItems.clear();

        AppLog.log("SIZE HOURLY=" + items.size());

        // Refilled in place; the adapter is notified from onHourlyChartDrawn after the chart has
        // drawn.
        List<HourlyItem> hourlyItemList = ChartDataUtils.toHourlyItems(items);

        hourlyItems.addAll(hourlyItemList);

    }

    /**
     * Same flow as openDailyList, but it hands the hourly list to the detail screen.
     */
    private void openHourlyList(final List<HashMap<String, String>> items) {
        AnimationUtils.startAnimation(activity, moreHourlyText, R.anim.slide_out_right, new AnimationUtils.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                ForecastDetailFragment fragment = new ForecastDetailFragment();
                fragment.setHourlyData(items);
                Bundle args = new Bundle();
                args.putInt("EXTRA_WEATHERLY_ID", 1993);
                args.putString("EXTRA_WEATHER_ICON_URL", iconUrl);
                fragment.setArguments(args);
                WeatherUtils.addFragment(activity, fragment, ForecastDetailFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void onLocationChanged(ItemWeatherLocation location) {
    }

    /**
     * Runs once the service has finished loading: it stops the spinner, requests ads on the first
     * finish only, and recolours the background, printing any error from that last step.
     */
    @Override
    public void onLoadFinished(int index) {
        AppLog.log("onLoadWeatherInfoFinished", sunrise, sunset, localTime, currentTemp, lowTemp, highTemp, weatherDescription, dateLabel, iconResId);
        stopRefreshing();
        loadAds();
        try {
            updateStatusBar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the activity's visible page index, not this fragment's tabIndex, so a page finishing in
     * the background still colours the background for the page being shown. The colour comes from
     * the icon name of that page's cached URL.
     */
    public void updateStatusBar() {
        int curPage = ((MainActivity) activity).getCurrentLocationIndex();
        AppLog.log("curPage=" + curPage + "_mIdx=" + tabIndex);
        int bgColor = WeatherUtils.getBackgroundColor(WeatherUtils.getIconName(IconCache.iconUrls.get(curPage)));
        WeatherUtils.applyBackgroundColor(((MainActivity) activity).getWeatherBackgroundImage(), bgColor);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onDestroyView() {
        // The scroll listener sits on the window's observer, which outlives this page's views.
        getView().findViewById(R.id.nested_scroll_view).getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same key as in loadWeather, so this instance stops receiving service callbacks.
        WeatherRequestManager.getInstance().unregister(WeatherFragment2.class.getSimpleName() + "_" + tabIndex);

        if (viewCache != null) {
            viewCache.clear();
            viewCache = null;
        }

        // Resets the shared activity background colour by passing -1.
        WeatherUtils.applyBackgroundColor(((MainActivity) activity).getWeatherBackgroundImage(), -1);
        super.onDestroy();
    }

    public void stopRefreshing() {
        // refreshLayout is null until initViews has run, so this is a no-op before that.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first, starts a new load.
        refresh();
    }


    private void loadAds() {
        // Each holder gets its own pick based on whether the current millisecond is even, and the
        // two booleans passed always disagree; the last argument is true for the large holder and
        // false for the small one.
        if (!adsLoaded) {
            boolean random;
            adsLoaded = true;
            if (adHolder != null && isAdded()) {
                random = System.currentTimeMillis() % 2 == 0;
                AdLoader.loadAd(activity, (FrameLayout) adHolder, random, !random, true);
            }

            if (smallAdHolder != null && isAdded()) {
                random = System.currentTimeMillis() % 2 == 0;
                AdLoader.loadAd(activity, smallAdHolder, random, !random, false);
            }
        }
    }


    /**
     * Inflates a label and value row, stores it in viewCache under its label id (a repeated id
     * replaces the earlier entry), and appends it to the panel.
     */
    private void addInfoRow(LinearLayout infoPanel, int imageResId, int labelResId, String valueStr) {
        Context ctx = infoPanel.getContext();
        View child = View.inflate(ctx, R.layout.information_ext_1, null);
        TextView label = ((TextView) child.findViewById(R.id.tv_information_ext_label));
        label.setText(ctx.getString(labelResId));
        TextView value = ((TextView) child.findViewById(R.id.tv_information_ext_value));
        value.setText(valueStr);
        viewCache.put(labelResId, child);
        infoPanel.addView(child);
    }

    private void onInfoUpdated(int labelResId, String valueStr) {
    }

    /**
     * @return The scroll offset at which the background becomes fully opaque.
     */
    private int calcScrollThreshold() {
        // Half the screen height minus the toolbar height, truncated to an int.
        return (int) (WeatherUtils.getScreenSize(activity)[1] / 2F - WeatherUtils.getToolbarHeight(activity));
    }

    /**
     * Copies the column spacing, view height and icon coordinates measured by the chart into the
     * icon adapter, then redraws it so each hourly icon lines up with its chart column; this is
     * also where the refilled hourlyItems become visible.
     */
    @Override
    public void onHourlyChartDrawn() {

        AppLog.log(TAG, "onHourlyChartDrawnFinished 123");

        hourlyIconAdapter.setColumnDistance(hourlyChart.getDistance2Cols());
        hourlyIconAdapter.setHeightView(hourlyChart.getHeightView());
        hourlyIconAdapter.setIconCoords(hourlyChart.getListIconCoords());

        hourlyIconAdapter.notifyDataSetChanged();
    }

    /**
     * The daily counterpart: the icon strip takes its spacing and positions from the drawn daily
     * chart and then redraws.
     */
    @Override
    public void onDailyChartDrawn() {

        AppLog.log(TAG, "onDailyChartDrawnFinished 456");

        dailyIconAdapter.setColumnDistance(dailyChart.getDistance2Cols());
        dailyIconAdapter.setHeightView(dailyChart.getHeightView());
        dailyIconAdapter.setIconCoords(dailyChart.getListIconCoords());

        dailyIconAdapter.notifyDataSetChanged();
    }
}
