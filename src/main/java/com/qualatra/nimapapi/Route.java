/*
 * Holds a navigation result split by floor. Each RouteItem carries the floor number, its ordered
 * points and that segment's distance.
 */
package com.qualatra.nimapapi;

import com.qualatra.nimapapi.geometry.GeoPoint;

import java.util.List;

/**
 * 导航路径
 */
public class Route {
    /**
     * 路径在一个楼层上的一段
     */
    public static class RouteItem {
        public float floor;
        public List<GeoPoint> points;
        public double distance;

        public RouteItem(float floor, List<GeoPoint> points, double distance) {
            this.floor = floor;
            this.points = points;
            this.distance = distance;
        }
    }
}
