/*
 * Shows a weather lock screen as a full-screen system overlay on top of this activity, and removes
 * it again. onCreate registers a call-state listener, builds the overlay (swipe button,
 * backgrounds and a one-page ViewPager) and adds it through WindowManager, then registers with
 * WeatherRequestManager and for minute ticks. onResume asks WeatherService for weather of the
 * first saved location. The WeatherCallback methods post each parsed part to a main-thread
 * Handler, which fills the header, the info grid and the hourly and daily charts.
 * dismissLockScreen removes the overlay and unregisters the listeners once, whether a swipe, a
 * ringing call, no saved locations or onDestroy triggers it.
 */
package com.dallavan.weatherapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallavan.weatherapp.adapters.DailyIconAdapter;
import com.dallavan.weatherapp.adapters.HourlyIconAdapter;
import com.dallavan.weatherapp.adapters.InfoAdapter;
import com.dallavan.weatherapp.customviews.chart.DailyChart;
import com.dallavan.weatherapp.customviews.chart.DailyChartItem;
import com.dallavan.weatherapp.customviews.chart.HourlyChart;
import com.dallavan.weatherapp.customviews.chart.HourlyChartItem;
import com.dallavan.weatherapp.utils.AdLoader;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.ChartDataUtils;
import com.dallavan.weatherapp.utils.IconCache;
import com.dallavan.weatherapp.utils.LocaleUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.DailyItem;
import com.dallavan.weatherapp.models.HourlyItem;
import com.dallavan.weatherapp.models.InfoItem;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherRequestManager;
import com.dallavan.weatherapp.services.WeatherService;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
import com.lopa.forecast.weather2018.channel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to both charts and receives weather callbacks. The page built by WeatherPagerAdapter
 * writes its views into this activity's fields, so most update methods assume page 0 has already
 * been instantiated.
 */
public class WLockScreenActivity1 extends AppCompatActivity
        implements DailyChart.DailyChartListener, HourlyChart.HourlyChartListener,WeatherService.WeatherCallback {


    private static final String TAG = WLockScreenActivity1.class.getSimpleName();

    private static final int CHART_HEIGHT = 280;
    private TextView moreHourlyText;
    private TextView moreDailyText;

    private ImageView blurredBackground;

    private ViewPager viewPager;
    private WeatherPagerAdapter pagerAdapter;

    /*lượng tia mặt trời trên tab hôm nay*/

    private String sunrise;
    private String sunset;
    private String localTime;
    private String temperature;
    private String lowTemp;
    private String highTemp;
    private String weatherStatus;
    private String timeZoneLabel;
    /*for today infomration*/
    private RecyclerView infoList;
    private InfoAdapter infoAdapter;


    /*for chart*/
    private HourlyChart hourlyChart;
    private DailyChart dailyChart;
    private RecyclerView hourlyIconList;
    private HourlyIconAdapter hourlyIconAdapter;
    private RecyclerView dailyIconList;
    private DailyIconAdapter dailyIconAdapter;
    /*for  status bar*/
    private ImageView headerIcon;
    private TextView headerStatusText;
    private TextView headerDateText;
    private TextView headerHighText;
    private TextView headerLowText;
    private TextView headerTempText;
    /**
     * Primary clock pair on page 0, followed by a second pair. Each stays null until bindTimeViews
     * sets it, which the tick receiver checks before updating.
     */
    TextView timeView;
    TextView dateView;
    TextView secondTimeView;
    TextView secondDateView ;
    private WindowManager windowManager;
    /**
     * Non-null only while the overlay is attached. dismissLockScreen nulls it together with
     * windowManager to record that dismissal is done.
     */
    private View overlayView;
    private WindowManager.LayoutParams layoutParams;
    private ImageView lockscreenBackground;/*for include place name and background*/
    private TextView locationName;
    private SwipeRefreshLayout refreshLayout;

    private ViewGroup admobHolder;
    private FrameLayout admobHolderSmall;



    /**
     * Picks the overlay flags by API level. API 21 and up get only FLAG_LAYOUT_IN_SCREEN, and
     * below 14 only FLAG_FULLSCREEN. Levels 14 to 20 get hardware acceleration, fullscreen and
     * layout-in-screen together. setupWindow assigns the result to layoutParams.flags, replacing
     * the flags given to the LayoutParams constructor.
     */
    public static int windowFlags(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            return (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            return (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            return (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }


    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout mainContent = (LinearLayout) findViewById(R.id.parent_content_weather);
            int top = WeatherUtils.dpToPx(WLockScreenActivity1.this, 24);
            mainContent.setPadding(0, top, 0, 0);
            LinearLayout navigationBar = (LinearLayout) findViewById(R.id.parent_navigationbar);
            navigationBar.setPadding(0, top, 0, 0);
        }
    }


    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    private final int indexFour = 4;
    /**
     * Position of the sun row in infoItems, matching the order in which buildInfoItems adds rows.
     * updateSunTimes notifies only this position.
     */
    private final int indexFive = 5;

    /**
     * Icon URL from the most recent current-conditions callback, null until one arrives.
     */
    public String iconUrl = null;

    /**
     * Registered in onCreate for ACTION_TIME_TICK, which the system sends once a minute, and
     * unregistered by dismissLockScreen. Each clock pair is updated only if bindTimeViews has set
     * it. Exceptions are logged so one bad tick does not stop later ones.
     */
    BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                try {
                    if (dateView != null) {
                        updateClock(dateView, timeView);
                    }

                    if(secondDateView!=null){
                        updateClock(secondDateView,secondTimeView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Pages created by the adapter, keyed by "PREFIX_LOCATION" plus the page position. It is
     * created in onCreate before setupWindow attaches the pager.
     */
    private Map<String, ViewGroup> pageViews = null;
    private CallStateListener phoneStateListener = null;
    /**
     * Created in initLockView on the thread running onCreate, the main thread. Every *Parsed
     * callback posts its UI work here, so views are only touched on that thread.
     */
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageViews and the call listener are created first because the pager and
        // registerPhoneListener use them. setupWindow then builds and adds the overlay. Only
        // afterwards are the weather callback and the minute-tick receiver registered;
        // dismissLockScreen later unregisters the receiver and the phone listener.
        pageViews = new HashMap<>();
        phoneStateListener = new CallStateListener();
        registerPhoneListener();
        setupWindow();
        AppLog.log("registerListener","registerListener 1");
        WeatherRequestManager.getInstance().register(WLockScreenActivity1.this, WLockScreenActivity1.class.getSimpleName());
        registerReceiver(timeTickReceiver,new IntentFilter(Intent.ACTION_TIME_TICK));
    }
    private void registerPhoneListener() {
        // LISTEN_CALL_STATE makes onCallStateChanged fire for ringing, off-hook and idle.
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * LISTEN_NONE stops all callbacks to the listener. It is called only from dismissLockScreen's
     * one-shot branch.
     */
    private void unregisterPhoneListener() {
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    /**
     * Closes the lock screen as soon as a call starts ringing, so the overlay does not cover the
     * incoming call. Off-hook and idle are only logged.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG,"callstate 2");
                    dismissLockScreen();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG,"callstate 111");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG,"callstate 3");
                    break;
            }
        }
    }
    /**
     * Sets up the overlay's LayoutParams as full screen, portrait and opaque, then adds
     * overlayView through WindowManager. The window type is TYPE_PHONE from API 21 and
     * TYPE_SYSTEM_ERROR below that, and the flags come from windowFlags. initLockView must run
     * before addView because it inflates overlayView.
     */
    private void setupWindow(){
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        getWindow().setAttributes(layoutParams);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.OPAQUE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.flags = windowFlags(this);
        initLockView();
        // add this to the window manager so it shows over all other views
        windowManager.addView(overlayView, layoutParams);
    }
    /**
     * Refreshes the clocks and requests weather every time the activity returns to the foreground.
     * secondDateView is set only when bindTimeViews gets a non-zero index. If it is null, the
     * second call throws, and the exception is caught and logged after the first clock has already
     * been updated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (dateView != null) {
                updateClock(dateView, timeView);
                updateClock(secondDateView,secondTimeView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadWeather(false);
    }

    /**
     * Uses only the first saved location. With none saved there is nothing to show, so the lock
     * screen is dismissed.
     */
    private void loadWeather(boolean isRefresh) {
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        AppLog.log(TAG, "ItemWeatherLocation size=" + locations.size());
        if (locations.size() > 0) {
            ItemWeatherLocation itemWeatherLocation = locations.get(0);
            startWeatherService(itemWeatherLocation, isRefresh);
        } else {
            dismissLockScreen();
        }
    }
    /*Method get weather data*/
    private void startWeatherService(ItemWeatherLocation itemWeatherLocation, boolean isRefresh) {
        Intent intent = new Intent(WLockScreenActivity1.this, WeatherService.class);
        intent.setAction("com.service.weather.ACTION_WEATHER_LOCK_SCREEN");
        intent.putExtra("tab_index", 0);
        intent.putExtra("ItemWeatherLocation", itemWeatherLocation);
        startService(intent);
    }
    /**
     * Inflates the overlay without a parent because it is added to WindowManager, not to a view
     * hierarchy. It then wires the swipe button to dismissLockScreen and attaches the pager
     * adapter. The blurred layer starts at alpha 0.5, the lower bound the scroll listener keeps.
     */
    private void initLockView() {
        handler = new Handler();
        overlayView = LayoutInflater.from(this).inflate(R.layout.viewparent_lockscreen, null);

        SwipeButton swipeButton = (SwipeButton) overlayView.findViewById(R.id.swipe_btn);
        swipeButton.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                // Only a swipe that reaches the active state dismisses; returning to inactive does
                // nothing.
                if (active) {
                    dismissLockScreen();
                }
            }
        });
        lockscreenBackground = (ImageView) overlayView.findViewById(R.id.lockscreen_background_weather);
        viewPager = (ViewPager) overlayView.findViewById(R.id.view_pager);
        pagerAdapter = new WeatherPagerAdapter(WLockScreenActivity1.this);
        viewPager.setAdapter(pagerAdapter);
        blurredBackground = (ImageView) overlayView.findViewById(R.id.iv_background_blurred);
        blurredBackground.setBackgroundColor(ContextCompat.getColor(WLockScreenActivity1.this, R.color.colorTransparent));
        setBlurAlpha(0.5f);
    }
    private void setBlurAlpha(float alpha) {
        blurredBackground.setAlpha(alpha);
    }
    /**
     * Ties the blurred layer's alpha to how far the first page's ScrollView has scrolled. Example
     * with a 1920 px screen and a 72 px status bar: the threshold is 960 - 72 = 888. scrollY 300
     * gives ratio 0.34, which is raised to 0.5; scrollY 600 gives 0.68; scrollY 888 or more sets
     * 1.0. At scrollY 0 the alpha is left as it was.
     */
    private void bindScrollListener(View content, boolean isFirstPage) {
        if (isFirstPage) {
            final ScrollView scrollView = (ScrollView) content.findViewById(R.id.nested_scroll_view);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY(); // For vertical scrolling
                    int scrollX = scrollView.getScrollX(); // For horizontal scrolling
                    if (scrollY != 0) {
                        int threshold = getScrollThreshold();
                        AppLog.log("onScrollChange2", threshold, scrollY, (scrollY * 1.0f / threshold));
                        // Value from 0.5 to 1 corresponding to approach to half screen
                        if (scrollY >= threshold && Float.compare(blurredBackground.getAlpha(), 1f) != 0) {
                            setBlurAlpha(1.0f);
                        } else if (scrollY < threshold) {
                            float ratio = scrollY * 1.0f / threshold;
                            setBlurAlpha(Float.compare(ratio, 0.5f) >= 0 ? ratio : 0.5f);
                        }
                    }
                }
            });
        }
    }
    private void addInfoRow(LinearLayout parent, int index, int id, String data) {
        Context context = parent.getContext();
        View row = View.inflate(context, R.layout.information_ext_1, null);
        ((TextView) row.findViewById(R.id.tv_information_ext_label)).setText(context.getString(id));
        ((TextView) row.findViewById(R.id.tv_information_ext_value)).setText(data);
        infoViews.put(id, row);
        parent.addView(row);
    }
    public void addLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    /**
     * Half the screen height minus the status bar height, truncated to int. The second element of
     * getScreenSize serves as the height.
     */
    private int getScrollThreshold() {
        return (int) ((WeatherUtils.getScreenSize(this)[1] / 2.0f) - WeatherUtils.getStatusBarHeight(this));
    }
    /**
     * Index 0 binds the primary clock pair and any other index the second pair, so the tick
     * receiver can update each one independently. setSelected(true) lets the date text marquee if
     * the layout enables it.
     */
    private void bindTimeViews(ViewGroup content, int index) {
        if (index == 0) {
            timeView = (TextView) content.findViewById(R.id.tv_time);
            dateView = (TextView) content.findViewById(R.id.tv_date);
            dateView.setSelected(true);
            updateClock(dateView, timeView);
        } else {
            secondTimeView = (TextView)content.findViewById(R.id.tv_time);
            secondDateView = (TextView)content.findViewById(R.id.tv_date);
            secondDateView.setSelected(true);
            updateClock(secondDateView,secondTimeView);
        }
    }
    /**
     * In 12-hour mode formatTime12h converts the time. In 24-hour mode "07:45" is shown as "07 :
     * 45", and a time that does not split into exactly two parts leaves the time text unchanged.
     * The date text is always set.
     */
    private void updateClock(TextView dateView, TextView timeView) {
        String timeNow = LocaleUtils.getCurrentTime();
        String dateNow = LocaleUtils.getCurrentDate();
        AppLog.log(TAG, "timeNow=" + timeNow);
        AppLog.log(TAG, "dateNow=" + dateNow);
        if (!WeatherUtils.settings.is24Hour) {
            timeView.setText(WeatherUtils.formatTime12h(timeNow));
        } else {
            String[] parts = timeNow.split(":");
            if (parts.length == 2)
                timeView.setText(parts[0] + " : " + parts[1]);
        }
        dateView.setText(dateNow);
    }

    /**
     * Returns true only for the call that actually removed the overlay; any exception is logged
     * and reported as false. The background bitmap is released on every call, even after
     * dismissal.
     */
    public boolean dismissLockScreen(){
        boolean result = false;

        try {
            if (lockscreenBackground != null) {
                lockscreenBackground.setImageBitmap(null);
            }

            // The null check makes dismissal one-shot. Both fields are cleared on the first
            // success, so later calls from the swipe button, a ringing call, an empty location
            // list or onDestroy return false and do not unregister the phone listener or
            // time-tick receiver a second time.
            if(windowManager!=null&&overlayView!=null) {
                windowManager.removeView(overlayView);
                overlayView = null;
                windowManager = null;
                unregisterPhoneListener();
                unregisterReceiver(timeTickReceiver);
                // A lock screen destroyed for a configuration change is re-created, not finished.
                if(!this.isFinishing() && !this.isChangingConfigurations())
                    this.finish();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onLocationChanged(ItemWeatherLocation itemWeatherLocation) {
        List<ItemWeatherLocation> list = WeatherUtils.getLocations();
        int index = AppPrefs.getInstance().getInt("EXTRA_CURRENT_INDEX_LOCATION", 0);
        ItemWeatherLocation location = null;
        try {
            location = list.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            if(list!=null&&list.size()>0){
                location = list.get(0);
            }
        }
        if(location!=null&&locationName!=null)
            locationName.setText(location.getName());
    }

    public void showAd(ViewGroup adHolder, boolean isLarge) {
        // Picks the adMobFirst order by whether the current millisecond count is even, so each
        // order is chosen about half the time. It passes the flag and its negation to AdLoader. A
        // holder that is not a FrameLayout fails the cast, and that, like any loader exception, is
        // caught and logged.
        boolean adMobFirst = System.currentTimeMillis() % 2 == 0;
        try {
            AdLoader.loadAd(WLockScreenActivity1.this, (FrameLayout) adHolder, adMobFirst, !adMobFirst, isLarge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onForecastParsed(final List<HashMap<String, String>> days, int index) {
        // The index argument is not used; the daily list is rendered on the main thread through
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleDailyForecast(days);
            }
        });
    }

    private void handleDailyForecast(List<HashMap<String, String>> days) {
        buildDailyChart(days);
    }

    @Override
    public void onRangeParsed(final HashMap<String, String> todaySummary, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateHighLow(todaySummary);
            }
        });
    }

    @Override
    public void onHourlyParsed(final List<HashMap<String, String>> hours, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleHourlyForecast(hours);
            }
        });
    }

    @Override
    public void onCurrentParsed(final HashMap<String, String> conditions, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateCurrentConditions(conditions);
            }
        });
    }

    /**
     * Stays -1 until updateCurrentConditions resolves an icon resource; elsewhere it is only
     * logged.
     */
    private int conditionIconRes = -1;

    /**
     * The unit choice follows the settings. isImperial selects inches and miles instead of
     * millimetres, millibars and kilometres. isCelsius selects the scale for dewpoint and
     * temperature.
     */
    private void updateCurrentConditions(HashMap<String, String> conditions) {
        emptyInfo(R.string.humidity, conditions.get("relative_humidity"));
        String precipitation;
        if (WeatherUtils.settings.isImperial) {
            precipitation = conditions.get("precip_today_in") + " in";
        } else {
            precipitation = conditions.get("precip_today_metric") + " mm";
        }
        emptyInfo(R.string.precipitation, precipitation);
        String dewpoint = (WeatherUtils.settings.isCelsius ? conditions.get("dewpoint_c") : conditions.get("dewpoint_f")) + "\u00B0";
        emptyInfo(R.string.dewpoint, dewpoint);
        String pressure;
        if (WeatherUtils.settings.isImperial) {
            pressure = conditions.get("pressure_in") + " in";
        } else {
            pressure = conditions.get("pressure_mb") + " mbar";
        }
        emptyInfo(R.string.pressure, pressure);
        String visibility;
        if (WeatherUtils.settings.isImperial) {
            visibility = conditions.get("visibility_mi") + " mi";
        } else {
            visibility = conditions.get("visibility_km") + " km";
        }
        emptyInfo(R.string.visibility, visibility);

        // Values are written by position and must match the order in buildInfoItems, which lists
        // visibility before dewpoint: 0 humidity, 1 precipitation, 2 visibility, 3 dewpoint, 4
        // pressure.
        infoItems.get(0).value = WeatherUtils.formatText(conditions.get("relative_humidity"));
        infoItems.get(1).value = WeatherUtils.formatText(precipitation);
        infoItems.get(3).value = WeatherUtils.formatText(dewpoint);
        infoItems.get(4).value = WeatherUtils.formatText(pressure);
        infoItems.get(2).value = visibility;

        infoAdapter.notifyDataSetChanged();
        temperature = (WeatherUtils.settings.isCelsius ? conditions.get("temp_c") : conditions.get("temp_f")) + "\u00B0";
        weatherStatus = conditions.get("weather");
        headerTempText.setText( temperature);
        headerStatusText.setText(weatherStatus);
        iconUrl = conditions.get("icon_url");
        // pageIndex is never changed from 0 in this class, so the URL lands under key 0, the key
        // applyBrightness reads.
        IconCache.iconUrls.put(pageIndex, conditions.get("icon_url"));

        AppLog.log("bgIconUrl2=" + this.iconUrl);
        try {
            String iconUrl = conditions.get("icon_url");
            // The drawable name is the URL's last path segment without its extension: a segment
            // "clear.gif" gives resource "ic_clear". A missing icon_url, or a URL with no dot
            // after its last slash, throws and is caught, leaving the header icon and
            // conditionIconRes as they were.
            String iconName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.lastIndexOf("."));
            conditionIconRes = getResources().getIdentifier("ic_" + iconName, "drawable", getPackageName());
            headerIcon.setImageResource(conditionIconRes);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSunParsed(final HashMap<String, String> sunTimes, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSunTimes(sunTimes);
            }
        });
    }

    /**
     * Joins hour and minute as given, so "6" and "05" make "6:05", and converts to 12-hour text
     * when is24Hour is off. It stores "sunrise/sunset" in the sun row at index 5 and refreshes
     * only that row. The sunrise and sunset fields keep the values for logging in onLoadFinished.
     */
    private void updateSunTimes(HashMap<String, String> sunTimes) {
        String sunriseTemp = sunTimes.get("sunrise_hour") + ":" + sunTimes.get("sunrise_minute");
        sunrise = !WeatherUtils.settings.is24Hour ? WeatherUtils.formatTime12h(sunriseTemp) : sunriseTemp;
        String sunsetTemp = sunTimes.get("sunset_hour") + ":" + sunTimes.get("sunset_minute");
        sunset = !WeatherUtils.settings.is24Hour ? WeatherUtils.formatTime12h(sunsetTemp) : sunsetTemp;
        infoItems.get(5).value = sunrise + "/" + sunset;
        infoAdapter.notifyItemChanged(indexFive);
    }

    /**
     * The header shows high and low in the selected scale with a degree sign appended. Next to
     * them goes a label built from LocaleUtils.getDayAndTime for the location's tz_long: the first
     * element, a space, then the second element, converted to 12-hour text when is24Hour is off.
     */
    private void updateHighLow(HashMap<String, String> todaySummary) {
        String high = (WeatherUtils.settings.isCelsius ? todaySummary.get("high_celsius") : todaySummary.get("high_fahrenheit")) + "\u00B0";
        String low = (WeatherUtils.settings.isCelsius ? todaySummary.get("low_celsius") : todaySummary.get("low_fahrenheit")) + "\u00B0";
        String highLow = getString(R.string.high) + " " + high + "     "
                + getString(R.string.low) + " " + low;
        highTemp = high;
        lowTemp = low;

        headerHighText.setText(highTemp);
        headerLowText.setText(lowTemp);
        String[] timezone = LocaleUtils.getDayAndTime(todaySummary.get("tz_long"));
        String time = timezone[1];
        time = !WeatherUtils.settings.is24Hour ? WeatherUtils.formatTime12h(time) : time;
        timeZoneLabel = timezone[0] + " " + time;
        localTime = time;
        headerDateText.setText(timeZoneLabel);
    }

    private void handleHourlyForecast(List<HashMap<String, String>> hours) {
        buildHourlyChart(hours);
    }

    /**
     * Each hour becomes a chart point at its list position, with an integer temperature, an
     * "hour:min" label (12-hour when is24Hour is off) and its icon URL. Temperatures must be
     * whole-number strings, because Integer.parseInt throws NumberFormatException otherwise and
     * nothing here catches it. The chart gets the screen width from the first element of
     * getScreenSize.
     */
    private void buildHourlyChart(List<HashMap<String, String>> hours) {
        ArrayList<HourlyChartItem> list = new ArrayList<HourlyChartItem>();

        for (int i = 0; i < hours.size(); i++) {
            HashMap<String, String> item = hours.get(i);
            String time = item.get("hour") + ":" + item.get("min");
            list.add(new HourlyChartItem(i,
                    Integer.parseInt(WeatherUtils.settings.isCelsius ? item.get("temp_metric") : item
                            .get("temp_english")), WeatherUtils.settings.is24Hour ? time : WeatherUtils.formatTime12h(time),
                    item.get("icon_url")));
        }
        hourlyChart.setData(list, WeatherUtils.getScreenSize(this)[0]);
        // Refilled in place, so hourlyItems stays the same list object that bindChartViews passed
        // to HourlyIconAdapter. The adapter is notified only in onHourlyChartDrawn.
        hourlyItems.clear();
        AppLog.log("SIZE HOURLY=" + hours.size());
        hourlyItems.addAll(ChartDataUtils.toHourlyItems(hours));
    }

    @Override
    public void onLoadFinished(final int eventIndex) {
        AppLog.log("onLoadWeatherInfoFinished", sunrise, sunset, localTime, temperature, lowTemp, highTemp, weatherStatus, timeZoneLabel,conditionIconRes);
        stopRefreshing();
        showAd(admobHolder, true);
        showAd(admobHolderSmall, false);
        try {
         applyBrightness();
       } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until page 0 has set refreshLayout, or when no refresh is running.
     */
    public  void stopRefreshing(){
        if(refreshLayout!=null&&refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    private void buildDailyChart(List<HashMap<String, String>> days) {
        ArrayList<DailyChartItem> list = new ArrayList<DailyChartItem>();

        for (int i = 0; i < days.size(); i++) {
            HashMap<String, String> item = days.get(i);
            String high = WeatherUtils.settings.isCelsius ? item.get("high_celsius") : item.get("high_fahrenheit");
            String low = WeatherUtils.settings.isCelsius ? item.get("low_celsius") : item.get("low_fahrenheit");
            int lowInt = WeatherUtils.parseTemperature(low);
            int highInt = WeatherUtils.parseTemperature(high);
            // -999 marks a missing value; fall back to the other one or 0
            if(lowInt==-999){
                if(highInt==-999){
                    highInt =0;
                    lowInt = 0;
                }else{
                    lowInt = highInt;
                }
            }else{
                if(highInt==-999){
                    highInt=lowInt;
                }
            }
            // A day parsed as low 18 with a missing high is drawn from 18 to 18, and one with both
            // values missing from 0 to 0. The label is the weekday_short value.
            list.add(new DailyChartItem(i, lowInt, highInt, item.get("weekday_short"), item.get("icon_url")));
        }
        dailyChart.setData(list, WeatherUtils.getScreenSize(this)[0]);
        // Refilled in place so that dailyItems stays the list object DailyIconAdapter received.
        // The adapter is notified in onDailyChartDrawn.
        dailyItems.clear();
        AppLog.log("SIZE DAILY=" + days.size());
        dailyItems.addAll(ChartDataUtils.toDailyItems(days));
    }
    /**
     * Registers this activity as the draw listener on both charts. Each icon adapter gets a fresh
     * list, which buildHourlyChart and buildDailyChart later refill in place. Both icon lists
     * scroll horizontally.
     */
    private void bindChartViews(View content) {
        hourlyChart = (HourlyChart) content.findViewById(R.id.hourly_chart);
        hourlyChart.setOnDrawnListener(this);

        dailyChart = (DailyChart) content.findViewById(R.id.daily_chart);
        dailyChart.setOnDrawnListener(this);

        hourlyIconList = (RecyclerView) content.findViewById(R.id.rv_icon_hourly);
        hourlyItems = new ArrayList<>();
        hourlyIconAdapter = new HourlyIconAdapter(this, hourlyItems);
        setupIconList(this, hourlyIconList, hourlyIconAdapter, LinearLayout.HORIZONTAL);

        dailyIconList = (RecyclerView) content.findViewById(R.id.rv_icon_daily);
        dailyItems = new ArrayList<>();
        dailyIconAdapter = new DailyIconAdapter(this, dailyItems);
        setupIconList(this, dailyIconList, dailyIconAdapter, LinearLayout.HORIZONTAL);
    }
    private void setupIconList(Context context, RecyclerView iconList, RecyclerView.Adapter adapter,
                               int orientation) {
        iconList.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        iconList.setAdapter(adapter);
        // With nested scrolling off, the list does not dispatch nested scroll events to its
        // parents.
        iconList.setNestedScrollingEnabled(false);
    }


    /**
     * Applies the brightness derived from the first page's icon to the lock screen background.
     * */
    public void applyBrightness(){
        /*lay brightness*/
        AppLog.log("curPage=0_mIdx="+pageIndex);
        // Reads key 0 of IconCache.iconUrls, the slot updateCurrentConditions fills. It turns that
        // URL into an icon name, maps the name to an int with getBackgroundColor and applies the
        // result to the lock screen background.
        int brightness = WeatherUtils.getBackgroundColor(WeatherUtils.getIconName(IconCache.iconUrls.get(0)));
        WeatherUtils.applyBackgroundColor(lockscreenBackground, brightness);
    }
    @Override
    protected void onDestroy() {
        // A lock screen closed some other way than dismissLockScreen still removes its overlay,
        // phone listener and time-tick receiver.
        dismissLockScreen();
        WeatherUtils.applyBackgroundColor(lockscreenBackground,-1);
        super.onDestroy();
    }
    /**
     * HourlyChart calls this after drawing. It copies the chart's column spacing, view height and
     * icon coordinates into the adapter and rebinds every row, so the icon row uses the geometry
     * of the data last passed to setData.
     */
    @Override
    public void onHourlyChartDrawn() {
        AppLog.log(TAG,"onHourlyChartDrawnFinished aaaa123");
        hourlyIconAdapter.setColumnDistance(hourlyChart.getDistance2Cols());
        hourlyIconAdapter.setHeightView(hourlyChart.getHeightView());
        hourlyIconAdapter.setIconCoords(hourlyChart.getListIconCoords());
        hourlyIconAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDailyChartDrawn() {
        AppLog.log(TAG,"onDailyChartDrawnFinished 456");
        dailyIconAdapter.setColumnDistance(dailyChart.getDistance2Cols());
        dailyIconAdapter.setHeightView(dailyChart.getHeightView());
        dailyIconAdapter.setIconCoords(dailyChart.getListIconCoords());
        dailyIconAdapter.notifyDataSetChanged();

    }

    private HashMap<Integer, View> infoViews = new HashMap<>();
    /**
     * Holds six rows in the fixed order set by buildInfoItems; the update methods write values by
     * index and rely on that order and size.
     */
    private List<InfoItem> infoItems = new ArrayList<>();
    private List<HourlyItem> hourlyItems = new ArrayList<>();
    private List<DailyItem> dailyItems = new ArrayList<>();

    private void emptyInfo(int row, String value) {

    }
    /**
     * Key into IconCache.iconUrls; it stays 0 in this class.
     */
    private int pageIndex = 0;

    /* cap nhap gia tri cho viewpager*/
    class WeatherPagerAdapter extends PagerAdapter {

        /**
         * Fixed at 1, so the pager only asks instantiateItem for position 0, the only position it
         * builds a page for.
         */
        private int pageCount = 1;
        private Context context;
        private LayoutInflater inflater;

        private static final int HEADER_HEIGHT = 280;
        private static final int FOOTER_HEIGHT = 132;

        private SwipeRefreshLayout firstRefreshLayout;
        private SwipeRefreshLayout secondRefreshLayout;



        public WeatherPagerAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View content = null;
            if (position == 0) { // First page
                content = createPage(container);
            }
            content.setTag("PREFIX_LOCATION" + position);
            pageViews.put("PREFIX_LOCATION" + position, (ViewGroup) content);
            container.addView(content);
            return content;
        }

        /**
         * Binds the page's views into the activity's fields. This is why header, chart, info and
         * refresh updates elsewhere need page 0 to exist first. The more-hourly and more-daily
         * texts are hidden.
         */
        private void initViews(View content) {
            Log.d(TAG, "initViews====");

            headerIcon = (ImageView) content.findViewById(R.id.header_icon_weather);
            headerDateText = (TextView) content.findViewById(R.id.header_text_date);
            headerHighText = (TextView) content.findViewById(R.id.header_text_temp_up);
            headerLowText = (TextView) content.findViewById(R.id.header_text_temp_down);
            headerTempText = (TextView) content.findViewById(R.id.header_temperature);
            headerStatusText = (TextView) content.findViewById(R.id.header_text_status);


            bindScrollListener(content, true);

            moreHourlyText = (TextView) content.findViewById(R.id.tv_more_hourly);
            moreHourlyText.setVisibility(View.GONE);

            moreDailyText = (TextView) content.findViewById(R.id.tv_more_daily);
            moreDailyText.setVisibility(View.GONE);

            bindChartViews(content);


            /*Info*/
            infoList = (RecyclerView) content.findViewById(R.id.rv_info);
            // Uses three columns, so the six info rows show as two rows of three.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
            infoList.setLayoutManager(gridLayoutManager);
            // Must run before the adapter is created; it clears and refills the same infoItems
            // list that the adapter receives.
            buildInfoItems();
            infoAdapter = new InfoAdapter(context, infoItems);
            infoList.setAdapter(infoAdapter);

            admobHolder = (ViewGroup) content.findViewById(R.id.admob_holder);
            admobHolderSmall = (FrameLayout) content.findViewById(R.id.admob_holder_small);

            refreshLayout = (SwipeRefreshLayout)content.findViewById(R.id.container);
            refreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.purple);
            // Pull to refresh reloads the first saved location. With none saved, the spinner is
            // ended at once; otherwise stopRefreshing ends it in onLoadFinished.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
                    AppLog.log(TAG, "ItemWeatherLocation size=" + locations.size());
                    if (locations.size() > 0) {
                        ItemWeatherLocation itemWeatherLocation = locations.get(0);
                        startWeatherService(itemWeatherLocation, false);
                    } else {
                        WeatherUtils.finishRefresh(refreshLayout);
                    }
                }
            });
            locationName = (TextView) content.findViewById(R.id.tv_name_location);
            locationName.setVisibility(View.VISIBLE);
            locationName.setSelected(true);



        }


        /**
         * Clearing first keeps exactly six rows if the page is built again. The order humidity,
         * precipitation, visibility, dewpoint, pressure, sun is the index contract used by
         * updateCurrentConditions and updateSunTimes.
         */
        private void buildInfoItems() {
            infoItems.clear();
            InfoItem humidity = new InfoItem();
            humidity.title = WeatherUtils.formatText(context.getString(R.string.humidity));
            humidity.iconRes = R.drawable.ic_humidity;
            infoItems.add(humidity);

            InfoItem precipitation = new InfoItem();
            precipitation.title = WeatherUtils.formatText(context.getString(R.string.precipitation));
            precipitation.iconRes = R.drawable.ic_precipitation;
            infoItems.add(precipitation);

            InfoItem visibility = new InfoItem();
            visibility.title = WeatherUtils.formatText(context.getString(R.string.visibility));
            visibility.iconRes = R.drawable.ic_visibility;
            infoItems.add(visibility);

            InfoItem dewpoint = new InfoItem();
            dewpoint.title = WeatherUtils.formatText(context.getString(R.string.dewpoint));
            dewpoint.iconRes = R.drawable.ic_dewpoint;
            infoItems.add(dewpoint);

            InfoItem pressure = new InfoItem();
            pressure.title = WeatherUtils.formatText(context.getString(R.string.pressure));
            pressure.iconRes = R.drawable.ic_temper;
            infoItems.add(pressure);

            InfoItem sun = new InfoItem();
            sun.title = WeatherUtils.formatText(context.getString(R.string.sun));
            sun.iconRes = R.drawable.ic_sun2;
            infoItems.add(sun);
        }

        private View createPage(ViewGroup container) {
            // Inflates with attachToRoot false because instantiateItem adds the page to the
            // container itself. The clocks on this page are bound as the primary pair, index 0.
            final View content = inflater.inflate(R.layout.w_content_weather, container, false);
            initViews(content);
            bindTimeViews((ViewGroup) content, 0);
            return content;
        }
        private void showAd(ViewGroup adHolder, int sizeHeight, String adId) {
            boolean adMobFirst = System.currentTimeMillis() % 2 == 0;
            boolean isLarge = true;
            try {
                AdLoader.loadAd(context, (FrameLayout) adHolder, adMobFirst, !adMobFirst,isLarge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        private SwipeRefreshLayout setupRefresh(View content,SwipeRefreshLayout myRefreshLayout){
            final SwipeRefreshLayout mySwipeRefreshLayout =  (SwipeRefreshLayout)content.findViewById(R.id.container);
            mySwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.purple);
            mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    List<ItemWeatherLocation>  locations = WeatherUtils.getLocations();
                    AppLog.log(TAG, "ItemWeatherLocation size=" + locations.size());
                    if(locations.size()>0){
                        ItemWeatherLocation itemWeatherLocation = locations.get(0);
                        startWeatherService(itemWeatherLocation, false);
                    }else {
                        WeatherUtils.finishRefresh(mySwipeRefreshLayout);
                    }
                }
            });
            return mySwipeRefreshLayout;
        }
        private View createEditPage(ViewGroup container) {
            final View content = inflater.inflate(R.layout.activity_w_edit_location, container, false);

            bindEditViews(content);
            return content;
        }

        private void bindEditViews(View content) {

        }



        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

}
