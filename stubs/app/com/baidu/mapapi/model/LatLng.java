package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's point: a latitude and a longitude.
 */
public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
