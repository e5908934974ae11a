/*
 * Starts WeatherService with one of two actions when the screen turns off or on, chosen by the
 * "EXTRA_OPTION_LOCK_SCREEN" preference.
 */
package com.dallavan.weatherapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.services.WeatherService;

public class ScreenReceiver extends BroadcastReceiver {
	private static final String TAG = ScreenReceiver.class.getSimpleName();
	private WeatherService service = null;

	public ScreenReceiver() {
	}

	public ScreenReceiver(WeatherService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// On screen off, the enabled option starts the lock-screen action, otherwise the
		// notification action.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			AppLog.log("ACTION_SCREEN_OFF");
			if (AppPrefs.getInstance().getBoolean("EXTRA_OPTION_LOCK_SCREEN", false)) {
				Intent lockScreenIntent = new Intent(context, WeatherService.class);
				lockScreenIntent.setAction("com.service.weather.ACTION_WEATHER_LOCK_SCREEN");
				context.startService(lockScreenIntent);
			} else {
				startNotificationService(context);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// On screen on, the notification is refreshed only while the option is off; with it
			// on, nothing is started.
			if (!AppPrefs.getInstance().getBoolean("EXTRA_OPTION_LOCK_SCREEN", false)) {
				startNotificationService(context);
			}
		}
	}

	/**
	 * The action string tells WeatherService which work to perform.
	 */
	private void startNotificationService(Context context) {
		Intent notificationIntent = new Intent(context, WeatherService.class);
		notificationIntent.setAction("com.service.weather.ACTION_WEATHER_NOTIFICATION");
		context.startService(notificationIntent);
	}
}
