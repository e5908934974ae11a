/*
 * Reacts when the pager settles on a page. It looks up the per-location fragment at that index
 * through the owning WeatherFragment and copies that fragment's location name into the header
 * title. It then sets and pulses the background from the fragment's icon URL and asks the fragment
 * to refresh.
 */
package com.dallavan.weatherapp.weather;

import android.support.v4.view.ViewPager;

import com.dallavan.weatherapp.utils.AppLog;

class PageChangeListener implements ViewPager.OnPageChangeListener
{
	final WeatherFragment fragment;
	PageChangeListener(WeatherFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// The pager position is used directly as the per-location fragment index, so pages and
		// getWeatherFragment indices must line up.
		final WeatherFragment2 weatherInfoFragment = fragment.getWeatherFragment(position);
		AppLog.log(WeatherFragment.TAG, "weatherInfoFragment at " + position + "=" + weatherInfoFragment);
		fragment.setLocationTitle(weatherInfoFragment.location.getName());
		fragment.setBackgroundWeather(weatherInfoFragment.iconUrl);
		fragment.pulseBackground(weatherInfoFragment.iconUrl);
		AppLog.log(WeatherFragment.TAG, "pos =" + position);
		AppLog.log(WeatherFragment.TAG, "weatherInfoFragment.bgIconUrl =" + weatherInfoFragment.iconUrl);

		fragment.getWeatherFragment(position).refresh();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
