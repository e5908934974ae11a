/*
 * Robolectric tests of the lock screen. With the lock screen option on, a screen-off broadcast
 * starts WeatherService with ACTION_WEATHER_LOCK_SCREEN. The test passes that intent to `service`
 * by hand and expects WLockScreenActivity1 to be started. The activity shows its weather in an
 * overlay held in the private field "overlayView". The activity also starts the service once more,
 * and that start must be run too before the overlay has data. The other tests check that a ringing
 * call finishes the activity and that destroying it detaches the overlay.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weatherapp.activities.WLockScreenActivity1;
import com.dallavan.weatherapp.models.ItemWeatherLocation;
import com.dallavan.weatherapp.services.WeatherService;
import com.dallavan.weatherapp.utils.AppPrefs;
import com.dallavan.weatherapp.utils.LocaleUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class LockScreenTest extends WeatherTestBase {

    private View lockScreen(WLockScreenActivity1 activity) throws Exception {
        // The overlay is read by reflection, so this string must match the activity's field name
        // exactly.
        final View overlay = ReflectionHelpers.getField(activity, "overlayView");
        // Starting the activity queued another service start with the same action; running it
        // fills the overlay.
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.ACTION_WEATHER_LOCK_SCREEN, load.getAction());
        // Started services are not run on their own here, so the intent is passed to
        // onStartCommand directly with start id 1.
        service.onStartCommand(load, 0, 1);
        waitFor(() -> ((TextView) overlay.findViewById(R.id.header_temperature)).getText().length() > 0);
        return overlay;
    }

    @Test
    public void screenOffShowsLockScreenWithWeatherAndSwipeDismissesIt() throws Exception {
        WeatherUtils.saveLocations(Collections.singletonList(new ItemWeatherLocation("Paris", 48.8566, 2.3522)));
        // The option is turned on before the broadcast, because the lock screen path is expected
        // only when it is set.
        AppPrefs.getInstance().putBoolean("EXTRA_OPTION_LOCK_SCREEN", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.ACTION_WEATHER_LOCK_SCREEN, open.getAction());
        service.onStartCommand(open, 0, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WLockScreenActivity1.class.getName(), started.getComponent().getClassName());

        WLockScreenActivity1 activity = Robolectric.buildActivity(WLockScreenActivity1.class, started).setup().get();
        View overlay = lockScreen(activity);
        // Paris's answer is 8.5° and Overcast, the same data the main screen tests use.
        assertEquals("8.5\u00B0", ((TextView) overlay.findViewById(R.id.header_temperature)).getText().toString());
        assertEquals("Overcast", ((TextView) overlay.findViewById(R.id.header_text_status)).getText().toString());
        assertEquals("Paris", ((TextView) overlay.findViewById(R.id.tv_name_location)).getText().toString());

        TextView time = (TextView) overlay.findViewById(R.id.tv_time);
        TextView date = (TextView) overlay.findViewById(R.id.tv_date);
        time.setText("");
        // Both texts are cleared so the checks below prove the tick rewrote them, rather than
        // seeing values left from creation.
        date.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Expects two-digit fields with spaces around the colon, for example "07 : 05".
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d : \\d\\d"));
        // Compared with the same LocaleUtils source, so the check does not depend on the test's
        // locale.
        assertEquals(LocaleUtils.getCurrentDate(), date.getText().toString());

        assertFalse(activity.isFinishing());
        // Clicking the swipe button must finish the activity.
        overlay.findViewById(R.id.swipe_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingCallDismissesLockScreen() throws Exception {
        WeatherUtils.saveLocations(Collections.singletonList(new ItemWeatherLocation("Paris", 48.8566, 2.3522)));
        // Built directly, without the screen-off path, because only the call state matters here.
        WLockScreenActivity1 activity = Robolectric.buildActivity(WLockScreenActivity1.class).setup().get();
        assertFalse(activity.isFinishing());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Idling delivers the call state change to the listener the activity registered, which
        // must finish it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockScreenDestroyedWithoutDismissalTakesItsOverlayAlong() {
        WeatherUtils.saveLocations(Collections.singletonList(new ItemWeatherLocation("Paris", 48.8566, 2.3522)));
        ActivityController<WLockScreenActivity1> controller = Robolectric.buildActivity(WLockScreenActivity1.class).setup();
        View overlay = ReflectionHelpers.getField(controller.get(), "overlayView");
        // The overlay is attached to a window as soon as set-up completes.
        assertTrue(overlay.isAttachedToWindow());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing, stopping and destroying without a swipe must still detach the overlay, so it
        // does not stay on screen after the activity is gone.
        assertFalse(overlay.isAttachedToWindow());
    }
}
