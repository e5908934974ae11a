/*
 * Fetches a ten-day forecast for the first stored location when a broadcast arrives and the
 * network is up, then shows the first day as a custom notification. An anonymous AsyncTask shares
 * one ForecastInfo across its steps. onPreExecute creates it on the main thread, doInBackground
 * fills it through parseResponse and parseForecastDay, and onPostExecute reads it back on the main
 * thread. showNotification runs only when a location exists and the parsed status is non-empty.
 */
package com.dallavan.weatherapp.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.weatherapp.utils.AppLog;
import com.dallavan.weatherapp.utils.DeviceInfo;
import com.dallavan.weatherapp.utils.HttpClient;
import com.dallavan.weatherapp.utils.LocaleUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.ForecastInfo;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.lopa.forecast.weather2018.channel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.log("PredictReceiver 1111");
		// Without connectivity no task is started and no notification is posted.
		if (WeatherUtils.isNetworkConnected(context)) {
			AsyncTask<Void, Void, Void> taskForecast = new AsyncTask<Void, Void, Void>() {
				private ForecastInfo forecast;
				private Context taskContext = context;

				@Override
				protected void onPreExecute() {
					// Created before doInBackground runs, so the background parse always has an
					// object to fill.
					forecast = new ForecastInfo();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Only the first location is used; with an empty list no request is made and
					// the task does nothing.
					if (WeatherUtils.getLocations().size() > 0) {
						ItemWeatherLocation location = WeatherUtils.getLocations().get(0);
						String api_key = context.getResources().getString(R.string.api_key);
						String client_id = DeviceInfo.getClientId(context);
						// The resource pattern is filled with key, client id, latitude and
						// longitude in that order, the coordinates turned into strings by
						// concatenation with "".
						String api_forecast = taskContext.getResources().getString(R.string.api_forecast10day, api_key, client_id, location.getLatitude() + "", location.getLongitude() + "");
						String response = HttpClient.get(api_forecast);
						parseResponse(response);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// The list is checked again because showNotification reads the name of element
					// 0.
					if (WeatherUtils.getLocations().size() > 0) {
						if (forecast != null && !forecast.getStatus().isEmpty()) {
							showNotification();
						}
					}
				}

				/**
				 * Hien notification
				 */
				private void showNotification() {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(taskContext);
					mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					Notification notification = mBuilder.build();
					RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
					if (forecast != null) {
						setTextOrHide(contentView, R.id.tv_name_location, WeatherUtils.getLocations().get(0).getName());
						setTextOrHide(contentView, R.id.tv_weather_status_and_temp, forecast.getStatus() + " " + forecast.getTemperature());
						setTextOrHide(contentView, R.id.tv_time, forecast.getTime());
						if (!forecast.getIconUrl().isEmpty()) {
							try {
								// Takes the file name between the last slash and the last dot, so
								// "a/b/clear.gif" gives "clear" and the drawable looked up is
								// "ic_clear". A URL with no dot after its last slash makes
								// substring throw, which the catch below absorbs.
								String strIcon = forecast.getIconUrl().substring(forecast.getIconUrl().lastIndexOf("/") + 1, forecast.getIconUrl().lastIndexOf("."));
								contentView.setImageViewResource(R.id.iv_weather_icon, context.getResources().getIdentifier("ic_" + strIcon, "drawable", context.getPackageName()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// INVISIBLE hides the sync icon but keeps its space in the layout.
						contentView.setViewVisibility(R.id.iv_sync, View.INVISIBLE);
					}
					notification.contentView = contentView;
					NotificationManager mNotifyMgr = (NotificationManager) taskContext.getSystemService(Context.NOTIFICATION_SERVICE);
					// A fixed id means each new forecast replaces the previous notification
					// instead of adding another.
					mNotifyMgr.notify(414, notification);
				}

				// GONE removes the view from the layout, so a missing value collapses its row
				// instead of showing blank text.
				private void setTextOrHide(RemoteViews contentView, int id, String value) {
					if (value == null || value.isEmpty()) {
						contentView.setViewVisibility(id, View.GONE);
					} else {
						contentView.setTextViewText(id, value);
					}
				}

				// A malformed body or a missing "forecast" key throws JSONException, which is
				// printed, leaving the forecast as onPreExecute created it.
				private void parseResponse(String response) {
					try {
						JSONObject json_object_response = new JSONObject(response);
						JSONObject json_object_forecast = json_object_response.getJSONObject("forecast");
						parseForecastDay(json_object_forecast);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				private void parseForecastDay(JSONObject json_object_forecast) {
					try {
						JSONObject json_object_simpleforecast = json_object_forecast.getJSONObject("simpleforecast");
						JSONArray json_array_forecastday = json_object_simpleforecast.getJSONArray("forecastday");
						// Only the first day of the array is used.
						JSONObject json_object_forecastday = json_array_forecastday.getJSONObject(0);
						// Day
						JSONObject json_object_date = json_object_forecastday.getJSONObject("date");
						// Temp
						JSONObject json_object_high = json_object_forecastday.getJSONObject("high");
						String strCelsius = json_object_high.getString("celsius");
						String strFahrenheit = json_object_high.getString("fahrenheit");
						// The code treats -999 from parseTemperature as no reading and shows "--"
						// in both units for the high value.
						if (WeatherUtils.parseTemperature(strCelsius) == -999) {
							strCelsius = "--";
							strFahrenheit = "--";
						}
						String tempHigh = (WeatherUtils.settings.isCelsius ? strCelsius : strFahrenheit) + "°";
						JSONObject json_object_low = json_object_forecastday.getJSONObject("low");
						strCelsius = json_object_low.getString("celsius");
						strFahrenheit = json_object_low.getString("fahrenheit");
						String tempLow = (WeatherUtils.settings.isCelsius ? strCelsius : strFahrenheit) + "°";
						// For example, a low of "12" and a high of "20" in Celsius mode give "12°
						// - 20°".
						forecast.setTemperature(tempLow + " - " + tempHigh);
						String icon_url = json_object_forecastday.getString("icon_url");
						forecast.setIconUrl(icon_url);
						String strDesc = json_object_forecastday.getString("conditions");
						forecast.setStatus(strDesc);
						String tz_long = json_object_date.getString("tz_long");
						// The date's long time zone name picks the local day and time, and index 1
						// is the time used below.
						String[] localTime = LocaleUtils.getDayAndTime(tz_long);
						// localTime[1] is shown as returned in 24-hour mode, otherwise passed
						// through formatTime12h.
						forecast.setTime(WeatherUtils.settings.is24Hour ? localTime[1] : WeatherUtils.formatTime12h(localTime[1]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			taskForecast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
