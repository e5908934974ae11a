/*
 * Runs as a sticky service, started or bound, that turns four intent actions into work: a device
 * location update, a lock-screen load or launch, the ongoing notification and the home-screen
 * widget. Every weather load goes through loadWeatherJson, which fetches when online, caches the
 * body per tab index and otherwise falls back to that cached file; the parse helpers then turn the
 * JSON into string maps keyed by the answer's field names. The executor has a single thread, so
 * fetches, lookups and cache writes run strictly one after another. Results leave through
 * WeatherCallback methods, LocationEventBus, WeatherObserverHub and the widget and notification
 * views.
 */
package com.dallavan.weatherapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dallavan.weatherapp.activities.WLockScreenActivity1;
import com.dallavan.weatherapp.location.LocationEventBus;
import com.dallavan.weatherapp.location.WeatherObserverHub;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.models.ItemWeatherWidget;
import com.dallavan.weatherapp.receivers.ScreenReceiver;
import com.dallavan.weatherapp.receivers.WeatherAppWidgetProvider;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.DeviceInfo;
import com.dallavan.weatherapp.utils.FileUtils;
import com.dallavan.weatherapp.utils.HttpClient;
import com.dallavan.weatherapp.utils.LocaleUtils;
import com.dallavan.weatherapp.utils.NotificationUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the device location, loads the weather of a place and hands the parsed results to the
 * screens registered with WeatherRequestManager. Network work runs on one background thread; the
 * parse callbacks are called there (each screen posts them to its own handler), while
 * onLocationChanged and onLoadFinished, like the device's place sent through LocationEventBus, are
 * called on the main thread.
 */
public class WeatherService extends Service {
    private static final String TAG = WeatherService.class.getSimpleName();

    /**
     * Each action selects one branch of onStartCommand; an intent with any other action does
     * nothing but still keeps the service sticky.
     */
    public static final String ACTION_REQUEST_LOC_UPDATE = "com.location.ACTION_REQUEST_LOC_UPDATE";
    public static final String ACTION_WEATHER_LOCK_SCREEN = "com.service.weather.ACTION_WEATHER_LOCK_SCREEN";
    public static final String ACTION_WEATHER_NOTIFICATION = "com.service.weather.ACTION_WEATHER_NOTIFICATION";
    public static final String ACTION_WEATHER_WIDGET = "com.service.weather.ACTION_WEATHER_WIDGET";

    /**
     * One fixed id, so each post replaces the same ongoing notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Every key parseCurrent copies from current_observation; a key the answer lacks maps to ""
     * through optString, so for any answer accepted by toWeatherJson all thirteen keys are
     * present.
     */
    private static final String[] CURRENT_KEYS = {"relative_humidity", "precip_today_in", "precip_today_metric",
            "dewpoint_c", "dewpoint_f", "pressure_in", "pressure_mb", "visibility_mi", "visibility_km", "temp_c",
            "temp_f", "weather", "icon_url"};

    /**
     * What WeatherRequestManager keeps: a WeatherCallback, or an older screen that takes the
     * device's place through LocationEventBus.
     */
    public interface LocationUpdateListener {
    }

    /**
     * Called once per load: onCurrentParsed always, then onSunParsed, onRangeParsed,
     * onHourlyParsed and onForecastParsed only when their data is non-empty, all on the executor
     * thread; afterwards onLocationChanged and onLoadFinished run on the main thread, even when
     * nothing could be loaded. index is the tab index the request was made with.
     */
    public interface WeatherCallback extends LocationUpdateListener {
        void onCurrentParsed(HashMap<String, String> map, int index);

        void onSunParsed(HashMap<String, String> map, int index);

        void onRangeParsed(HashMap<String, String> map, int index);

        void onHourlyParsed(List<HashMap<String, String>> maps, int index);

        void onForecastParsed(List<HashMap<String, String>> maps, int index);

        void onLoadFinished(int index);

        /**
         * Does nothing by default, so callbacks that ignore the place need not override it.
         */
        default void onLocationChanged(ItemWeatherLocation location) {
        }
    }

    /**
     * Returned from onBind so a client in the same process can get this service object and call
     * its public methods directly.
     */
    public class LocalBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * A single thread, so cache writes for a tab index never overlap and the callbacks of one
     * request arrive in order before the next request starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Moves results, bus events and widget redraws onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScreenReceiver screenReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Listens for screen on and off while the service lives; onDestroy unregisters it.
        screenReceiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        // shutdown lets queued loads finish but refuses new tasks, so nothing may be queued after
        // onDestroy.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service receives a null intent, which is treated like a missing
        // action.
        String action = intent != null ? intent.getAction() : null;
        AppLog.log(TAG, "onStartCommand " + action);
        if (action == null) {
            return START_STICKY;
        }
        switch (action) {
            case ACTION_REQUEST_LOC_UPDATE:
                updateWeather(intent.getIntExtra("tab_index", 0));
                break;

            case ACTION_WEATHER_LOCK_SCREEN:
                // With a place only its weather is loaded; without one the lock-screen activity
                // starts instead, which needs NEW_TASK because a service has no task of its own.
                ItemWeatherLocation item = intent.getParcelableExtra("ItemWeatherLocation");
                if (item != null) {
                    requestWeather(item, intent.getIntExtra("tab_index", 0));
                } else {
                    Intent lockScreen = new Intent(this, WLockScreenActivity1.class);
                    lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockScreen);
                }
                break;

            case ACTION_WEATHER_NOTIFICATION:
                List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
                // A saved index out of range, e.g. 5 with 3 places, falls back to 0; with no
                // places null is passed, and updateNotification then only cancels when disabled or
                // returns.
                int index = AppPrefs.getInstance().getInt("EXTRA_CURRENT_INDEX_LOCATION", 0);
                if (index < 0 || index >= locations.size()) {
                    index = 0;
                }
                updateNotification(locations.isEmpty() ? null : locations.get(index), index);
                break;

            case ACTION_WEATHER_WIDGET:
                updateWidget();
                break;
        }
        // Sticky, so the system recreates the service after killing it, with a null intent.
        return START_STICKY;
    }

    /**
     * Sends the device's place to the LocationEventBus subscribers: the newest last known fix of an
     * enabled provider, named by the geolookup. Without a fix one update is requested from an
     * enabled provider and sent the same way when it arrives; meanwhile the saved slot 0 is sent
     * (marked isDefault), and with nothing saved either the location failure is reported.
     */
    public void updateWeather(int index) {
        AppLog.log(TAG, "updateWeather " + index);
        // A last known fix needs no waiting, so it is tried first; a fresh fix is requested only
        // when none exists.
        Location fix = getLastFix();
        if (fix == null) {
            // The single update arrives later on the main looper and goes through sendFix, so
            // subscribers may get saved slot 0 first and the live place afterwards.
            requestFix();
            List<ItemWeatherLocation> saved = WeatherUtils.getLocations();
            if (saved.size() > 0) {
                ItemWeatherLocation item = saved.get(0);
                // Marks the place so subscribers can tell it is not a fresh fix.
                item.isDefault = true;
                sendLocation(item);
            } else {
                // Posted so the listeners run on the main thread, like the bus events.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeatherObserverHub.getInstance().notifyLocationFailed();
                    }
                });
            }
            return;
        }
        sendFix(fix);
    }

    private void sendFix(final Location fix) {
        // The name lookup does network I/O, so it runs on the executor; sendLocation then posts
        // the result back to the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                double lat = fix.getLatitude();
                double lon = fix.getLongitude();
                ItemWeatherLocation item = new ItemWeatherLocation(lookupName(lat, lon), lat, lon);
                item.isDefault = false;
                sendLocation(item);
            }
        });
    }

    /**
     * Loads the weather of item (the cached answer of this index when offline or failed) and hands
     * the parsed maps to every registered WeatherCallback. Index 0, the first saved place, also
     * becomes the widget item.
     */
    public void requestWeather(final ItemWeatherLocation item, final int index) {
        AppLog.log(TAG, "requestWeather " + index + " " + item);
        // A null item is dropped before anything is queued, so no callback fires for it.
        if (item == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = loadWeatherJson(item, index);
                // Listeners are read once per request, so a screen that registers during the load
                // is not called until the next request.
                final List<WeatherCallback> callbacks = getCallbacks();
                if (json != null) {
                    HashMap<String, String> current = parseCurrent(json);
                    HashMap<String, String> sun = parseSun(json);
                    List<HashMap<String, String>> days = parseDays(json);
                    // The range comes only from the first forecast day; with no days an empty map
                    // makes the loop skip onRangeParsed.
                    HashMap<String, String> range = days.isEmpty() ? new HashMap<String, String>() : parseRange(days.get(0));
                    List<HashMap<String, String>> hours = parseHours(json);
                    // Every callback receives the same map objects, so a change one callback makes
                    // to a map is seen by the callbacks after it.
                    for (WeatherCallback callback : callbacks) {
                        callback.onCurrentParsed(current, index);
                        if (!sun.isEmpty()) {
                            callback.onSunParsed(sun, index);
                        }
                        if (!range.isEmpty()) {
                            callback.onRangeParsed(range, index);
                        }
                        if (!hours.isEmpty()) {
                            callback.onHourlyParsed(hours, index);
                        }
                        if (!days.isEmpty()) {
                            callback.onForecastParsed(days, index);
                        }
                    }
                    // Only tab 0 feeds the widget; loads for other tabs leave the stored widget
                    // item as it was.
                    if (index == 0) {
                        WeatherUtils.setWidgetItem(buildWidgetItem(item, json, current, days));
                    }
                }
                // Posted whether or not json was loaded, so screens are always told that the load
                // ended.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (WeatherCallback callback : callbacks) {
                            callback.onLocationChanged(item);
                            callback.onLoadFinished(index);
                        }
                        // Runs after setWidgetItem on the executor, so the widgets redraw from the
                        // new item.
                        if (index == 0) {
                            refreshWidgets();
                        }
                    }
                });
            }
        });
    }

    /**
     * With the notification option on, loads item's weather and posts the ongoing notification;
     * with it off, removes the notification.
     */
    public void updateNotification(final ItemWeatherLocation item, final int index) {
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved option wins; when it was never saved,
        // NotificationUtils.areNotificationsEnabled gives the default.
        boolean enabled = AppPrefs.getInstance().getBoolean("EXTRA_OPTION_NOTIFICATION",
                NotificationUtils.areNotificationsEnabled(this));
        if (!enabled) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Checked after the option, so turning it off cancels the notification even with no place.
        if (item == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = loadWeatherJson(item, index);
                // A failed load leaves the notification that is already showing as it was.
                if (json != null) {
                    manager.notify(NOTIFICATION_ID, buildNotification(item, json));
                }
            }
        });
    }

    /**
     * Builds the custom-layout notification from the answer; setOngoing keeps the user from
     * swiping it away.
     */
    private Notification buildNotification(ItemWeatherLocation item, JSONObject json) {
        HashMap<String, String> current = parseCurrent(json);
        // Both temperature keys exist here because toWeatherJson rejects answers without
        // current_observation.
        String temp = WeatherUtils.settings.isCelsius ? current.get("temp_c") : current.get("temp_f");

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
        views.setTextViewText(R.id.tv_name_location, item.getName());
        // e.g. weather "Clear" and temp "21" give "Clear 21°".
        views.setTextViewText(R.id.tv_weather_status_and_temp, current.get("weather") + " " + temp + "\u00B0");
        views.setTextViewText(R.id.tv_time, localTime(getTimeZone(json, parseDays(json))));
        // The icon is set only for a nonzero id, so a zero result leaves the layout's own icon.
        int iconRes = WeatherUtils.getIconResId(this, current.get("icon_url"));
        if (iconRes != 0) {
            views.setImageViewResource(R.id.iv_weather_icon, iconRes);
        }
        // Tapping sync starts this service again with the notification action, which reloads and
        // reposts; request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
        // updates.
        Intent sync = new Intent(this, WeatherService.class);
        sync.setAction(ACTION_WEATHER_NOTIFICATION);
        views.setOnClickPendingIntent(R.id.iv_sync,
                PendingIntent.getService(this, 1, sync, PendingIntent.FLAG_UPDATE_CURRENT));
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setContent(views)
                .build();
    }

    /**
     * Loads the first saved place's weather, stores it as the widget item and redraws every widget.
     */
    private void updateWidget() {
        // Read on the calling thread; with no saved places nothing is loaded and the widgets are
        // not redrawn.
        final List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        if (locations.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Always the first saved place and cache slot 0, the same pairing requestWeather
                // uses for the widget.
                ItemWeatherLocation item = locations.get(0);
                JSONObject json = loadWeatherJson(item, 0);
                if (json != null) {
                    WeatherUtils.setWidgetItem(buildWidgetItem(item, json, parseCurrent(json), parseDays(json)));
                }
                // Widgets redraw even after a failed load, from the widget item stored earlier.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshWidgets();
                    }
                });
            }
        });
    }

    private void refreshWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // Every placed widget of this provider gets freshly built views; with none placed the loop
        // does nothing.
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(this, WeatherAppWidgetProvider.class));
        for (int id : ids) {
            widgetManager.updateAppWidget(id, WeatherAppWidgetProvider.buildRemoteViews(this));
        }
    }

    /**
     * Formats every widget field in the current units; high and low are set only when days is
     * non-empty.
     */
    private ItemWeatherWidget buildWidgetItem(ItemWeatherLocation item, JSONObject json,
                                              HashMap<String, String> current, List<HashMap<String, String>> days) {
        boolean celsius = WeatherUtils.settings.isCelsius;
        // Resolved once and used for both date and time, so they always refer to the same zone.
        String tzLong = getTimeZone(json, days);

        ItemWeatherWidget widget = new ItemWeatherWidget();
        widget.setLocationName(item.getName());
        // Element 0 of getDayAndTime is used as the date here, element 1 as the time in localTime.
        widget.setDate(LocaleUtils.getDayAndTime(tzLong)[0]);
        widget.setTime(localTime(tzLong));
        widget.setTemp(celsius ? current.get("temp_c") : current.get("temp_f"));
        if (!days.isEmpty()) {
            HashMap<String, String> today = days.get(0);
            // The degree sign is added here, while the current temp is stored without it, e.g.
            // high "25" becomes "25°".
            widget.setMaxTemp((celsius ? today.get("high_celsius") : today.get("high_fahrenheit")) + "\u00B0");
            widget.setMinTemp((celsius ? today.get("low_celsius") : today.get("low_fahrenheit")) + "\u00B0");
        }
        // The wind unit follows isImperial, apart from the isCelsius temperature choice, e.g.
        // wind_kph "12" becomes "12 km/h".
        widget.setWind(WeatherUtils.settings.isImperial ? get(json, "current_observation", "wind_mph") + " mph"
                : get(json, "current_observation", "wind_kph") + " km/h");
        widget.setStatus(current.get("weather"));
        widget.setIconUrl(current.get("icon_url"));
        return widget;
    }

    /**
     * The answer for item, fetched when the network is up and then cached as this index's file;
     * the cached answer when offline or the fetch failed; null when neither exists.
     */
    private JSONObject loadWeatherJson(ItemWeatherLocation item, int index) {
        // One cache file per tab index, so tabs never share a cached answer; the widget always
        // uses slot 0.
        File cache = new File(getCacheDir(), "LoadWeatherInfoAsync_tab_" + index + ".json");
        String body = null;
        // Offline skips the fetch and goes straight to the cache.
        if (WeatherUtils.isNetworkConnected(this)) {
            // Coordinates are turned into text by plain concatenation, e.g. 48.8566 becomes
            // "48.8566".
            String url = getString(R.string.api_weather, getString(R.string.api_key), DeviceInfo.getClientId(this),
                    item.getLatitude() + "", item.getLongitude() + "");
            body = HttpClient.get(url);
        }
        // A network failure and an answer without current_observation both count as failure here
        // and fall back to the cache.
        JSONObject json = toWeatherJson(body);
        if (json != null) {
            // Only a body that parsed and had current_observation is written, so an error answer
            // never replaces a good cached file.
            FileUtils.writeToFile(this, cache.getAbsolutePath(), body);
        } else {
            // The cached text is checked the same way; a missing or unreadable file yields null.
            json = toWeatherJson(readFile(cache));
        }
        return json;
    }

    private static JSONObject toWeatherJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // An answer without current_observation counts as no answer, which later keeps
            // parseCurrent's keys present.
            return json.optJSONObject("current_observation") != null ? json : null;
        } catch (Exception e) {
            // Any parse failure, including malformed text, becomes null instead of an exception.
            return null;
        }
    }

    /**
     * Returns null for a missing file or a read error, which toWeatherJson turns into no answer.
     */
    private static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return FileUtils.readText(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The place of a geolookup answer ({"location": {city, lat, lon}}), or null for an error or
     * no answer.
     */
    public static ItemWeatherLocation parseGeolookup(String body) {
        // A null or malformed body fails inside the parse and is caught, so a failed request
        // yields null too.
        try {
            JSONObject location = new JSONObject(body).optJSONObject("location");
            // A reply without a city counts as no result.
            if (location == null || location.optString("city").isEmpty()) {
                return null;
            }
            // getDouble throws for missing or non-numeric coordinates, which also ends in null.
            return new ItemWeatherLocation(location.optString("city"), location.getDouble("lat"), location.getDouble("lon"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Falls back to the saved current-location name, else the rounded coordinates, e.g. 48.8566,
     * 2.3522 give "48.86, 2.35".
     */
    private String lookupName(double lat, double lon) {
        if (WeatherUtils.isNetworkConnected(this)) {
            String url = getString(R.string.api_geolookup, getString(R.string.api_key), DeviceInfo.getClientId(this),
                    lat + "", lon + "");
            ItemWeatherLocation place = parseGeolookup(HttpClient.get(url));
            if (place != null) {
                return place.getName();
            }
        }
        return AppPrefs.getInstance().getString("EXTRA_NAME_CURRENT_LOCATION",
                String.format(Locale.US, "%.2f, %.2f", lat, lon));
    }

    private Location getLastFix() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; the newest fix by timestamp wins,
            // e.g. a network fix from one minute ago beats a GPS fix from ten minutes ago.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            // Without permission the best fix found so far is returned, normally null, which sends
            // updateWeather down the no-fix path.
            AppLog.log(TAG, "no location permission");
        }
        return best;
    }

    private void requestFix() {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // An empty Criteria accepts any enabled provider; null means none is enabled, and then
            // no update is requested.
            String provider = manager.getBestProvider(new Criteria(), true);
            if (provider != null) {
                // Delivered once on the main looper; sendFix then moves the name lookup onto the
                // executor.
                manager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        sendFix(location);
                    }

                    // Status and provider changes are ignored; only the single fix is used.
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            AppLog.log(TAG, "no location permission");
        }
    }

    /**
     * Every bus delivery is posted to the main thread, wherever the item was built.
     */
    private void sendLocation(final ItemWeatherLocation item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationEventBus.getInstance().updateLocation(item);
            }
        });
    }

    /**
     * Keeps only the WeatherCallback listeners; other LocationUpdateListener entries are skipped
     * here.
     */
    private static List<WeatherCallback> getCallbacks() {
        List<WeatherCallback> callbacks = new ArrayList<>();
        for (LocationUpdateListener listener : WeatherRequestManager.getInstance().getListeners()) {
            if (listener instanceof WeatherCallback) {
                callbacks.add((WeatherCallback) listener);
            }
        }
        return callbacks;
    }

    private static String localTime(String tzLong) {
        String time = LocaleUtils.getDayAndTime(tzLong)[1];
        // e.g. "14:05" stays as is with the 24-hour setting and goes through formatTime12h
        // otherwise.
        return WeatherUtils.settings.is24Hour ? time : WeatherUtils.formatTime12h(time);
    }

    /**
     * The place's zone: today's date.tz_long, else the observation's local_tz_long.
     */
    private static String getTimeZone(JSONObject json, List<HashMap<String, String>> days) {
        // parseDays stores "" for a missing tz_long, so the value tested below is never null.
        String tzLong = days.isEmpty() ? "" : days.get(0).get("tz_long");
        if (tzLong.isEmpty()) {
            tzLong = get(json, "current_observation", "local_tz_long");
        }
        return tzLong;
    }

    private static String get(JSONObject parent, String child, String key) {
        JSONObject object = parent.optJSONObject(child);
        // Returns "" when the child object is missing, so callers never get null from this helper.
        return object != null ? object.optString(key) : "";
    }

    private static HashMap<String, String> parseCurrent(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject observation = json.optJSONObject("current_observation");
        if (observation != null) {
            for (String key : CURRENT_KEYS) {
                map.put(key, observation.optString(key));
            }
        }
        return map;
    }

    private static HashMap<String, String> parseSun(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        // Without sun_phase the map stays empty and requestWeather skips onSunParsed.
        JSONObject sun = json.optJSONObject("sun_phase");
        if (sun != null) {
            map.put("sunrise_hour", get(sun, "sunrise", "hour"));
            map.put("sunrise_minute", get(sun, "sunrise", "minute"));
            map.put("sunset_hour", get(sun, "sunset", "hour"));
            map.put("sunset_minute", get(sun, "sunset", "minute"));
        }
        return map;
    }

    /**
     * A day's range: high and low in both units and the place's tz_long.
     */
    private static HashMap<String, String> parseRange(HashMap<String, String> day) {
        // Copies from a day map built by parseDays, so every value is a string, never null.
        HashMap<String, String> map = new HashMap<>();
        String[] keys = {"high_celsius", "high_fahrenheit", "low_celsius", "low_fahrenheit", "tz_long"};
        for (String key : keys) {
            map.put(key, day.get(key));
        }
        return map;
    }

    private static List<HashMap<String, String>> parseDays(JSONObject json) {
        List<HashMap<String, String>> days = new ArrayList<>();
        JSONObject forecast = json.optJSONObject("forecast");
        JSONObject simple = forecast != null ? forecast.optJSONObject("simpleforecast") : null;
        JSONArray array = simple != null ? simple.optJSONArray("forecastday") : null;
        // A non-object entry in forecastday is skipped, so list positions can differ from the
        // answer's positions.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject day = array.optJSONObject(i);
            if (day == null) {
                continue;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("high_celsius", get(day, "high", "celsius"));
            map.put("high_fahrenheit", get(day, "high", "fahrenheit"));
            map.put("low_celsius", get(day, "low", "celsius"));
            map.put("low_fahrenheit", get(day, "low", "fahrenheit"));
            map.put("tz_long", get(day, "date", "tz_long"));
            map.put("weekday_short", get(day, "date", "weekday_short"));
            // icon_url and conditions sit directly on the day, unlike the nested high, low and
            // date fields.
            map.put("icon_url", day.optString("icon_url"));
            map.put("conditions", day.optString("conditions"));
            days.add(map);
        }
        return days;
    }

    private static List<HashMap<String, String>> parseHours(JSONObject json) {
        List<HashMap<String, String>> hours = new ArrayList<>();
        // hourly_forecast is a top-level array; when absent the list stays empty and
        // onHourlyParsed is skipped.
        JSONArray array = json.optJSONArray("hourly_forecast");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject hour = array.optJSONObject(i);
            if (hour == null) {
                continue;
            }
            HashMap<String, String> map = new HashMap<>();
            // Hour and minute stay strings, e.g. "14" and "00"; no time formatting happens here.
            map.put("hour", get(hour, "FCTTIME", "hour"));
            map.put("min", get(hour, "FCTTIME", "min"));
            map.put("temp_metric", get(hour, "temp", "metric"));
            map.put("temp_english", get(hour, "temp", "english"));
            map.put("icon_url", hour.optString("icon_url"));
            map.put("condition", hour.optString("condition"));
            hours.add(map);
        }
        return hours;
    }
}
