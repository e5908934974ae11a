/*
 * Shows weather for a list of saved places on a three-page pager: current conditions at page 0,
 * forecast charts at page 1 and radar at page 2. It also sets up top buttons, banner and
 * interstitial ads, and pull-to-refresh. The place list stays empty until the first
 * updateLocation. That call puts the detected place at index 0, adds the saved places after it,
 * and restores the selected index from preferences. currentIndex picks the place on show.
 * refreshCurrentLocation asks the activity's weather service for that place and tags the request
 * with currentIndex. The parsed results come back through the on...Parsed callbacks, which drop
 * results for any other index and post the rest, through a Handler, to the page fragments held by
 * WeatherPagerAdapter. addLocation, insertLocation and removeLocations edit the list and save it
 * through saveLocationList.
 */
package com.dallavan.weatherapp.weather;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adhelper.ads.BannerAdBuilder;
import com.adhelper.ads.InterstitialAdBuilder;
import com.dallavan.weatherapp.MainActivity;
import com.dallavan.weatherapp.customviews.chart.DailyChartItem;
import com.dallavan.weatherapp.customviews.chart.HourlyChartItem;
import com.dallavan.weatherapp.location.LocationCallback;
import com.dallavan.weatherapp.location.LocationEventBus;
import com.dallavan.weatherapp.location.WeatherObserverHub;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherRequestManager;
import com.dallavan.weatherapp.services.WeatherService;
import com.dallavan.weatherapp.utils.AnimationUtils;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.IconCache;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.fragments.CurrentWeatherFragment;
import com.dallavan.weatherapp.fragments.ForecastFragment;
import com.dallavan.weatherapp.fragments.RadarFragment;
import com.dallavan.weatherapp.fragments.RadarFragment2;
import com.google.android.gms.ads.AdSize;
import com.lopa.forecast.weather2018.channel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherPageFragment extends BaseFragment implements View.OnClickListener, RadarFragment.ViewReadyListener,
        RadarFragment2.OnViewReadyListener, WeatherObserverHub.LocationErrorListener, LocationCallback, WeatherService.WeatherCallback {
    private static final String TAG = WeatherPageFragment.class.getSimpleName();

    private ViewPager viewPager;
    private WeatherPagerAdapter pagerAdapter;
    /**
     * Index into locations of the place on show. Requests are tagged with it, callbacks compare
     * their idxTab against it, and it is stored under EXTRA_CURRENT_INDEX_LOCATION.
     */
    private int currentIndex = 0;
    /**
     * Stays null until setupViews creates an ArrayList, so getLocationList's cast holds from then
     * on. refreshCurrentLocation and onRadarViewReady check for null, but most other methods
     * assume the list exists.
     */
    private List<ItemWeatherLocation> locations = null;
    /**
     * Created and shown in showLoading. updateLocation and showLocationError dismiss it.
     */
    private ProgressDialog loadingDialog = null;

    private ImageView navButton;
    private ImageView gpsButton;
    private ImageView adsGiftButton;
    private TextView titleLocation;

    private View adBannerView;
    private InterstitialAdBuilder fullAdController = null;
    private TabLayout tabLayout = null;

    /**
     * Created in onViewCreated. Until then every parse callback sees null and drops its result.
     */
    private Handler handler = null;

    private SwipeRefreshLayout swipeRefresh = null;

    /**
     * Page the pager last reported as selected: 0 current, 1 forecast, 2 radar. Page 2 turns off
     * the pull-to-refresh spinner.
     */
    private int currentTab = 0;

    /**
     * Keeps fragments and titles in two parallel lists, so position i reads the same entry from
     * both.
     */
    private class TitledFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TitledFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Appends to both lists together, which keeps their indices paired.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        return view;
    }

    /**
     * The handler is created before anything else so that weather callbacks arriving after
     * registration can post. setupAds and the banner call use getView, which is already set here.
     * setupViews calls refreshCurrentLocation, but the list is still empty at that point, so no
     * request goes out until updateLocation fills it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        setupAds();

        showLoading();

        LocationEventBus.getInstance().subscribe(this);

        setupViews();
        BannerAdBuilder.create(activity, (ViewGroup) getView().findViewById(R.id.admob_banner))
                .setAdSize(AdSize.SMART_BANNER)
                .setBannerUnitId(getString(R.string.smart_banner_ad_id)).build();
        // Registered under the class's simple name. onDestroyView unregisters with the same key.
        WeatherRequestManager.getInstance().register(this, WeatherPageFragment.class.getSimpleName());
    }

    /**
     * Adds this fragment to WeatherObserverHub so that onLocationFailed can close the dialog.
     * onDestroyView removes it.
     */
    private void showLoading() {
        WeatherObserverHub.getInstance().addListener(this);
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setTitle(R.string.loading);
        loadingDialog.show();
    }

    /**
     * Re-requests the shown place each time the fragment resumes. This does nothing while the list
     * is empty.
     */
    @Override
    public void onResume() {
        refreshCurrentLocation();
        super.onResume();
    }

    private void bindViews() {
        navButton = (ImageView) getView().findViewById(R.id.iv_nav);
        navButton.setOnClickListener(this);

        gpsButton = (ImageView) getView().findViewById(R.id.iv_gps);
        gpsButton.setOnClickListener(this);

        titleLocation = (TextView) getView().findViewById(R.id.title_location);
        titleLocation.setSelected(true);
    }

    /**
     * The adapter must be set before setupWithViewPager, because that call creates the three tabs
     * from the adapter's count, and setupTabs reads those tabs. swipeRefresh is bound first
     * because the page listener enables and disables it.
     */
    private void setupViews() {
        setupSwipeRefresh();
        bindViews();

        locations = new ArrayList<>();
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);

        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The radar page turns off pull-to-refresh. Any page change also sends a new request
            // for the current place.
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                if (position == 2) {
                    setSwipeRefreshEnabled(false);
                } else {
                    setSwipeRefreshEnabled(true);
                }

                refreshCurrentLocation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshCurrentLocation();
    }

    /**
     * Pulling down re-requests only the current place. onLoadFinished stops the spinner through
     * stopRefreshing.
     */
    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.container);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.purple);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCurrentLocation();
            }
        });
    }

    /**
     * setRefreshEnabled is an empty hook, so only the SwipeRefreshLayout itself changes.
     */
    private void setSwipeRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
        setRefreshEnabled(enabled);
    }

    /**
     * After the first check clears any running spinner, the radar page forces it off a second
     * time.
     */
    public void stopRefreshing() {
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

        if (currentTab == 2) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows the spinner unless the radar page is selected. Does nothing before setupSwipeRefresh
     * has run.
     */
    public void startRefreshing() {
        if (swipeRefresh != null) {
            if (currentTab != 2) {
                swipeRefresh.setRefreshing(true);
            }
        }
    }

    /**
     * The spinner starts even when there is no current place, and in that case it is left running.
     * The request carries currentIndex, so its results are accepted only while that place is still
     * selected. Any exception, including a ClassCastException when the activity is not a
     * MainActivity, is printed and swallowed.
     */
    private void refreshWeather() {
        startRefreshing();
        ItemWeatherLocation item = currentLocation();
        if (item != null) {
            try {
                ((MainActivity) activity).getWeatherService().requestWeather(item, currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null, instead of throwing, when locations is null or currentIndex is out of range.
     * Both exceptions are caught and printed.
     */
    private ItemWeatherLocation currentLocation() {
        ItemWeatherLocation item = null;
        try {
            item = locations.get(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The adapter uses the activity's support fragment manager.
     */
    private void setupPager(ViewPager pager) {
        pagerAdapter = new WeatherPagerAdapter(activity.getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Returns null before the page has been instantiated and after the adapter has destroyed it.
     * Callers check for null.
     */
    public Fragment getFragment(int i) {
        if (pagerAdapter == null) {
            return null;
        } else {
            return pagerAdapter.getFragmentAt(i);
        }
    }

    /**
     * Expects exactly three tabs from setupWithViewPager. With fewer, getTabAt returns null and
     * setCustomView throws.
     */
    private void setupTabs() {
        TextView tab1 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        tab1.setText(getString(R.string.current));

        tabLayout.getTabAt(0).setCustomView(tab1);

        TextView tab2 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        tab2.setText(getString(R.string.forecast));

        tabLayout.getTabAt(1).setCustomView(tab2);

        TextView tab3 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        tab3.setText(getString(R.string.radar));
        tabLayout.getTabAt(2).setCustomView(tab3);
    }

    /**
     * Maps the icon string to a background drawable through WeatherUtils and sets it on both the
     * main and the navigation background images. It then records the icon in IconCache under
     * currentIndex. A null or empty icon leaves the backgrounds and the cache unchanged.
     */
    private void applyBackground(String icon) {
        AppLog.log(TAG, "setBackgroundWeather=" + icon);
        if (icon != null && !icon.isEmpty()) {
            int backgroundResId = WeatherUtils.getBackgroundResId(WeatherUtils.getIconName(icon));
            WeatherUtils.setBackgroundImage(((MainActivity) activity).getWeatherBackgroundImage(), backgroundResId);
            WeatherUtils.setBackgroundImage(((MainActivity) activity).getNavBackgroundImage(), backgroundResId);
            IconCache.iconUrls.put(currentIndex, icon);
        }
    }

    /**
     * Starts at index 1 because slot 0 holds the detected place, which updateLocation has just put
     * in the list. Example: saved [old fix, B, C] with new fix X gives [X, B, C].
     */
    private void loadSavedLocations() {
        ItemWeatherLocation[] array = loadLocationArray();
        if (array != null && array.length > 0) {
            for (int i = 1; i < array.length; i++) {
                locations.add(array[i]);
            }
        }
    }

    /**
     * Each request is tagged with its list index i, so the callbacks draw only the result whose i
     * equals currentIndex. A failure for one place is printed and the loop continues.
     */
    public void refreshAllLocations() {
        startRefreshing();
        for (int i = 0; i < locations.size(); i++) {
            try {
                ItemWeatherLocation item = locations.get(i);
                ((MainActivity) activity).getWeatherService().requestWeather(item, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the place and overwrites the single preference string with only this place, in the
     * form name_lat_lon#. Example: Home at 10.5, 20.25 gives "Home_10.5_20.25#".
     */
    private void saveLocation(ItemWeatherLocation location) {
        AppLog.log(TAG, "addItemWeatherLocation: " + location);
        if (location != null) {
            locations.add(location);
            String data = location.getName() + "_" + location.getLatitude() + "_" + location.getLongitude() + "#";
            AppPrefs.getInstance().putString("EXTRA_WEATHER_LOCATION", data);
        }
    }

    /**
     * Moves the pager back to the current-conditions page and selects place number position.
     * Nothing happens when the current place is null. If the pager or selection throws, index 0 is
     * stored.
     */
    public void scrollToPosition(int position) {
        AppLog.log(TAG, "scrollPagerToPostionClicked: " + position);
        ItemWeatherLocation location = currentLocation();
        AppLog.log(TAG, "the new location: " + location);
        if (location != null) {
            try {
                viewPager.setCurrentItem(0);
                selectTab(position);
            } catch (Exception e) {
                e.printStackTrace();
                saveCurrentIndex(0);
            }
        }
    }

    private void saveCurrentIndex(int currentIndex) {
        AppPrefs.getInstance().putInt("EXTRA_CURRENT_INDEX_LOCATION", currentIndex);
    }

    /**
     * Sends a request only when the index lies inside the list. Example: with 3 places, index 3 is
     * skipped and index 2 is requested.
     */
    public void refreshCurrentLocation() {
        AppLog.log(TAG, "refreshDataAtLocation mListLocations:" + locations + (locations != null ? "_" + locations.size() : "") + "_idx=" + currentIndex);

        if (locations != null && locations.size() > 0 && currentIndex >= 0 && currentIndex < locations.size()) {
            AppLog.log(TAG, "refreshDataAtLocation mTab=" + currentIndex + "_item: " + currentLocation());
            refreshWeather();
        }
    }


    /**
     * Coordinates are compared with exact double equality. A place whose latitude or longitude was
     * just changed, as slot 0 is in updateLocation, therefore gets nothing carried over. Every
     * saved entry is checked against every list item, and each match copies its values.
     */
    private void saveLocationList(List<ItemWeatherLocation> array) {
        // The pages write a place's temperature, time and icon into the saved copy only; they are
        // carried over to the same place here so that saving the list again keeps them.
        for (ItemWeatherLocation saved : WeatherUtils.getLocations()) {
            for (ItemWeatherLocation item : array) {
                if (item.getLatitude() == saved.getLatitude() && item.getLongitude() == saved.getLongitude()) {
                    item.setCurrentTemp(saved.getCurrentTemp());
                    item.setTempC(saved.getTempC());
                    item.setTempF(saved.getTempF());
                    item.setIconUrl(saved.getIconUrl());
                    item.setTimeZone(saved.getTimeZone());
                }
            }
        }
        WeatherUtils.saveLocations(array);
    }

    /**
     * Copies the stored list into an array of the same length, which is empty when nothing is
     * stored.
     */
    private ItemWeatherLocation[] loadLocationArray() {
        List<ItemWeatherLocation> listLoc = WeatherUtils.getLocations();
        ItemWeatherLocation[] array = listLoc.toArray(new ItemWeatherLocation[listLoc.size()]);
        return array;
    }

    /**
     * Appends at the end and saves the whole list. currentIndex is left as it is, so the place on
     * show does not change.
     */
    @Override
    public void addLocation(ItemWeatherLocation item) {
        AppLog.log(TAG, "add location new=" + item);
        locations.add(item);
        notifyDataChanged();
        saveLocationList(locations);
    }

    @Override
    public void insertLocation(int index, ItemWeatherLocation item) {
        AppLog.log(TAG, "insert location " + index + "=" + item);
        locations.add(index, item);
        notifyDataChanged();
        saveLocationList(locations);
    }

    public void onLocationsChanged() {
    }

    private void notifyDataChanged() {
    }

    /**
     * cur is read only for the log. The list is rebuilt without the indices in locs. The cache
     * file for every index from 1 up is deleted whether or not that place was removed, because
     * those files are named by index. Example: [A,B,C,D] with locs {2} becomes [A,B,D], and the
     * files for tabs 1 to 3 are deleted. The selection then returns to place 0.
     */
    @Override
    public void removeLocations(int... locs) {
        int cur = AppPrefs.getInstance().getInt("EXTRA_CURRENT_INDEX_LOCATION", -1);
        AppLog.log(TAG, "onDelLocationDone: cur=" + cur);

        List<ItemWeatherLocation> listTmp = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            if (WeatherUtils.containsIndex(locs, i)) {
                AppLog.log("xoa phan tu: " + i);
            } else {
                listTmp.add(locations.get(i));
            }

            if (i != 0) {
                File file = new File(activity.getCacheDir(), String.format("LoadWeatherInfoAsync_tab_%d.json", i));
                file.delete();
            }
        }

        locations.clear();
        locations.addAll(listTmp);

        saveLocationList(locations);
        selectTab(0);
        notifyDataChanged();
    }

    /**
     * Sets the index before refreshCurrentLocation, because that method reads it. The index is
     * then saved, and the current and forecast pages are told the new index if they are alive.
     */
    private void selectTab(int i) {
        currentIndex = i;
        refreshCurrentLocation();
        saveCurrentIndex(currentIndex);

        CurrentWeatherFragment curFrag = (CurrentWeatherFragment) getFragment(0);
        if (curFrag != null) {
            curFrag.setTabIndex(i);
        }

        ForecastFragment forecastFrag = (ForecastFragment) getFragment(1);
        if (forecastFrag != null) {
            forecastFrag.setIconIndex(i);
        }
    }

    /**
     * Closes the loading dialog and shows a long toast saying the location could not be found.
     */
    private void showLocationError() {
        AppLog.log(TAG, "progress: " + loadingDialog.isShowing());
        dismissLoading();
        Toast.makeText(activity, activity.getString(R.string.cannot_get_your_current_location), Toast.LENGTH_LONG).show();
    }

    /**
     * Checks the bounds instead of catching an exception, and returns null when currentIndex is
     * outside the list.
     */
    public ItemWeatherLocation getSelectedLocation() {
        return currentIndex >= 0 && currentIndex < locations.size() ? locations.get(currentIndex) : null;
    }

    /**
     * Returns the fragment's own list, not a copy, so a caller's changes alter the shown places.
     */
    public ArrayList<ItemWeatherLocation> getLocationList() {
        return (ArrayList<ItemWeatherLocation>) locations;
    }

    public void setTitle(String s) {
        titleLocation.setText(s);
    }

    /**
     * The first call, with an empty list, builds it: newLoc at 0, the saved places after it, and
     * the stored index restored. If that index is past the end, refreshCurrentLocation's range
     * check skips the request. Later calls overwrite the name and coordinates of slot 0 only while
     * slot 0 is selected. A default place's name is never written to preferences.
     */
    @Override
    public void updateLocation(ItemWeatherLocation newLoc) {
        AppLog.log(TAG, "displayWeatherInfo123: " + newLoc);
        dismissLoading();

        if (!newLoc.isDefault) {
            AppPrefs.getInstance().putString("EXTRA_NAME_CURRENT_LOCATION", newLoc.getName());
        }

        if (locations.size() > 0) {
            AppLog.log(TAG + "1223", "555555555");
            if (currentIndex == 0) {
                ItemWeatherLocation item = locations.get(currentIndex);
                item.setName(newLoc.getName());
                item.setLatitude(newLoc.getLatitude());
                item.setLongitude(newLoc.getLongitude());
                if (!newLoc.isDefault) {
                    onLocationsChanged();
                }
            }
        } else {
            AppLog.log(TAG, "once load the first location!");
            locations.clear();
            locations.add(newLoc);
            loadSavedLocations();
            currentIndex = loadCurrentIndex();
            saveCurrentIndex(currentIndex);
        }
        saveLocationList(locations);
        refreshCurrentLocation();
    }

    /**
     * Defaults to 0 when no index is stored.
     */
    private int loadCurrentIndex() {
        return AppPrefs.getInstance().getInt("EXTRA_CURRENT_INDEX_LOCATION", 0);
    }

    /**
     * Does nothing when the dialog is absent or already closed, so it can be called more than
     * once.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Undoes what onViewCreated and showLoading registered, using the same key string. Passing -1
     * clears the weather background.
     */
    @Override
    public void onDestroyView() {
        WeatherRequestManager.getInstance().unregister(WeatherPageFragment.class.getSimpleName());
        LocationEventBus.getInstance().unsubscribe(this);
        WeatherObserverHub.getInstance().removeListener(this);
        dismissLoading();
        viewPager.clearOnPageChangeListeners();
        WeatherUtils.setBackgroundImage(((MainActivity) activity).getWeatherBackgroundImage(), -1);
        super.onDestroyView();
    }

    @Override
    public void onLocationFailed() {
        showLocationError();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Each button plays its animation and runs its action only after the animation ends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav:
                onNavClicked();
                break;

            case R.id.iv_gps:
                onGpsClicked();
                break;

            case R.id.iv_ads_gift:
                onAdsGiftClicked();
                break;
        }
    }

    private void onAdsGiftClicked() {
        AnimationUtils.startAnimation(activity, adsGiftButton, R.anim.scale_up, new AnimationUtils.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                showInterstitialAd();
            }
        });
    }

    private void onGpsClicked() {
        AnimationUtils.startAnimation(activity, gpsButton, R.anim.scale_up, new AnimationUtils.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                ((MainActivity) activity).refreshLocation();
            }
        });
    }

    private void onNavClicked() {
        AnimationUtils.startAnimation(activity, navButton, R.anim.rotate_around_center_point, new AnimationUtils.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                ((MainActivity) activity).openDrawer();
            }
        });
    }

    // Shows the preloaded interstitial ad
    private void showInterstitialAd() {
        if (fullAdController != null) {
            fullAdController.showAd();
        }
    }

    /**
     * Runs before setupViews and needs getView, so it may be called only from onViewCreated or
     * later. The interstitial starts loading here.
     */
    private void setupAds() {
        adBannerView = getView().findViewById(R.id.admob_banner_v8);
        BannerAdBuilder.create(activity, (ViewGroup) adBannerView).setBannerUnitId(getString(R.string.smart_banner_ad_id)).setAdSize(AdSize.SMART_BANNER).build();

        // The ad loads now and reloads itself but is never shown on load. It is shown only from
        // showInterstitialAd.
        fullAdController = InterstitialAdBuilder.with(getContext()).setAutoReload(true).setAdUnitId(getString(R.string.full_admob))
                .setShowOnLoad(false);
        fullAdController.loadAd();
    }

    /**
     * Keeps live page fragments in a map keyed by position string, so getFragmentAt can reach
     * them. FragmentStatePagerAdapter creates and destroys off-screen pages, so entries come and
     * go.
     */
    private class WeatherPagerAdapter extends FragmentStatePagerAdapter {
        private Map<String, Fragment> fragments = new HashMap<>();

        public WeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppLog.log(TAG, "instantiateItem at " + position);
            // Pages restored from saved state come back here without getItem, so they are kept too.
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            fragments.put("" + position, frag);
            return frag;
        }

        /**
         * Removing the entry makes getFragment return null for a page that is not alive.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            AppLog.log(TAG, "destroy at " + position);
            super.destroyItem(container, position, object);
            fragments.remove("" + position);
        }

        /**
         * Position 2 gets the radar page with this fragment as its listener, 1 gets forecast, and
         * any other position gets current conditions.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment frag;
            if (position == 2) {
                frag = new RadarFragment().setListener(WeatherPageFragment.this);
            } else if (position == 1) {
                frag = new ForecastFragment();
            } else {
                frag = new CurrentWeatherFragment();
            }
            AppLog.log(TAG, "getItemgetItem " + position);
            fragments.put("" + position, frag);
            return frag;
        }

        /**
         * The fixed count of 3 is what setupTabs and the position checks elsewhere rely on.
         */
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Casts the entry to the type that getItem creates for that position. Returns null when no
         * page is stored there.
         */
        public BaseFragment getFragmentAt(int i) {
            return i == 2 ? (RadarFragment) fragments.get("" + i) :
                    i == 1 ? (ForecastFragment) fragments.get("" + i) :
                            (CurrentWeatherFragment) fragments.get("" + i);
        }
    }


    public void setRefreshEnabled(boolean enabled) {
    }

    /**
     * Does nothing for a null or empty icon. Otherwise it runs WeatherUtils' zoom animation on the
     * main background.
     */
    private void pulseBackground(String icon) {
        if (icon != null && !icon.isEmpty()) {
            WeatherUtils.animateZoom(((MainActivity) activity).getWeatherBackgroundImage(), 2.0f, 1, 0.5f, 1500);
        }
    }

    /**
     * The index is checked on the calling thread, and the chart is built later inside the posted
     * Runnable. If the selection changes in between, the chart can show the earlier place.
     */
    @Override
    public void onForecastParsed(final List<HashMap<String, String>> maps, int idxTab) {
        AppLog.log(TAG, "onForecastJsonParserDone: tabIdx=" + idxTab + "_maps=" + maps);
        if (handler != null && idxTab == currentIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    buildDailyChart(maps);
                }
            });
        }
    }

    @Override
    public void onHourlyParsed(final List<HashMap<String, String>> maps, int idxTab) {
        AppLog.log(TAG, "onHourlyForecastJsonParserDone: tabIdx=" + idxTab + "_maps=" + maps);
        if (handler != null && idxTab == currentIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    buildHourlyChart(maps);
                }
            });
        }
    }

    /**
     * A result passes only if it is non-empty and tagged with the shown index. The page then gets
     * the tab index and conditions, and its "icon_url" sets the backgrounds.
     */
    @Override
    public void onCurrentParsed(final HashMap<String, String> hashMap, int idxTab) {
        if (handler != null) {
            // Empty or null maps and other places' results are dropped without touching the page.
            if (hashMap != null && hashMap.size() > 0 && idxTab == currentIndex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CurrentWeatherFragment curFrag = (CurrentWeatherFragment) getFragment(0);
                        if (curFrag != null) {
                            curFrag.setTabIndex(idxTab);
                            curFrag.updateCurrentConditions(hashMap);
                            final String curIcon = hashMap.get("icon_url");
                            applyBackground(curIcon);
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards sunrise and sunset data for the shown place to the current-conditions page, if that
     * page is alive.
     */
    @Override
    public void onSunParsed(final HashMap<String, String> map, int idxTab) {
        if (handler != null && idxTab == currentIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CurrentWeatherFragment curFrag = (CurrentWeatherFragment) getFragment(0);
                    if (curFrag != null) {
                        curFrag.updateSunTimes(map);
                    }
                }
            });
        }
    }

    /**
     * Like onCurrentParsed, but only for the forecast range on the current-conditions page. Null
     * maps are not filtered here.
     */
    @Override
    public void onRangeParsed(final HashMap<String, String> map, int idxTab) {
        if (handler != null && idxTab == currentIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CurrentWeatherFragment curFrag = (CurrentWeatherFragment) getFragment(0);
                    if (curFrag != null) {
                        curFrag.setTabIndex(idxTab);
                        curFrag.updateForecastRange(map);
                    }
                }
            });
        }
    }

    /**
     * Ignores idxTab. Any finished load stops the spinner and renames the title and page after the
     * place now selected.
     */
    @Override
    public void onLoadFinished(int idxTab) {
        stopRefreshing();
        ItemWeatherLocation item = currentLocation();

        CurrentWeatherFragment frag = (CurrentWeatherFragment) getFragment(0);
        if (frag != null && item != null) {
            String name = item.getName();
            frag.setLocationName(name);
            setTitle(name);
        }
    }

    /**
     * Builds one chart point per hour, numbered by list position. Example: hour "7" and min "05"
     * give "7:05", which formatTime12h turns into 12-hour form when is24Hour is off. The
     * temperature comes from temp_metric or temp_english, depending on isCelsius.
     */
    private void buildHourlyChart(final List<HashMap<String, String>> maps) {
        final ArrayList<HourlyChartItem> items = new ArrayList<>();

        for (int i = 0; i < maps.size(); i++) {
            HashMap<String, String> map = maps.get(i);
            final String time = map.get("hour") + ":" + map.get("min");
            String temp = WeatherUtils.AppSettings.isCelsius ? map.get("temp_metric") : map.get("temp_english");

            int intTemp = WeatherUtils.parseTemperature(temp);
            // -999 marks a value that could not be parsed
            if (intTemp == -999) {
                intTemp = 0;
            }
            String timeHourFormat = time;
            if (!WeatherUtils.AppSettings.is24Hour) {
                timeHourFormat = WeatherUtils.formatTime12h(time);
            }
            final HourlyChartItem hourlyItem = new HourlyChartItem(i, intTemp, timeHourFormat, map.get("icon_url"));
            items.add(hourlyItem);
        }

        ForecastFragment frag = (ForecastFragment) getFragment(1);
        if (frag != null) {
            frag.setIconIndex(currentIndex);
            frag.updateHourlyChart(items, maps);
        }
    }

    @Override
    public void onViewReady(View view) {

    }

    /**
     * When one bound cannot be parsed, it copies the other bound. When neither parses, both become
     * 0. Example: if high parses to 25 and low to -999, the day is drawn with low and high both
     * 25. High and low come from the Celsius or Fahrenheit keys, depending on isCelsius.
     */
    private void buildDailyChart(final List<HashMap<String, String>> maps) {
        final ArrayList<DailyChartItem> items = new ArrayList<>();

        for (int i = 0; i < maps.size(); i++) {
            HashMap<String, String> map = maps.get(i);
            String strHigh = WeatherUtils.AppSettings.isCelsius ? map.get("high_celsius") : map.get("high_fahrenheit");
            String strLow = WeatherUtils.AppSettings.isCelsius ? map.get("low_celsius") : map.get("low_fahrenheit");

            int high = WeatherUtils.parseTemperature(strHigh);
            int low = WeatherUtils.parseTemperature(strLow);
            if (low == -999) {
                if (high == -999) {
                    high = 0;
                    low = 0;
                } else {
                    low = high;
                }
            } else {
                if (high == -999) {
                    high = low;
                }
            }

            final DailyChartItem item = new DailyChartItem(i, low, high, map.get("weekday_short"), map
                    .get("icon_url"));
            items.add(item);
        }

        final ForecastFragment frag = (ForecastFragment) getFragment(1);
        if (frag != null) {
            frag.setIconIndex(currentIndex);
            frag.updateDailyChart(items, maps);
        }
    }

    /**
     * Draws the radar for the current place on the radar page. Nothing happens while the list is
     * empty, the index is out of range or the page is not alive.
     */
    @Override
    public void onRadarViewReady(final View view) {
        AppLog.log(TAG, "22 onThreeRadarFragLoaded: mListLocations:" + locations + (locations != null ? "_" + locations
                .size() : ""));
        if (locations != null && locations.size() > 0) {
            final ItemWeatherLocation item = currentLocation();
            AppLog.log(TAG, "22 onThreeRadarFragLoaded: " + item);
            if (item != null) {
                final RadarFragment radarFrag = (RadarFragment) getFragment(2);
                if (radarFrag != null) {
                    radarFrag.showLocationRadar(view, item);
                }
            }
        }
    }
}
