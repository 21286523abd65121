/*
 * Mutable x and y pair with public fields and no checks.
 */
package com.qualatra.nimapapi.geometry;

/**
 * Web Mercator坐标点，单位：米
 */
public class GeoPoint {
    public double x;
    public double y;

    public GeoPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
