package com.dallavan.weatherapp.utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    /**
     * GETs the url and returns the body, or an empty string on any failure. The JVM proxy settings apply.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return "";
            }
            return FileUtils.readText(connection.getInputStream());
        } catch (Exception e) {
            AppLog.log("HttpClient", url, e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
