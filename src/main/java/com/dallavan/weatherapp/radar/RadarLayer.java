package com.dallavan.weatherapp.radar;

/**
 * One map layer of the radar page: the layer name the page asks for, its title and icon.
 */
public class RadarLayer {
    private final String radarApi;
    private final String title;
    private final int iconRes;
    private boolean selected;

    public RadarLayer(int id, String radarApi, String title, int iconRes, boolean selected) {
        this.radarApi = radarApi;
        this.title = title;
        this.iconRes = iconRes;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getRadarApi() {
        return radarApi;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
