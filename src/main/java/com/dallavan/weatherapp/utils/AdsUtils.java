package com.dallavan.weatherapp.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class AdsUtils {

    /**
     * Shows the message in a dialog with an OK button. Nothing is bought or unlocked.
     */
    public static void showRemoveAds(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
