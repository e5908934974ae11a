// Stand-in (not the real SDK) for the ad SDK's obfuscated exit dialog com.b.a.e: a plain dialog
// with a message, an "Exit" button that calls the callback and a "Cancel" button that only closes
// it. No ads, no network.
package com.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Exit dialog. The "Exit" button calls the callback set with {@link #a(d)}; "Cancel" only closes it.
 */
public class e extends DialogFragment {

    /** Exit callback. */
    public interface d {
        void a();
    }

    private d callback;

    /** SDK start-up call: nothing to set up here. */
    public static void a(Context context) {
    }

    public e a(d callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Do you want to exit the app?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.a();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
