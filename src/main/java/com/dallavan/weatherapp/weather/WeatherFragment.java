/*
 * Hosts the main weather screen: it inflates the layout, shows a loading dialog until a location
 * arrives, and builds a three-tab pager (current, forecast, radar) with custom tab views, plus
 * banner and interstitial ads. It keeps locationList, in which slot 0 is the current device
 * location and later slots are saved locations. Location callbacks add, insert, remove or
 * overwrite entries, push them to the per-location fragments returned by pagerAdapter, notify that
 * adapter and persist the list through WeatherUtils. Registrations made in onViewCreated and
 * showLoadingDialog are undone in onDestroyView.
 */
package com.dallavan.weatherapp.weather;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.BannerAdBuilder;
import com.ads.helper.InterstitialAdBuilder;
import com.dallavan.weatherapp.MainActivity;
import com.dallavan.weatherapp.adapters.WeatherFragmentAdapter;
import com.dallavan.weatherapp.location.LocationCallback;
import com.dallavan.weatherapp.location.LocationEventBus;
import com.dallavan.weatherapp.location.WeatherObserverHub;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherRequestManager;
import com.dallavan.weatherapp.services.WeatherService;
import com.dallavan.weatherapp.utils.AnimationUtils;
import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.fragments.CurrentWeatherFragment;
import com.dallavan.weatherapp.fragments.ForecastFragment;
import com.dallavan.weatherapp.fragments.RadarFragment2;
import com.google.android.gms.ads.AdSize;
import com.lopa.forecast.weather2018.channel.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment implements View.OnClickListener,
		WeatherObserverHub.LocationErrorListener, LocationCallback,
		WeatherService.LocationUpdateListener {
	/**
	 * Gates the extra log lines in removeLocations and updateLocation.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Package-visible so PageChangeListener logs under the same tag.
	 */
	static final String TAG = WeatherFragment.class.getSimpleName();

	private CoordinatorLayout coordinatorLayout;
	private ViewPager viewPager;
	/**
	 * Per-location fragments are read from this adapter by getWeatherFragment; the adapter
	 * actually set on viewPager is the TabPagerAdapter built in setupPagerFragments.
	 */
	private WeatherFragmentAdapter pagerAdapter;
	private ImageView navButton, gpsButton;
	private TextView titleView;
	private ImageView adsGiftButton;

	private ArrayList<ItemWeatherLocation> locations = new ArrayList<ItemWeatherLocation>();
	private CirclePageIndicator pageIndicator = null;

	/**
	 * Created in setupViewPager and handed to pagerAdapter's constructor; index 0 is the current
	 * location.
	 */
	private List<ItemWeatherLocation> locationList = null;

	/**
	 * Created in showLoadingDialog and closed through dismissProgress on the first location, on a
	 * location error, or when the view is destroyed.
	 */
	private ProgressDialog progressDialog = null;

	private InterstitialAdBuilder interstitialAd = null;

	private TabLayout tabLayout = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The interstitial starts loading here but is shown only after the gift button's animation
		// ends.
		initInterstitialAd();
		// Registers with WeatherObserverHub besides showing the dialog; showLocationError reads
		// progressDialog without a null check, so this must run before any location error is
		// delivered.
		showLoadingDialog();
		// Matched by unsubscribe in onDestroyView.
		LocationEventBus.getInstance().subscribe(this);

		// Must run before any location callback arrives, because it creates locationList and
		// pagerAdapter, which those callbacks use.
		setupViewPager();

		BannerAdBuilder
				.create(activity, (ViewGroup) getView().findViewById(R.id.admob_banner))
				.setAdSize(AdSize.SMART_BANNER)
				.setAdUnitId(getString(R.string.smart_banner_ad_id)).load();
		// onDestroyView unregisters with the same simple-name key, so the two strings must stay
		// identical.
		WeatherRequestManager.getInstance().register(this, WeatherFragment.class.getSimpleName());
	}

	private void showLoadingDialog() {
		WeatherObserverHub.getInstance().addListener(this);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.loading);
		progressDialog.show();
	}

	private void initHeaderViews() {
		navButton = (ImageView) getView().findViewById(R.id.iv_nav);
		navButton.setOnClickListener(this);

		gpsButton = (ImageView) getView().findViewById(R.id.iv_gps);
		gpsButton.setOnClickListener(this);

		titleView = (TextView) getView().findViewById(R.id.title_location);

		titleView.setSelected(true);
	}

	private void setupViewPager() {
		initHeaderViews();
		// Starts empty; updateLocation fills it when the first location arrives.
		locationList = new ArrayList<ItemWeatherLocation>();
		pagerAdapter = new WeatherFragmentAdapter(
				activity.getSupportFragmentManager(), locationList);
		viewPager = (ViewPager) getView().findViewById(R.id.view_pager);

		// setupWithViewPager then creates one tab per adapter page, in the order the pages were
		// added.
		setupPagerFragments(viewPager);

		tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// setupTabViews addresses tabs 0, 1 and 2, so it relies on exactly the three fragments
		// added in setupPagerFragments; with fewer pages, getTabAt returns null.
		setupTabViews();
	}

	private void setupPagerFragments(ViewPager viewPager) {
		TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager());
		adapter.addFragment(new CurrentWeatherFragment(), getString(R.string.current));
		adapter.addFragment(new ForecastFragment(), getString(R.string.forecast));
		adapter.addFragment(new RadarFragment2(), getString(R.string.radar));
		viewPager.setAdapter(adapter);
	}

	private void setupTabViews() {
		// Each tab needs its own inflated view, so the layout is inflated once per tab with no
		// parent.
		TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		textView.setText(getString(R.string.current));
		tabLayout.getTabAt(0).setCustomView(textView);

		textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		textView.setText(getString(R.string.forecast));
		tabLayout.getTabAt(1).setCustomView(textView);

		textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		textView.setText(getString(R.string.radar));
		tabLayout.getTabAt(2).setCustomView(textView);
	}

	/**
	 * Fragments and titles are kept in parallel lists; addFragment appends to both, so index i
	 * yields the page and its title together.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same pre-built instance on every call; FragmentPagerAdapter asks for it
			// only when the fragment manager has no fragment for that position yet.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Maps the icon URL to an icon name and then to a background drawable id, and applies it to
	 * the activity's background image. A null or empty URL leaves the current background as it is.
	 */
	void setBackgroundWeather(String iconUrl) {
		AppLog.log(TAG, "setBackgroundWeather=" + iconUrl);
		if (iconUrl == null || iconUrl.isEmpty()) {
			return;
		}

		String icon = WeatherUtils.getIconName(iconUrl);
		int resID = WeatherUtils.getBackgroundResId(icon);
		WeatherUtils.setBackgroundImage(
				((MainActivity) activity).getWeatherBackgroundImage(), resID);
	}

	/**
	 * Appends saved locations after what is already in locationList. updateLocation calls it right
	 * after putting the current location at index 0, so saved [A,B,C] with current X gives
	 * [X,B,C].
	 */
	private void setupLocationList() {
		ItemWeatherLocation[] locations = loadLocations();
		if (locations != null && locations.length > 0) {
			// the first saved entry is skipped, slot 0 holds the current location
			for (int i = 1; i < locations.length; i++) {
				locationList.add(locations[i]);
			}
		}
	}

	/**
	 * First turns on the spinner for the visible page's fragment; any exception there is printed
	 * and ignored, so the refresh loop still runs over every existing per-location fragment.
	 */
	public void refreshWeather() {
		try {
			getWeatherFragment(viewPager.getCurrentItem())
					.getRefreshLayout().setRefreshing(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < locationList.size(); i++) {
			if (getWeatherFragment(i) != null) {
				getWeatherFragment(i).refresh();
			}
		}
	}

	private void saveLocation(final ItemWeatherLocation location) {
		AppLog.log(TAG, "addItemWeatherLocation: " + location);
		if (location != null) {
			locations.add(location);
			// For example, name "Paris", latitude 48.85 and longitude 2.35 give
			// "Paris_48.85_2.35#".
			String locationStr = location.getName() + "_" + location.getLatitude() + "_"
					+ location.getLongitude() + "#";
			AppPrefs.getInstance().putString("EXTRA_WEATHER_LOCATION", locationStr);
		}
	}

	/**
	 * A failure, such as a null fragment at that index, is printed and swallowed.
	 */
	public void scrollPagerToPosition(final int position) {
		Log.i(TAG, "scrollPagerToPostionClicked: " + position);
		try {
			viewPager.setCurrentItem(position);
			getWeatherFragment(position).refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveLocationList(List<ItemWeatherLocation> list) {
		WeatherUtils.saveLocations(list);
	}

	/**
	 * An empty stored list yields a zero-length array, which setupLocationList treats as nothing
	 * to add.
	 */
	private ItemWeatherLocation[] loadLocations() {
		List<ItemWeatherLocation> list = WeatherUtils.getLocations();
		return list.toArray(new ItemWeatherLocation[list.size()]);
	}

	@Override
	public void addLocation(final ItemWeatherLocation location) {
		AppLog.log(TAG, "add location new=" + location);
		// Pushes the new entry to the fragments and then persists the whole list, not just the
		// added item.
		locationList.add(location);
		updateTabs();
		saveLocationList(locationList);
	}

	@Override
	public void insertLocation(final int pos, final ItemWeatherLocation loc) {
		AppLog.log(TAG, "insert location " + pos + "=" + loc);

		this.locationList.add(pos, loc);
		updateTabs();
		saveLocationList(locationList);
	}

	/**
	 * Only persists locationList; no adapter is notified here.
	 */
	public void reloadPager() {
		saveLocationList(locationList);
	}

	/**
	 * Rebinds each existing per-location fragment to the entry at its index and notifies the
	 * adapter. It then jumps back to the first page and raises the offscreen limit to the list
	 * size so every location page stays alive.
	 */
	private void updateTabs() {
		for (int i = 0; i < locationList.size(); i++) {
			WeatherFragment2 fragment = getWeatherFragment(i);
			AppLog.log(TAG, "tab at " + i + " =" + fragment);
			if (fragment != null) {
				AppLog.log(TAG, "pager at " + i + "=" + locationList.get(i));
				fragment.setLocation(locationList.get(i));
			}
		}
		pagerAdapter.notifyDataSetChanged();

		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(locationList.size());
	}

	/**
	 * Copies the entries whose index is not in positions, then refills the list. For example,
	 * [X,A,B,C] with positions {2} becomes [X,A,C], and the cache files for tabs 1, 2 and 3 are
	 * deleted while tab 0 keeps its file. Only indices 0 to size-1 are checked, so positions out
	 * of range are ignored.
	 */
	@Override
	public void removeLocations(int... positions) {
		List<ItemWeatherLocation> tempList = new ArrayList<ItemWeatherLocation>();
		for (int i = 0; i < locationList.size(); i++) {
			if (WeatherUtils.containsIndex(positions, i)) {
				if (DEBUG) {
					AppLog.log("xoa phan tu: " + i);
				}
			} else {
				tempList.add(locationList.get(i));
			}
			// positions shift after removal, so every cached tab except the first is dropped
			if (i != 0) {
				// The result of delete is ignored, so a missing cache file is not an error.
				final File cacheFile = new File(activity.getCacheDir(),
						String.format("LoadWeatherInfoAsync_tab_%d.json", i));
				cacheFile.delete();
			}
		}
		// The list is cleared and refilled in place, so it stays the same object that was passed
		// to pagerAdapter in setupViewPager.
		locationList.clear();
		locationList.addAll(tempList);

		saveLocationList(locationList);
		updateTabs();
	}

	@Override
	public void onLocationFailed() {
		showLocationError();
	}

	private void showLocationError() {
		AppLog.log(TAG, "progress: " + progressDialog.isShowing());
		dismissProgress();
		Toast.makeText(activity,
				activity.getString(R.string.cannot_get_your_current_location),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * When error is true and page 0 is already showing, a snackbar reports it instead of moving;
	 * otherwise the pager jumps to page 0. Nothing happens while the pager has no child views.
	 */
	public void scrollToFirstPosition(boolean error) {
		if (viewPager != null && viewPager.getChildCount() > 0) {
			if (error && viewPager.getCurrentItem() == 0) {
				WeatherUtils
						.showSnackbar(getView(),
								activity.getString(R.string.alert_already_first_position));
			} else {
				viewPager.setCurrentItem(0);
			}
		}
	}

	/**
	 * Returns null when the current page index lies outside locationList, e.g. page 2 with only
	 * two locations.
	 */
	public ItemWeatherLocation getCurrentLocation() {
		final int index = viewPager.getCurrentItem();
		return index >= 0 && index < locationList.size() ? locationList
				.get(index) : null;
	}

	public ArrayList<ItemWeatherLocation> getLocations() {
		// The unchecked cast holds because this class only ever assigns an ArrayList to
		// locationList. The caller gets the same list object, so any edits it makes change this
		// fragment's state.
		return (ArrayList) locationList;
	}

	public void setLocationTitle(String location) {
		titleView.setText(location);
	}

	/**
	 * On the first delivery, when the list is empty, it seeds slot 0, appends the saved locations
	 * and sizes the pager. Later deliveries overwrite slot 0's name and coordinates, persist only
	 * for non-default locations, and refresh fragment 0. The title and background change only
	 * while page 0 is visible.
	 */
	@Override
	public void updateLocation(final ItemWeatherLocation newLocation) {
		dismissProgress();

		// A default location is not remembered as the current location name.
		if (!newLocation.isDefault) {
			AppPrefs.getInstance().putString("EXTRA_NAME_CURRENT_LOCATION",
					newLocation.getName());
		}

		if (viewPager.getCurrentItem() == 0) {
			AppLog.log(TAG + "1223", "222222222");

			setLocationTitle(newLocation.getName());

			WeatherFragment2 weatherInfoFragment = getWeatherFragment(0);
			if (weatherInfoFragment != null) {
				if (DEBUG) {
					AppLog.log(TAG + "1223", "333333333333");
				}
				setBackgroundWeather(weatherInfoFragment.iconUrl);
			}
		}
		if (locationList.size() > 0) {
			AppLog.log(TAG + "1223", "555555555");
			ItemWeatherLocation location = locationList.get(0);
			location.setName(newLocation.getName());
			location.setLatitude(newLocation.getLatitude());
			location.setLongitude(newLocation.getLongitude());
			if (!newLocation.isDefault) {
				reloadPager();
			}
			WeatherFragment2 weatherInfoFragment = getWeatherFragment(0);
			AppLog.log(TAG + "1223", "reloadData 1: " + weatherInfoFragment);
			if (weatherInfoFragment != null) {
				weatherInfoFragment.refresh();
			}
		} else {
			AppLog.log(TAG, "once load the first location!");
			locationList.clear();
			locationList.add(newLocation);
			setupLocationList();
			pagerAdapter.notifyDataSetChanged();

			// Keeps every location page alive offscreen, the same rule updateTabs applies.
			viewPager.setOffscreenPageLimit(locationList.size());
		}
	}

	private void dismissProgress() {
		// The null check covers calls made before showLoadingDialog; isShowing prevents a second
		// dismiss.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The index refers to pagerAdapter's per-location fragments, not to the three tabs on
	 * viewPager. The result may be null; callers in this class either null-check it or catch the
	 * failure.
	 */
	WeatherFragment2 getWeatherFragment(final int index) {
		return pagerAdapter.getFragmentAt(index);
	}

	@Override
	public void onDestroyView() {
		// Undoes the registrations from onViewCreated and showLoadingDialog, then closes the
		// dialog and clears the shared background image with -1.
		WeatherRequestManager.getInstance().unregister(WeatherFragment.class.getSimpleName());
		LocationEventBus.getInstance().unsubscribe(this);
		WeatherObserverHub.getInstance().removeListener(this);
		dismissProgress();
		viewPager.clearOnPageChangeListeners();
		WeatherUtils.setBackgroundImage(((MainActivity) activity).getWeatherBackgroundImage(), -1);
		super.onDestroyView();
	}

	public int getCurrentPosition() {
		return viewPager.getCurrentItem();
	}

	@Override
	public void onClick(View v) {
		// Each header button plays its own animation and acts only when that animation ends.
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
		AnimationUtils.startAnimation(activity, adsGiftButton, R.anim.scale_up,
				new AnimationUtils.AnimationListener() {
					@Override
					public void onAnimationEnd() {
						showInterstitialAd();
					}
				});
	}

	private void onGpsClicked() {
		AnimationUtils.startAnimation(activity, gpsButton, R.anim.scale_up,
				new AnimationUtils.AnimationListener() {
					@Override
					public void onAnimationEnd() {
						((MainActivity) activity).refreshLocation();
					}
				});
	}

	private void onNavClicked() {
		AnimationUtils.startAnimation(activity, navButton,
				R.anim.rotate_around_center_point, new AnimationUtils.AnimationListener() {
					@Override
					public void onAnimationEnd() {
						((MainActivity) activity).openDrawer();
					}
				});
	}

	private void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	private void initInterstitialAd() {
		// setShowWhenLoaded(false) keeps a loaded ad hidden until showInterstitialAd;
		// setReloadAfterClose(true) lets a closed ad be replaced by a fresh load.
		interstitialAd = InterstitialAdBuilder.create(getContext()).setReloadAfterClose(true)
				.setAdUnitId(getString(R.string.full_admob)).setShowWhenLoaded(false);
		interstitialAd.load();
	}

	/**
	 * Runs WeatherUtils.animateZoom on the activity's background image; it skips null or empty
	 * URLs, matching setBackgroundWeather, so a page without an icon does not pulse.
	 */
	void pulseBackground(String iconUrl) {
		if (iconUrl == null || iconUrl.isEmpty()) {
			return;
		}

		WeatherUtils.animateZoom(
				((MainActivity) activity).getWeatherBackgroundImage(), 2f, 1f, 0.5f, 1500L);
	}

}
