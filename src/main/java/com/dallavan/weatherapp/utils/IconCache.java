package com.dallavan.weatherapp.utils;

import java.util.HashMap;

public class IconCache {
    /** Tab / location index -> icon url of its current conditions. */
    public static final HashMap<Integer, String> iconUrls = new HashMap<>();
}
