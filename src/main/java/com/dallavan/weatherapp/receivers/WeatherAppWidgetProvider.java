/*
 * Builds the home-screen widget's RemoteViews from the item returned by WeatherUtils.getWidgetItem
 * and pushes them to every widget id in onUpdate. buildRemoteViews fills the location, date, time,
 * temperatures, wind and status text. It maps the icon URL to a bundled drawable. It wires two
 * click targets, one opening MainActivity and one sending the widget action to WeatherService.
 */
package com.dallavan.weatherapp.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dallavan.weatherapp.MainActivity;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.dallavan.weatherapp.models.ItemWeatherWidget;
import com.dallavan.weatherapp.services.WeatherService;
import com.lopa.forecast.weather2018.channel.R;

public class WeatherAppWidgetProvider extends AppWidgetProvider {
    private final String TAG = WeatherAppWidgetProvider.class.getSimpleName();

    /**
     * Each call reads the current widget item and returns a fresh RemoteViews, so callers always
     * get the latest stored values.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        ItemWeatherWidget itemWidget = WeatherUtils.getWidgetItem();
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_appwidget);
        updateViews.setViewVisibility(R.id.tv_name_location, View.VISIBLE);
        updateViews.setTextViewText(R.id.tv_name_location, itemWidget.getLocationName());
        updateViews.setTextViewText(R.id.tv_date, itemWidget.getDate());
        updateViews.setTextViewText(R.id.tv_time, itemWidget.getTime());
        {
            updateViews.setTextViewText(R.id.tv_temp, itemWidget.getTemp());
            // The unit label follows settings.isCelsius, not the temperature strings themselves.
            updateViews.setTextViewText(R.id.tv_unit_temp, WeatherUtils.settings.isCelsius ? "°C" : "°F");
            updateViews.setTextViewText(R.id.tv_max_temp, itemWidget.getMaxTemp());
            updateViews.setTextViewText(R.id.tv_min_temp, itemWidget.getMinTemp());
        }
        updateViews.setTextViewText(R.id.tv_wind, itemWidget.getWind());
        updateViews.setTextViewText(R.id.tv_wea_status, itemWidget.getStatus());
        try {
            if (!itemWidget.getIconUrl().isEmpty()) {
                // Same name mapping as the notification: "a/b/rain.gif" becomes drawable
                // "ic_rain"; a URL without a dot after its last slash throws and is caught below.
                String stricon = itemWidget.getIconUrl().substring(itemWidget.getIconUrl().lastIndexOf("/") + 1, itemWidget.getIconUrl().lastIndexOf("."));
                updateViews.setImageViewResource(R.id.iv_weather_icon_weatherly, context.getResources().getIdentifier("ic_" + stricon, "drawable", context.getPackageName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with no flags opens MainActivity when the open-app icon is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.iv_open_app_widget, pendingIntent);
        Intent widgetIntent = new Intent(context, WeatherService.class);
        widgetIntent.setAction("com.service.weather.ACTION_WEATHER_WIDGET");
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and updates its extras
        // on each rebuild.
        PendingIntent pendingIntentSync = PendingIntent.getService(context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.iv_sync_widget, pendingIntentSync);
        return updateViews;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The views are rebuilt for each id, and every widget shows the same content because
        // buildRemoteViews does not take the id.
        for (int i = 0, N = appWidgetIds.length; i < N; i++) {
            RemoteViews updateViews = buildRemoteViews(context);
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
        }
    }

    private static boolean isPortrait(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Portrait means width strictly less than height, so a square display counts as not
        // portrait.
        return display.getWidth() < display.getHeight();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the broadcast to onUpdate and the other widget callbacks.
        super.onReceive(context, intent);
    }
}
