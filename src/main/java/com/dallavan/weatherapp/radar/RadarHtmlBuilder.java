package com.dallavan.weatherapp.radar;

import java.util.Locale;

/**
 * Writes the radar page: an embedded Windy map of one layer centred on the place.
 */
public class RadarHtmlBuilder {

    private static final String MAP_URL = "https://embed.windy.com/embed2.html?lat=%1$.4f&lon=%2$.4f"
            + "&detailLat=%1$.4f&detailLon=%2$.4f&zoom=%3$d&level=surface&overlay=%4$s&menu=&message=true"
            + "&marker=true&calendar=now&type=map&location=coordinates&detail=&metricWind=default&metricTemp=default";

    /**
     * @param layer  the map layer, e.g. "wind" or "temp"
     * @param width  a CSS width, e.g. "100%"
     * @param height a CSS height, e.g. "100vh"
     * @param name   the place name, used as the page and map title
     */
    public static String build(String layer, String width, String height, double lat, double lon, int zoom, String name) {
        String src = String.format(Locale.US, MAP_URL, lat, lon, zoom, layer);
        String title = escape(name);
        return "<!DOCTYPE html>\n<html>\n<head>\n"
                + "<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + title + "</title>\n"
                + "<style>html,body{margin:0;padding:0;overflow:hidden;}iframe{border:0;display:block;}</style>\n"
                + "</head>\n<body>\n"
                + "<iframe title=\"" + title + "\" style=\"width:" + escape(width) + ";height:" + escape(height) + ";\" src=\""
                + escape(src) + "\"></iframe>\n"
                + "</body>\n</html>\n";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
