/*
 * Checks the ongoing notification, the home-screen widgets and the daily forecast alarm, all
 * filled by WeatherService from the local server, with Paris as the only saved place. Notification
 * and widget layouts are RemoteViews, so the tests inflate them or read the widget shadow's views,
 * then click their buttons. Robolectric only records the intents passed to startService, so
 * clickToService takes the recorded intent and passes it to the service by hand. The alarm test
 * lets PredictReceiver run through the scheduled PendingIntent; the offline test calls it
 * directly.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.receivers.PredictReceiver;
import com.dallavan.weatherapp.receivers.WeatherAppWidgetProvider;
import com.dallavan.weatherapp.services.WeatherService;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

public class NotificationWidgetTest extends WeatherTestBase {
    private final ItemWeatherLocation paris = new ItemWeatherLocation("Paris", 48.8566, 2.3522);
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void savePlace() {
        // JUnit runs the base class's @Before first, so app is already set here, and the service
        // exists before Paris is saved.
        WeatherUtils.saveLocations(Collections.singletonList(paris));
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view and hands the service the intent that the click started. */
    private void clickToService(View view, String action) {
        view.performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Passes the intent to the service with flags 0 and start id 1, as the system would for a
        // started service.
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void notificationIsPostedWhenOnAndItsSyncReloadsAndCancelledWhenOff() throws Exception {
        AppPrefs.getInstance().putBoolean("EXTRA_OPTION_NOTIFICATION", true);
        // Index 0 is the first saved place, which is Paris here.
        service.updateNotification(paris, 0);
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(R.layout.notification, posted.contentView.getLayoutId());
        // The notification must be ongoing, that is, have the FLAG_ONGOING_EVENT bit set.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // apply() inflates the RemoteViews into a real view tree, so its texts can be read and its
        // sync button clicked.
        View view = posted.contentView.apply(app, null);
        assertEquals("Paris", text(view, R.id.tv_name_location));
        assertEquals("Overcast 8.5\u00B0", text(view, R.id.tv_weather_status_and_temp));

        // Cancelling first means a count of 1 after the sync click can only come from a repost.
        manager.cancelAll();
        clickToService(view.findViewById(R.id.iv_sync), WeatherService.ACTION_WEATHER_NOTIFICATION);
        waitFor(() -> notifications.size() == 1);

        AppPrefs.getInstance().putBoolean("EXTRA_OPTION_NOTIFICATION", false);
        // With the option off, the same action must remove the notification at once; the count is
        // checked without waiting.
        service.onStartCommand(new Intent(WeatherService.ACTION_WEATHER_NOTIFICATION), 0, 1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void widgetSyncLoadsFirstPlaceIntoEveryWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates two widgets of this provider; before any sync they show an empty place name.
        int[] ids = widgets.createWidgets(WeatherAppWidgetProvider.class, R.layout.weather_appwidget, 2);
        assertEquals("", text(widgets.getViewFor(ids[0]), R.id.tv_name_location));
        clickToService(widgets.getViewFor(ids[0]).findViewById(R.id.iv_sync_widget), WeatherService.ACTION_WEATHER_WIDGET);
        // Waits on the second widget although the first was clicked, so a single sync must update
        // every widget.
        waitFor(() -> "Paris".equals(text(widgets.getViewFor(ids[1]), R.id.tv_name_location)));
        assertEquals("Paris", WeatherUtils.getWidgetItem().getLocationName());
        for (int id : ids) {
            View widget = widgets.getViewFor(id);
            assertEquals("Paris", text(widget, R.id.tv_name_location));
            // The widget shows the temperature without a degree sign, while the maximum carries
            // one.
            assertEquals("8.5", text(widget, R.id.tv_temp));
            assertEquals("Overcast", text(widget, R.id.tv_wea_status));
            assertEquals("10\u00B0", text(widget, R.id.tv_max_temp));
        }
    }

    @Test
    public void dailyAlarmFiresPredictReceiverThatPostsTodaysForecast() throws Exception {
        WeatherUtils.initialize(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Initialising WeatherUtils schedules an alarm whose PendingIntent must target
        // PredictReceiver.
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(PredictReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        // Sending the operation delivers its broadcast as if the alarm had gone off.
        operation.send();
        waitFor(() -> notifications.getNotification(414) != null);
        View view = notifications.getNotification(414).contentView.apply(app, null);
        assertEquals("Paris", text(view, R.id.tv_name_location));
        // The forecast notification shows the status and then the day's minimum and maximum, as
        // "4° - 10°".
        assertEquals("Overcast 4\u00B0 - 10\u00B0", text(view, R.id.tv_weather_status_and_temp));
    }

    @Test
    public void dailyForecastWithTheServerDownPostsNothing() {
        // With the server stopped, the forecast request cannot get an answer.
        server.stop();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a throw in the task reaches the test
        // Calls the receiver directly with an empty intent instead of going through the alarm.
        new PredictReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(414));
    }
}
