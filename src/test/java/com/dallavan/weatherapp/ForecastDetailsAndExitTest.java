/*
 * Robolectric tests of MainActivity's back handling. The more buttons show a
 * ForecastDetailFragment carrying id 1993 or 1994, and back pops it to reveal WeatherPageFragment
 * again without raising the exit dialog. With the drawer open, back first just closes the drawer;
 * after that it shows a dialog fragment tagged "CrsDialogFragment". Its negative button keeps the
 * activity running and its positive button finishes it. The main looper is idled after each click
 * or back press so fragment transactions and dialogs run before the assertions.
 */
package com.dallavan.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.b.a.e;
import com.dallavan.weatherapp.weather.ForecastDetailFragment;
import com.dallavan.weatherapp.weather.WeatherPageFragment;
import com.lopa.forecast.weather2018.channel.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ForecastDetailsAndExitTest extends WeatherTestBase {

    @Test
    public void moreButtonsOpenTheDetailListsAndBackPopsThem() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking before the listeners exist would do nothing, so the test waits until both more
        // buttons have one.
        waitFor(() -> activity.findViewById(R.id.iv_more_hourly).hasOnClickListeners()
                && activity.findViewById(R.id.iv_more_daily).hasOnClickListeners());
        RecyclerView hourly = openDetails(activity, R.id.iv_more_hourly, 1993);
        // One row per hour gives 24 rows.
        assertEquals(24, hourly.getAdapter().getItemCount());
        closeDetails(activity);
        RecyclerView daily = openDetails(activity, R.id.iv_more_daily, 1994);
        // One row per day gives 10 rows.
        assertEquals(10, daily.getAdapter().getItemCount());
        // Today in Paris: high 10, low 4 (stations.csv).
        RecyclerView.ViewHolder row = daily.getAdapter().createViewHolder(daily, 0);
        // View type 0 is passed directly; the detail adapter does not override the view type.
        daily.getAdapter().bindViewHolder(row, 0);
        assertEquals("10\u00B0 / 4\u00B0", ((TextView) row.itemView.findViewById(R.id.tv_detail_temp)).getText().toString());
        closeDetails(activity);
    }

    private static RecyclerView openDetails(MainActivity activity, int button, int id) {
        activity.findViewById(button).performClick();
        // Idling runs the fragment transaction committed by the click, so findFragmentById sees
        // the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof ForecastDetailFragment);
        // The same key ForecastDetailFragment reads tells which list was opened.
        assertEquals(id, shown.getArguments().getInt("EXTRA_WEATHERLY_ID"));
        return (RecyclerView) shown.getView().findViewById(R.id.rv_forecast_detail);
    }

    private static void closeDetails(MainActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.main_container) instanceof WeatherPageFragment);
        // No dialog fragment must exist, which shows this back press only popped the detail list
        // and did not also ask to exit.
        assertNull(fm.findFragmentByTag("CrsDialogFragment"));
    }

    @Test
    public void backClosesTheDrawerThenAsksAndExitFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the settle step a drawn frame would run
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press, with the drawer open, must only close the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        FragmentManager fm = activity.getSupportFragmentManager();
        // Closing the drawer must not raise the exit dialog as well.
        assertNull(fm.findFragmentByTag("CrsDialogFragment"));

        clickInExitDialog(activity, DialogInterface.BUTTON_NEGATIVE);
        // The negative button removes the dialog fragment and leaves the activity running.
        assertNull(fm.findFragmentByTag("CrsDialogFragment"));
        assertFalse(activity.isFinishing());
        // A fresh back press shows the dialog again, and this time the positive button finishes
        // the activity.
        clickInExitDialog(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private static void clickInExitDialog(MainActivity activity, int button) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its tag. Its dialog is an AlertDialog, whose buttons can
        // be clicked directly.
        e dialog = (e) activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        Button shown = ((AlertDialog) dialog.getDialog()).getButton(button);
        // The button is checked for visibility, so a hidden button cannot make the click pass.
        assertEquals(View.VISIBLE, shown.getVisibility());
        shown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
