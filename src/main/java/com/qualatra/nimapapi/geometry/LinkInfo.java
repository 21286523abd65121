/*
 * Holds one link: its id, the floor number as a float, and its start and end points.
 */
package com.qualatra.nimapapi.geometry;

/**
 * 楼层内的RNLNK link，起点与终点
 */
public class LinkInfo {
    public int id;
    public float floor;
    public GeoPoint start;
    public GeoPoint end;

    public LinkInfo(int id, float floor, GeoPoint start, GeoPoint end) {
        this.id = id;
        this.floor = floor;
        this.start = start;
        this.end = end;
    }
}
