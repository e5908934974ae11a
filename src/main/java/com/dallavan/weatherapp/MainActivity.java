/*
 * Runs the main screen: a drawer layout whose content area holds a WeatherPageFragment and whose
 * side panel holds option toggles, two switches and six menu entries. onCreate looks up views,
 * loads saved options from AppPrefs into the widgets and into WeatherUtils, then starts and binds
 * WeatherService. The connection callback stores the service in weatherService, which is null
 * until binding completes and again after disconnection. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, refreshes weather when the network comes back. Option
 * changes are written to AppPrefs under string keys and mirrored through WeatherUtils.setOption
 * before the fragment refreshes.
 */
package com.dallavan.weatherapp;

import a.a.a.d;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.b.a.b;
import com.b.a.e;
import com.dallavan.weatherapp.activities.WEditLocationActivity;
import com.dallavan.weatherapp.weather.WeatherPageFragment;
import com.dallavan.weatherapp.weather.ForecastDetailFragment;
import com.dallavan.weatherapp.utils.AnimationUtils;
import com.dallavan.weatherapp.utils.AnimationUtils.AnimationListener;
import com.dallavan.weatherapp.utils.DeviceInfo;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.AdsUtils;
import com.dallavan.weatherapp.utils.NotificationUtils;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.radar.RadarActivity;
import com.dallavan.weatherapp.services.WeatherService;
import com.lopa.forecast.weather2018.channel.R;

/**
 * Registered by initNavigation as the click listener for the six menu entries, which onClick
 * dispatches by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout drawerLayout;
    private WeatherPageFragment weatherPageFragment;
    private ImageView weatherBackgroundImage;
    private ImageView blurredBackgroundImage;
    private ImageView navBackgroundImage;

    /**
     * Read by refreshWeather, the notification switch and getWeatherService; the notification
     * switch checks it for null and refreshWeather catches the exception instead.
     */
    private WeatherService weatherService = null;
    /**
     * Built once in initAds and reused by every option toggle listener; the lock-screen switch
     * builds its own separate instance instead of using this one.
     */
    private b interstitialAd = null;

    /**
     * Casts the binder to WeatherService.LocalBinder to reach the service object directly, then
     * asks it for an update of index 0 so the first screen gets data as soon as binding finishes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            weatherService = ((WeatherService.LocalBinder) iBinder).getService();
            weatherService.updateWeather(0);
            AppLog.log(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppLog.log(TAG, "onServiceDisconnected");
            weatherService = null;
        }
    };

    /**
     * Connectivity broadcasts arrive both when a network is gained and when it is lost, so the
     * receiver checks the current state rather than reading the intent. On reconnect it calls
     * refreshWeather, which also copes with the service not being bound yet.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log(TAG, "onReceive NetworkChangeReceiver");
            boolean isConnected = WeatherUtils.isNetworkConnected(context);
            if (isConnected) {
                Toast.makeText(context, getString(R.string.network_connected), Toast.LENGTH_SHORT).show();
                refreshWeather();
            } else {
                Toast.makeText(context, getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Static so it can take any activity; onCreate passes a listener whose callback finishes
     * MainActivity.
     */
    public static void showPromoDialog(Activity activity, d listener) {
        a.a.a.a_2.a((Context) activity)
                .b(0)
                .a(1)
                .c(99).c(false)
                .a(listener)
                .b();
    }

    @Override
    protected void onDestroy() {
        // Set to true here and to false in onCreate, so the stored flag is false only while an
        // instance of this activity exists.
        AppPrefs.getInstance().putBoolean("EXTRA_APP_KILLED", true);
        unbindService(serviceConnection);
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every init helper below calls findViewById on this layout.
        setContentView(R.layout.activity_main);
        initNavBackground();
        registerNetworkReceiver();
        e.a(getApplicationContext());
        // Cleared on each creation, pairing with the true written in onDestroy.
        AppPrefs.getInstance().putBoolean("EXTRA_APP_KILLED", false);
        applyStatusBarPadding();
        // Opens network settings or location settings when either is off; it does not stop the
        // rest of onCreate.
        checkPermissions();
        DeviceInfo.init(getApplicationContext());
        // initViews creates weatherPageFragment before initNavigation attaches listeners that use
        // it. It also runs before initAds, so interstitialAd is only used from user-driven
        // callbacks after both have run.
        initViews();
        initAds();
        // Runs after initViews, so weatherPageFragment exists by the time any service-driven
        // callback or switch listener uses it.
        startAndBindWeatherService();

        // The listener callback finishes the activity, so whatever that callback signals ends the
        // app screen.
        showPromoDialog(this, new d() {
            @Override
            public void a(int i) {
                finish();
            }
        });
        WeatherUtils.initialize(getApplicationContext());
    }

    /**
     * The same intent both starts and binds the service; because it is also started, unbinding in
     * onDestroy alone does not stop it, and BIND_AUTO_CREATE creates it if it is not yet running.
     */
    private void startAndBindWeatherService() {
        Intent serviceIntent = new Intent(this, WeatherService.class);
        serviceIntent.setAction("UNKNOWN");
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initNavBackground() {
        navBackgroundImage = (ImageView) findViewById(R.id.iv_background_nav);
        // Loaded before the rest of setup so the drawer background is set early.
        WeatherUtils.loadImage(navBackgroundImage, R.drawable.dt_overcast_day_bg);
    }

    public ImageView getNavBackgroundImage() {
        return navBackgroundImage;
    }

    private void registerNetworkReceiver() {
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkChangeReceiver);
    }

    private void applyStatusBarPadding() {
        // From KitKat on, the translucent status bar lets content draw under it, so the weather
        // content and the navigation panel both get 24 dp of top padding to stay clear of it;
        // older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout parentWeather = (LinearLayout) findViewById(R.id.parent_content_weather);
            int padding = WeatherUtils.dpToPx(this, 24);
            parentWeather.setPadding(0, padding, 0, 0);

            LinearLayout parentNav = (LinearLayout) findViewById(R.id.parent_navigationbar);
            parentNav.setPadding(0, padding, 0, 0);
        }
    }

    private void initAds() {
        // The built object is stored for the toggle listeners, and a() is called on it right away,
        // once per activity creation.
        interstitialAd = b.a(getApplicationContext())
                .a(true)
                .a(getString(R.string.full_admob))
                .b(false);
        interstitialAd.a();
    }

    private void initViews() {
        weatherBackgroundImage = (ImageView) findViewById(R.id.img_bg_weather);

        blurredBackgroundImage = (ImageView) findViewById(R.id.iv_background_blurred);
        // Transparent background at half alpha so the weather image behind it shows through.
        blurredBackgroundImage.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparent));
        blurredBackgroundImage.setAlpha(0.5F);
        AppLog.log(TAG, "abc=");
        weatherPageFragment = new WeatherPageFragment();
        // The fragment is created and placed before the drawer is looked up, because
        // initNavigation attaches listeners that use it.
        WeatherUtils.replaceFragment(this, weatherPageFragment);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        initNavigation();
    }

    private void initNavigation() {
        ViewGroup navigationView = (ViewGroup) findViewById(R.id.navigation_view);
        navigationView.findViewById(R.id.nav_home).setOnClickListener(this);
        navigationView.findViewById(R.id.nav_location).setOnClickListener(this);
        navigationView.findViewById(R.id.nav_radar).setOnClickListener(this);
        initLockScreenSwitch(navigationView);
        initNotificationSwitch(navigationView);
        initOptionToggles(navigationView);
        navigationView.findViewById(R.id.nav_rate).setOnClickListener(this);
        navigationView.findViewById(R.id.nav_more_apps).setOnClickListener(this);
        navigationView.findViewById(R.id.nav_share).setOnClickListener(this);
    }

    /**
     * The two arrays are parallel: index i pairs a toggle with its preference key, for example
     * toggles[1], the distance toggle, with "EXTRA_OPTION_DISTANCE", so their order must match.
     */
    private void initOptionToggles(ViewGroup navigationView) {
        ToggleButton toggleTemp = (ToggleButton) navigationView.findViewById(R.id.toggle_temperature);
        ToggleButton toggleDistance = (ToggleButton) navigationView.findViewById(R.id.toggle_distance);
        ToggleButton toggleTimeFormat = (ToggleButton) navigationView.findViewById(R.id.toggle_time);

        ToggleButton[] toggles = {toggleTemp, toggleDistance, toggleTimeFormat};
        String[] toggleKeys = {"EXTRA_OPTION_TEMPERATURE", "EXTRA_OPTION_DISTANCE", "EXTRA_OPTION_TIME_FORMAT"};
        for (int i = 0; i < toggles.length; i++) {
            bindOptionToggle(toggles[i], toggleKeys[i]);
        }
    }

    /**
     * A missing key defaults to true, so on first run all three toggles show unchecked. The saved
     * value is applied with setChecked before the listener is attached, so loading does not
     * trigger a save, a refresh or the interstitialAd call. Later, checking a toggle gives
     * isChecked true, which is stored and mirrored as false before every location is refreshed.
     */
    private void bindOptionToggle(ToggleButton toggle, final String optionKey) {
        boolean option = AppPrefs.getInstance().getBoolean(optionKey, true);
        WeatherUtils.setOption(optionKey, option);
        // The stored option is the inverse of the toggle's checked state
        toggle.setChecked(!option);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(TAG, "6 onCheckedChanged=" + !isChecked);
                AppPrefs.getInstance().putBoolean(optionKey, !isChecked);
                WeatherUtils.setOption(optionKey, !isChecked);
                weatherPageFragment.refreshAllLocations();
                interstitialAd.b();
            }
        });
    }

    /**
     * When the user has never chosen, the switch starts from whether the system currently allows
     * notifications for the app.
     */
    private void initNotificationSwitch(ViewGroup navigationView) {
        final Switch checkNotification = (Switch) navigationView.findViewById(R.id.switch_notification);
        final boolean isNotificationSetting = AppPrefs.getInstance().getBoolean("EXTRA_OPTION_NOTIFICATION",
                NotificationUtils.areNotificationsEnabled(this));
        checkNotification.setChecked(isNotificationSetting);
        checkNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                Log.d(TAG, "2 onCheckedChanged=" + state);

                // If the system blocks notifications, the switch is forced off. When it was on,
                // setChecked(false) runs this listener again with state false and takes the same
                // branch; it stops there because setting an unchanged state does not fire the
                // listener.
                if (!NotificationUtils.areNotificationsEnabled(MainActivity.this)) {
                    checkNotification.setChecked(false);
                    AppPrefs.getInstance().putBoolean("EXTRA_OPTION_NOTIFICATION", false);
                    Toast.makeText(MainActivity.this, getString(R.string.require_enable_notification), Toast.LENGTH_SHORT).show();
                } else {
                    AppPrefs.getInstance().putBoolean("EXTRA_OPTION_NOTIFICATION", state);
                    // Without the bound service the choice is only stored.
                    if (weatherPageFragment.getLocationList().size() > 0 && weatherService != null) {
                        int curIndex = 0;
                        try {
                            curIndex = AppPrefs.getInstance().getInt("EXTRA_CURRENT_INDEX_LOCATION", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            curIndex = 0;
                        }
                        ItemWeatherLocation curItem = weatherPageFragment.getLocationList().get(curIndex);
                        AppLog.log(TAG, "curItem=" + curItem + "_curIdx=" + curIndex);
                        // Passes both the location item and its index so the service can build the
                        // notification for the location currently shown.
                        weatherService.updateNotification(curItem, curIndex);
                    }
                }
            }
        });
    }

    /**
     * Defaults to off when no choice is stored. The listener saves the new state and then builds a
     * fresh object of type b with different flags instead of using interstitialAd.
     */
    private void initLockScreenSwitch(ViewGroup navigationView) {
        Switch checkLockScreen = (Switch) navigationView.findViewById(R.id.switch_lockscreen);

        final boolean isLockScreen = AppPrefs.getInstance().getBoolean("EXTRA_OPTION_LOCK_SCREEN", false);
        AppLog.log(TAG, "checkLockScreen=" + isLockScreen);
        checkLockScreen.setChecked(isLockScreen);
        checkLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                Log.d(TAG, "1 onCheckedChanged=" + state);
                AppPrefs.getInstance().putBoolean("EXTRA_OPTION_LOCK_SCREEN", state);

                b.a(getApplicationContext())
                        .a(getString(R.string.full_admob))
                        .b(true).a();
            }
        });
    }

    private void closeDrawer() {
        // Does nothing when the drawer is already closed, so the animation callbacks can call it
        // unconditionally.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Needs both network and location enabled. Network is checked first, so with both off only
     * network settings open (code 117); location settings (code 116) open only once the network is
     * on. onActivityResult acts only on code 258, so returning from either settings screen
     * triggers nothing there.
     */
    public void refreshLocation() {
        if (WeatherUtils.isNetworkConnected(this) && WeatherUtils.isLocationEnabled(this)) {
            Intent intent = new Intent(this, WeatherService.class);
            intent.setAction("com.location.ACTION_REQUEST_LOC_UPDATE");
            intent.putExtra("tab_index", 0);
            startService(intent);

            // The started intent asks for a location update with tab_index 0, and this call also
            // refreshes weather for index 0 through the bound service.
            weatherService.updateWeather(0);
        } else if (!WeatherUtils.isNetworkConnected(this)) {
            WeatherUtils.openNetworkSettings(this, 117);
        } else if (!WeatherUtils.isLocationEnabled(this)) {
            WeatherUtils.openLocationSettings(this, 116);
        }
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        AppLog.log(TAG, "curFrag=" + fragment);
        // Back first closes an open drawer. Outside the forecast detail fragment it shows the exit
        // flow instead of leaving. Only on the detail fragment does it perform the normal back
        // step.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!(fragment instanceof ForecastDetailFragment)) {
            showExitDialog();
        } else {
            super.onBackPressed();
            // Runs only when the current millisecond count is even, so the remove-ads prompt
            // follows about half of these back presses.
            if (System.currentTimeMillis() % 2 == 0) {
                AdsUtils.showRemoveAds(this, getString(R.string.remove_ads));
            }
        }
    }

    private void showExitDialog() {
        // When this call returns true, the method stops and the fallback dialog below is not
        // shown.
        boolean isShow = a.a.a.a_2.a(this);
        if (isShow)
            return;

        e dialogFragment = new e().a(new e.d() {
            @Override
            public void a() {
                finish();
            }
        });
        // Not cancelable, so the dialog closes only through its own controls; its callback
        // finishes the activity.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "CrsDialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log(TAG, "onActivityResult 555555555555555: 258_data=" + data + "_resultCode=" + resultCode);
        // Only code 258 with RESULT_OK is handled; 258 is the code onClick uses to launch
        // WEditLocationActivity.
        if (requestCode != 116 && resultCode == RESULT_OK && requestCode == 258) {
            AppLog.log(TAG, "onActivityResult 6666666666");
            handlePlaceResult(data);
        }
    }

    private void refreshWeather() {
        // weatherService is null until binding finishes, and the catch absorbs the exception a
        // call made before then would throw.
        try {
            weatherService.updateWeather(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePlaceResult(Intent data) {
        // A missing extra gives position 0, so the pager scrolls to the first location; only an
        // explicit -1 leaves the current page unchanged.
        int position = data.getIntExtra("EXTRA_LOCATION_POS", 0);
        AppLog.log(TAG, "handlePlaceOperation position=" + position);
        if (position != -1) {
            weatherPageFragment.scrollToPosition(position);
        }
    }

    public ImageView getWeatherBackgroundImage() {
        return weatherBackgroundImage;
    }

    public ImageView getBlurredBackgroundImage() {
        return blurredBackgroundImage;
    }

    public WeatherService getWeatherService() {
        return weatherService;
    }

    /**
     * Uses the same order as refreshLocation: network is checked before location, and at most one
     * settings screen opens.
     */
    private void checkPermissions() {
        if (!WeatherUtils.isNetworkConnected(MainActivity.this)) {
            WeatherUtils.openNetworkSettings(MainActivity.this, 117);
        } else if (!WeatherUtils.isLocationEnabled(this)) {
            WeatherUtils.openLocationSettings(MainActivity.this, 116);
        }
    }

    /**
     * Each resume, including the first after onCreate, asks the service for a location update.
     * Unlike refreshLocation it checks neither network nor location and sends no tab_index extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, WeatherService.class);
        intent.setAction("com.location.ACTION_REQUEST_LOC_UPDATE");
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Most entries play the slide-out animation first and act in onAnimationEnd; radar acts at
        // once, with no animation, and leaves the drawer open.
        switch (v.getId()) {
            case R.id.nav_home:
                navigateWithTransition(R.id.nav_home, new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        closeDrawer();
                    }
                });
                break;

            case R.id.nav_location:
                navigateWithTransition(R.id.nav_location, new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        closeDrawer();
                        Intent intent = new Intent(MainActivity.this, WEditLocationActivity.class);
                        startActivityForResult(intent, 258);
                    }
                });
                break;

            case R.id.nav_radar:
                // With no selected location, nothing opens and the click is only logged.
                ItemWeatherLocation curItem = weatherPageFragment.getSelectedLocation();
                AppLog.log(TAG, "cur Item 111=" + curItem);

                if (curItem != null) {
                    Intent radarIntent = new Intent(this, RadarActivity.class);
                    radarIntent.putExtra("EXTRA_CURRENT_ITEM_LOCATION_RADAR", curItem);
                    startActivity(radarIntent);
                } else {
                    AppLog.log(TAG, "Location is null caused to not show radar weather.");
                }
                break;

            case R.id.nav_rate:
                navigateWithTransition(R.id.nav_rate, new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        WeatherUtils.rateApp(MainActivity.this);
                        closeDrawer();
                    }
                });
                break;

            case R.id.nav_more_apps:
                navigateWithTransition(R.id.nav_more_apps, new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        WeatherUtils.openMoreApps(MainActivity.this);
                        closeDrawer();
                    }
                });
                break;

            case R.id.nav_share:
                navigateWithTransition(R.id.nav_share, new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        WeatherUtils.shareApp(MainActivity.this);
                        closeDrawer();
                    }
                });
                break;
        }
    }

    private void navigateWithTransition(int layoutId, AnimationListener listener) {
        ViewGroup navItemLayout = (ViewGroup) findViewById(layoutId);
        // Assumes child 0 of the item layout is an ImageView and child 1 a TextView; any other
        // layout fails on these casts. Each view gets the animation at the same index in the array
        // below.
        View[] subViews = {(ImageView) navItemLayout.getChildAt(0), (TextView) navItemLayout.getChildAt(1)};
        AnimationUtils.animateViews(this, subViews, new int[]{R.anim.slide_out_left, R.anim.slide_out_right}, listener);
    }

    public void openDrawer() {
        // Opens only when the drawer is closed, mirroring closeDrawer.
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Delegates to the fragment's current page, which may differ from the index stored under
     * EXTRA_CURRENT_INDEX_LOCATION.
     */
    public int getCurrentLocationIndex() {
        return weatherPageFragment.getCurrentItem();
    }
}
