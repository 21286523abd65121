/*
 * An identified polyline. The list is stored by reference, so later edits to it show through this
 * object.
 */
package com.qualatra.nimapapi.geometry;

import java.util.List;

/**
 * 地图上的线，由点序列组成
 */
public class LineString {
    public int id;
    public List<GeoPoint> points;

    public LineString(int id, List<GeoPoint> points) {
        this.id = id;
        this.points = points;
    }
}
