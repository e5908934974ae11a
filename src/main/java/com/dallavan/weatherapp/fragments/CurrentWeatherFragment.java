/*
 * Shows the current weather for one location tab as a header (temperature, status text, icon, high
 * and low, local day and time) above a three-column grid of six info tiles. onViewCreated calls
 * bindViews, which finds the header views, fills infoItems with titled but empty tiles, attaches
 * the InfoAdapter and loads a banner ad. Callers then push data in through
 * updateCurrentConditions, updateSunTimes and updateForecastRange. These pick units and clock
 * format from WeatherUtils.AppSettings, write into fixed positions of infoItems and the header,
 * and store values into the saved location at tabIndex, so setTabIndex should run before them.
 */
package com.dallavan.weatherapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.banner.BannerAdBuilder;
import com.dallavan.weatherapp.adapters.InfoAdapter;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.IconCache;
import com.dallavan.weatherapp.utils.LocaleUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.InfoItem;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.weather.BaseFragment;
import com.google.android.gms.ads.AdSize;
import com.lopa.forecast.weather2018.channel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurrentWeatherFragment extends BaseFragment{
    private static final String TAG = CurrentWeatherFragment.class.getSimpleName();

    /**
     * tabIndex starts here, so until setTabIndex is called, every save writes to the first saved
     * location and to key 0 of IconCache.iconUrls.
     */
    public static final int DEFAULT_INDEX = 0;

    private InfoAdapter adapter;
    /**
     * Holds the icon URL from the most recent conditions update; it stays null until
     * updateCurrentConditions has run with a non-empty tile list.
     */
    public String iconUrl = null;

    private TextView temperatureText, locationNameText;
    private ImageView weatherIcon;
    private TextView statusText, dateText, tempUpText, tempDownText;
    private RecyclerView infoRecyclerView;

    private String currentTemp, weatherDescription;
    private String lowTemp, highTemp;
    private String dateString;
    private String timeZone, sunrise, sunset;

    /**
     * The update methods index this list by position, so its order must match populateInfoItems: 0
     * humidity, 1 precipitation, 2 visibility, 3 dewpoint, 4 pressure, 5 sun. The adapter receives
     * this same list instance, so edits show after a notify call.
     */
    private List<InfoItem> infoItems = new ArrayList<>();

    private final int typeHeader = 1, typeInfo = 2, typeForecast = 3, typeHourly = 4, typeFooter = 5;

    private HashMap<Integer, View> viewCache = new HashMap<>();

    /**
     * iconResId stays -1 until an icon name has been resolved through getIdentifier.
     */
    private int tabIndex = DEFAULT_INDEX, iconResId = -1;

    public CurrentWeatherFragment(){
    }



    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_current, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Builds only titles and icons; values are filled in later by the update methods. If context
     * is null the list stays empty, and every later update skips its tile writes because of its
     * size check.
     */
    private void populateInfoItems() {
        if (context == null) {
            return;
        }

        if (infoItems == null) {
            infoItems = new ArrayList<>();
        }

        // Clearing before adding keeps exactly six tiles even if this runs again, so the fixed
        // positions stay valid.
        infoItems.clear();

        InfoItem humidityItem = new InfoItem();
        humidityItem.title = WeatherUtils.formatText(context.getString(R.string.humidity));
        humidityItem.iconRes = R.drawable.ic_humidity;
        infoItems.add(humidityItem);

        InfoItem precipitationItem = new InfoItem();
        precipitationItem.title = WeatherUtils.formatText(context.getString(R.string.precipitation));
        precipitationItem.iconRes = R.drawable.ic_precipitation;
        infoItems.add(precipitationItem);

        InfoItem visibilityItem = new InfoItem();
        visibilityItem.title = WeatherUtils.formatText(context.getString(R.string.visibility));
        visibilityItem.iconRes = R.drawable.ic_visibility;
        infoItems.add(visibilityItem);

        InfoItem dewpointItem = new InfoItem();
        dewpointItem.title = WeatherUtils.formatText(context.getString(R.string.dewpoint));
        dewpointItem.iconRes = R.drawable.ic_dewpoint;
        infoItems.add(dewpointItem);

        InfoItem pressureItem = new InfoItem();
        pressureItem.title = WeatherUtils.formatText(context.getString(R.string.pressure));
        pressureItem.iconRes = R.drawable.ic_temper;
        infoItems.add(pressureItem);

        InfoItem sunItem = new InfoItem();
        sunItem.title = WeatherUtils.formatText(context.getString(R.string.sun));
        sunItem.iconRes = R.drawable.ic_sun2;
        infoItems.add(sunItem);
    }

    private void bindViews(View view) {
        weatherIcon = (ImageView) view.findViewById(R.id.header_icon_weather);

        dateText = (TextView) view.findViewById(R.id.header_text_date);
        tempUpText = (TextView) view.findViewById(R.id.header_text_temp_up);
        tempDownText = (TextView) view.findViewById(R.id.header_text_temp_down);
        temperatureText = (TextView) view.findViewById(R.id.header_temperature);
        statusText = (TextView) view.findViewById(R.id.header_text_status);
        locationNameText = (TextView) view.findViewById(R.id.header_text_name_location);
        locationNameText.setSelected(true);

        infoRecyclerView = (RecyclerView) view.findViewById(R.id.rv_info);
        // With three columns, the six tiles lay out as two rows of three.
        GridLayoutManager glm = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        infoRecyclerView.setLayoutManager(glm);

        // Must run before the adapter is built, so the adapter starts with the filled list.
        populateInfoItems();

        adapter = new InfoAdapter(context, infoItems);
        infoRecyclerView.setAdapter(adapter);

        // loadAdBanner looks the ad container up through getView(), which is already set when
        // onViewCreated runs.
        loadAdBanner();
    }

    public void loadAdBanner() {
        View adParent = getView().findViewById(R.id.admob_banner_v8);

        BannerAdBuilder.with(context, (ViewGroup) adParent)
                .adUnitId(getString(R.string.smart_banner_ad_id))
                .adSize(AdSize.SMART_BANNER)
                .load();
    }

    /**
     * Joins hour and minute with a colon, e.g. sunrise_hour "6" and sunrise_minute "05" give
     * "6:05", and passes the result through formatTime12h when 24-hour display is off. A missing
     * key concatenates as the text "null". The pair is shown in tile 5 as "sunrise/sunset".
     */
    public void updateSunTimes(HashMap<String, String> sunTimes) {
        String sunriseTime = sunTimes.get("sunrise_hour") + ":" + sunTimes.get("sunrise_minute");
        sunrise = (WeatherUtils.AppSettings.is24Hour ? sunriseTime : WeatherUtils.formatTime12h(sunriseTime));

        String sunsetTime = sunTimes.get("sunset_hour") + ":" + sunTimes.get("sunset_minute");
        sunset = (WeatherUtils.AppSettings.is24Hour ? sunsetTime : WeatherUtils.formatTime12h(sunsetTime));

        if (infoItems.size() > 0) {
            infoItems.get(5).value = sunrise + "/" + sunset;
            adapter.notifyItemChanged(5);
        }
    }

    /**
     * Chooses a map key and a suffix by unit setting. For example, with isImperial and
     * precip_today_in "0.12", precipitation becomes "0.12 in"; otherwise precip_today_metric is
     * used with " mm". The header text, saved temperatures and icon are updated only when the tile
     * list is non-empty.
     */
    public void updateCurrentConditions(HashMap<String, String> conditions) {
        String humid = conditions.get("relative_humidity");
        setInfoItemValue(R.string.humidity, humid);

        String precipitation = WeatherUtils.AppSettings.isImperial ? conditions.get("precip_today_in") + " in" :
                conditions.get("precip_today_metric") + " mm";
        setInfoItemValue(R.string.precipitation, precipitation);

        // Dewpoint follows isCelsius, while precipitation, pressure and visibility follow
        // isImperial, so the temperature unit and the distance unit are chosen separately.
        String dew = (WeatherUtils.AppSettings.isCelsius ? conditions.get("dewpoint_c") : conditions.get("dewpoint_f")) + "\u00B0";
        setInfoItemValue(R.string.dewpoint, dew);

        String pressure = WeatherUtils.AppSettings.isImperial ? conditions.get("pressure_in") + " in" : conditions.get("pressure_mb") + " mbar";
        setInfoItemValue(R.string.pressure, pressure);

        String visible = WeatherUtils.AppSettings.isImperial ? conditions.get("visibility_mi") + " mi" : conditions.get("visibility_km") + " km";
        setInfoItemValue(R.string.visibility, visible);

        if (infoItems.size() > 0) {
            // Positions match populateInfoItems, so visibility goes to index 2 and dewpoint to
            // index 3.
            infoItems.get(0).value = humid;
            infoItems.get(1).value = precipitation;
            infoItems.get(3).value = dew;
            infoItems.get(4).value = pressure;
            infoItems.get(2).value = visible;
            adapter.notifyDataSetChanged();

            String temp = WeatherUtils.AppSettings.isCelsius ? conditions.get("temp_c") : conditions.get("temp_f");
            // Stores both the Celsius and the Fahrenheit reading with the displayed one, so a
            // saved location keeps both forms.
            saveTempsToLocation(temp, conditions.get("temp_c"), conditions.get("temp_f"));

            currentTemp = temp + "\u00B0";
            weatherDescription = conditions.get("weather");
            temperatureText.setText(currentTemp);
            statusText.setText(weatherDescription);

            iconUrl = conditions.get("icon_url");

            // The cache is keyed by tab, so each tab keeps its own latest icon URL.
            IconCache.iconUrls.put(tabIndex, conditions.get("icon_url"));
            saveIconToLocation(conditions.get("icon_url"));

            AppLog.log("bgIconUrl2=" + iconUrl);

            try {
                String url = conditions.get("icon_url");
                // Takes the file name without its extension, e.g. ".../clear.gif" becomes "clear",
                // then looks up drawable "ic_clear". A null URL, or one with no ".", throws inside
                // substring and lands in the catch below. getIdentifier returns 0 when no drawable
                // has that name.
                String resName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                iconResId = context.getResources().getIdentifier("ic_" + resName, "drawable", context.getPackageName());
                weatherIcon.setImageResource(iconResId);
            }
            catch (Exception e) {
                // Errors are only printed; the temperature and status already set above stay on
                // screen.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public void setTabIndex(int idx) {
        this.tabIndex = idx;
    }

    private void setInfoItemValue(int infoKey, String value) {
        // No-op: values are written into infoItems by the caller
    }

    /**
     * Reads the saved list, changes the tabIndex entry only when that index exists, and then
     * writes the whole list back. saveLocations is called whether or not an entry was changed.
     */
    private void saveTempsToLocation(String curTemp, String curTempC, String curTempF) {
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        if (locations != null && locations.size() > tabIndex) {
            locations.get(tabIndex).setCurrentTemp(curTemp);
            locations.get(tabIndex).setTempC(curTempC);
            locations.get(tabIndex).setTempF(curTempF);
        }
        AppLog.log(TAG, "addInfoTempToItemLocation: mTabIdx=" + tabIndex + "_curTemp=" + curTemp);
        WeatherUtils.saveLocations(locations);
    }

    /**
     * Uses the same read, change-if-in-range, save-all pattern as saveTempsToLocation, but for the
     * icon URL.
     */
    private void saveIconToLocation(String iconUrl) {
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        if (locations != null && locations.size() > tabIndex) {
            locations.get(tabIndex).setIconUrl(iconUrl);
        }
        WeatherUtils.saveLocations(locations);
    }

    /**
     * High and low follow isCelsius and get a degree sign. The null checks allow a call before
     * bindViews; the values are still kept in the fields. For example, in 24-hour mode with day
     * "Monday" and time "14:30", dateText shows "Monday 14:30".
     */
    public void updateForecastRange(HashMap<String, String> forecast) {
        String high = (WeatherUtils.AppSettings.isCelsius ? forecast.get("high_celsius") : forecast.get("high_fahrenheit")) + "\u00B0";
        String low = (WeatherUtils.AppSettings.isCelsius ? forecast.get("low_celsius") : forecast.get("low_fahrenheit"))  + "\u00B0";
        highTemp = high;
        this.lowTemp = low;

        if (tempUpText != null) {
            tempUpText.setText(highTemp);
        }
        if (tempDownText != null) {
            tempDownText.setText(lowTemp);
        }

        String[] date = LocaleUtils.getDayAndTime(forecast.get("tz_long"));
        String time = (WeatherUtils.AppSettings.is24Hour ? date[1] : WeatherUtils.formatTime12h(date[1]));
        String dayOfWeek = date[0];

        // Stores the formatted local time string, not the tz_long value, into the location's time
        // zone field.
        saveTimeZoneToLocation(time);

        dateString = dayOfWeek + " " + time;
        timeZone = time;

        if (dateText != null) {
            dateText.setText(dateString);
        }
    }

    private void saveTimeZoneToLocation(String timeZone) {
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        if (locations != null && locations.size() > tabIndex) {
            locations.get(tabIndex).setTimeZone(timeZone);
        }
        WeatherUtils.saveLocations(locations);
    }

    /**
     * Does nothing until bindViews has found the header views, because the name is not kept in a
     * field.
     */
    public void setLocationName(String locationName) {
        if (locationNameText != null) {
            locationNameText.setText(locationName);
        }
    }
}
