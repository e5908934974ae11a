/*
 * Collects the app's shared helpers: the static display options read by list code, saved places
 * and the widget snapshot kept as JSON strings in AppPrefs, mapping of condition icon names to
 * drawables and tints, text and number formatting, fragment and settings navigation, and device
 * checks. The JSON helpers call AppPrefs.getInstance() directly, so AppPrefs.init must have run
 * first. Each save and load pair uses the same key names, so a field added to one must be added to
 * the other. Icon names from getIconName feed getIconResId, getBackgroundResId and
 * getBackgroundColor, and getBackgroundColor's -1 tells applyBackgroundColor to clear the filter.
 */
package com.dallavan.weatherapp.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.models.ItemWeatherWidget;
import com.dallavan.weatherapp.receivers.PredictReceiver;
import com.lopa.forecast.weather2018.channel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherUtils {

    /**
     * The display options. Static fields, so WeatherUtils.settings.isCelsius and
     * WeatherUtils.AppSettings.isCelsius are the same value.
     */
    public static class AppSettings {
        /**
         * These defaults hold until setOption changes them: Celsius, 24-hour clock, metric
         * distances. Nothing here stores them.
         */
        public static boolean isCelsius = true, is24Hour = true, isImperial = false;
    }

    /**
     * An instance only for reaching the static fields; replacing it changes no option.
     */
    public static AppSettings settings = new AppSettings();

    private static final String KEY_LOCATIONS = "EXTRA_LIST_LOCATIONS";
    private static final String KEY_WIDGET_ITEM = "EXTRA_WIDGET_ITEM";

    /**
     * Stored value true means Celsius / metric / 24 h.
     */
    public static void setOption(String key, boolean value) {
        // Any other key is ignored. Example: setOption("EXTRA_OPTION_DISTANCE", true) sets
        // isImperial to false, and false sets it to true.
        if ("EXTRA_OPTION_TEMPERATURE".equals(key)) {
            AppSettings.isCelsius = value;
        } else if ("EXTRA_OPTION_DISTANCE".equals(key)) {
            AppSettings.isImperial = !value;
        } else if ("EXTRA_OPTION_TIME_FORMAT".equals(key)) {
            AppSettings.is24Hour = value;
        }
    }

    /**
     * Sets the daily alarm that fires PredictReceiver (next 7:00, then every day).
     */
    public static void initialize(Context context) {
        Intent intent = new Intent(context, PredictReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every call, and
        // AlarmManager cancels an alarm already set for an equal PendingIntent, so repeated calls
        // keep one daily alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Example: called at 08:15, today's 07:00 has passed, so the first firing is tomorrow at
        // 07:00; called at 06:30, it is today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, and an inexact alarm may be shifted by the system
        // to batch it with others.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void loadImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.75 is 44.0, which rounds to 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        // No back-stack entry is added, so Back does not bring the replaced fragment back.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }

    public static void addFragment(FragmentActivity activity, Fragment fragment, String tag) {
        // The tag names both the fragment and its back-stack entry, so Back removes the added
        // fragment.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        return new int[]{context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; getIdentifier gives 0 when there is none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getToolbarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Falls back to 56 dp when the theme defines no action bar size.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 56);
    }

    /**
     * The saved places, a fresh list each call (empty when nothing is saved).
     */
    public static List<ItemWeatherLocation> getLocations() {
        List<ItemWeatherLocation> list = new ArrayList<>();
        // The value is the JSON array written by saveLocations, one object per place under the
        // same key names.
        String data = AppPrefs.getInstance().getString(KEY_LOCATIONS, null);
        if (data == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(data);
            // If an entry fails to parse, the places read before it are still returned. optString
            // gives "" and optDouble gives 0 for a missing key.
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ItemWeatherLocation item = new ItemWeatherLocation(o.optString("name"),
                        o.optDouble("latitude", 0), o.optDouble("longitude", 0));
                item.setCurrentTemp(o.optString("currentTemp"));
                item.setTempC(o.optString("tempC"));
                item.setTempF(o.optString("tempF"));
                item.setIconUrl(o.optString("iconUrl"));
                item.setTimeZone(o.optString("timeZone"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveLocations(List<ItemWeatherLocation> list) {
        if (list == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (ItemWeatherLocation item : list) {
                // org.json's put drops a key whose value is null, so a null field reads back as
                // "". A NaN or infinite coordinate makes put throw, and then nothing is saved and
                // the stored list stays as it was.
                JSONObject o = new JSONObject();
                o.put("name", item.getName());
                o.put("latitude", item.getLatitude());
                o.put("longitude", item.getLongitude());
                o.put("currentTemp", item.getCurrentTemp());
                o.put("tempC", item.getTempC());
                o.put("tempF", item.getTempF());
                o.put("iconUrl", item.getIconUrl());
                o.put("timeZone", item.getTimeZone());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AppPrefs.getInstance().putString(KEY_LOCATIONS, array.toString());
    }

    public static ItemWeatherWidget getWidgetItem() {
        ItemWeatherWidget item = new ItemWeatherWidget();
        // Parsing mirrors setWidgetItem's keys. Missing keys read as "", and unreadable JSON
        // leaves the item as its constructor made it.
        String data = AppPrefs.getInstance().getString(KEY_WIDGET_ITEM, null);
        if (data == null) {
            return item;
        }
        try {
            JSONObject o = new JSONObject(data);
            item.setLocationName(o.optString("locationName"));
            item.setDate(o.optString("date"));
            item.setTime(o.optString("time"));
            item.setTemp(o.optString("temp"));
            item.setMaxTemp(o.optString("maxTemp"));
            item.setMinTemp(o.optString("minTemp"));
            item.setWind(o.optString("wind"));
            item.setStatus(o.optString("status"));
            item.setIconUrl(o.optString("iconUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static void setWidgetItem(ItemWeatherWidget item) {
        if (item == null) {
            return;
        }
        // A null field drops its key here just as in saveLocations. On a JSONException the stored
        // snapshot is left unchanged.
        JSONObject o = new JSONObject();
        try {
            o.put("locationName", item.getLocationName());
            o.put("date", item.getDate());
            o.put("time", item.getTime());
            o.put("temp", item.getTemp());
            o.put("maxTemp", item.getMaxTemp());
            o.put("minTemp", item.getMinTemp());
            o.put("wind", item.getWind());
            o.put("status", item.getStatus());
            o.put("iconUrl", item.getIconUrl());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AppPrefs.getInstance().putString(KEY_WIDGET_ITEM, o.toString());
    }

    /** ".../nt_rain.gif" -> "nt_rain"; null or no match -> "". */
    public static String getIconName(String url) {
        if (url == null) {
            return "";
        }
        // Takes the last run of letters, digits and underscores directly before a final
        // letters-only extension, after trimming.
        Matcher m = Pattern.compile("([A-Za-z0-9_]+)\\.[A-Za-z]+$").matcher(url.trim());
        return m.find() ? m.group(1) : "";
    }

    /**
     * The condition icon drawable "ic_" + icon name of an icon url; 0 when there is none.
     */
    public static int getIconResId(Context context, String iconUrl) {
        // Example: a url ending in "cloudy.gif" looks up the drawable "ic_cloudy".
        return context.getResources().getIdentifier("ic_" + getIconName(iconUrl), "drawable", context.getPackageName());
    }

    /**
     * A background drawable for the icon name: rain (and storms), snow, clear or overcast, by
     * night ("nt_") or day.
     */
    public static int getBackgroundResId(String iconName) {
        // Rain is tested before snow, so a name holding both words gets the rain background, and
        // night only changes the clear and overcast choices. Examples: "nt_chancerain" gives
        // dt_rain_bg, "nt_clear" gives nt_clear_bg, and null or "cloudy" gives dt_overcast_day_bg.
        String name = iconName == null ? "" : iconName;
        boolean night = name.startsWith("nt_");
        if (name.contains("rain") || name.contains("tstorms") || name.contains("sleet")) {
            return R.drawable.dt_rain_bg;
        }
        if (name.contains("snow") || name.contains("flurries")) {
            return R.drawable.dt_snow_bg;
        }
        if (name.contains("clear") || name.contains("sunny")) {
            return night ? R.drawable.nt_clear_bg : R.drawable.dt_clear_day_bg;
        }
        return night ? R.drawable.nt_overcast_bg : R.drawable.dt_overcast_day_bg;
    }

    /** -1 clears the image. */
    public static void setBackgroundImage(ImageView imageView, int resId) {
        if (imageView == null) {
            return;
        }
        if (resId == -1) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * A translucent tint per condition group; -1 (no tint) for an empty name.
     */
    public static int getBackgroundColor(String iconName) {
        // As a colour, -1 is opaque white. Every tint below has an alpha under 255, so none can be
        // taken for the marker.
        if (iconName == null || iconName.isEmpty()) {
            return -1;
        }
        // Night is tested first, so "nt_rain" gets the night tint here even though
        // getBackgroundResId gives it the rain background.
        if (iconName.startsWith("nt_")) {
            return Color.argb(90, 0, 0, 40);
        }
        if (iconName.contains("rain") || iconName.contains("tstorms") || iconName.contains("sleet")) {
            return Color.argb(90, 20, 30, 60);
        }
        if (iconName.contains("snow") || iconName.contains("flurries")) {
            return Color.argb(60, 200, 220, 255);
        }
        if (iconName.contains("clear") || iconName.contains("sunny")) {
            return Color.argb(40, 255, 200, 0);
        }
        return Color.argb(70, 60, 60, 60);
    }

    /** -1 clears the colour filter. */
    public static void applyBackgroundColor(ImageView imageView, int color) {
        if (imageView == null) {
            return;
        }
        if (color == -1) {
            imageView.clearColorFilter();
        } else {
            // SRC_ATOP paints the tint only over the image's non-transparent pixels, so the
            // picture keeps its shape.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void animateZoom(View view, float fromScale, float toScale, float pivot, long durationMs) {
        if (view == null) {
            return;
        }
        // Both axes share the scales and the pivot, which is a fraction of the view's own size;
        // for example 0.5 zooms about the centre. fillAfter keeps its default, so the view returns
        // to normal scale when the animation ends.
        ScaleAnimation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
        anim.setDuration(durationMs);
        view.startAnimation(anim);
    }

    /** A whole number (decimals rounded), or -999 when the text is not a number. */
    public static int parseTemperature(String text) {
        if (text == null) {
            return -999;
        }
        try {
            double value = Double.parseDouble(text.trim());
            // Double.parseDouble accepts the words "NaN" and "Infinity", which this check turns
            // into -999.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return -999;
            }
            // Math.round rounds halves upward: "21.5" gives 22, "-21.5" gives -21, and "-0.4"
            // gives 0.
            return (int) Math.round(value);
        } catch (NumberFormatException e) {
            return -999;
        }
    }

    /** null -> ""; else the text with its first letter upper-case. */
    public static String formatText(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Only the first character changes: "partly cloudy" becomes "Partly cloudy". toUpperCase
        // uses the default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** "14:05" -> "2:05 PM", "0:30" -> "12:30 AM"; other text is returned unchanged. */
    public static String formatTime12h(String hhmm) {
        if (hhmm == null) {
            return null;
        }
        Matcher m = Pattern.compile("^(\\d{1,2}):(\\d{2})$").matcher(hhmm.trim());
        if (!m.find()) {
            return hhmm;
        }
        int hour = Integer.parseInt(m.group(1));
        // The pattern allows any one or two digits, so hours such as "24:00" or "99:10" pass it
        // and are returned unchanged here.
        if (hour > 23) {
            return hhmm;
        }
        // Hours 0 and 12 both map to 12: "0:30" becomes "12:30 AM" and "12:15" becomes "12:15 PM".
        // The minutes are copied as written.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return hour12 + ":" + m.group(2) + (hour < 12 ? " AM" : " PM");
    }

    public static boolean containsIndex(int[] values, int value) {
        if (values == null) {
            return false;
        }
        // A linear scan that stops at the first match.
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // True when either GPS or network location is on; other providers are not checked.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openNetworkSettings(Activity activity, int requestCode) {
        // The return from the settings screen reaches the activity's onActivityResult with this
        // requestCode. Unlike rateApp, an ActivityNotFoundException is not caught here.
        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
    }

    public static void openLocationSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    public static void rateApp(Activity activity) {
        try {
            // The market: scheme needs an app that handles it. Without one, the exception is
            // printed and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openMoreApps(Activity activity) {
        try {
            // Searches the store for the publisher name held in the developer_name string
            // resource.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + activity.getString(R.string.developer_name))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A chooser with no title makes the user pick the sharing app each time instead of using a
        // remembered default.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void finishRefresh(SwipeRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            // Stops the refresh spinner; a null layout is ignored.
            refreshLayout.setRefreshing(false);
        }
    }

    public static void showSnackbar(View view, String message) {
        // Snackbar.make finds a suitable parent from the given view, so any view on the screen
        // will do.
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
