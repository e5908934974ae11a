package com.dallavan.weatherapp.weather;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Keeps the host activity and context once the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected AppCompatActivity activity;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }
}
