/*
 * Snapshot of one point of interest: id, float floor number, type code, name, popup content and
 * centre. The constructor stores every argument as given, nulls included.
 */
package com.qualatra.nimapapi.geometry;

/**
 * POI信息，content为updateSpaceAttr设置的pop信息
 */
public class POIInfoResult {
    public int id;
    public float floor;
    public String code;
    public String name;
    public String content;
    public GeoPoint center;

    public POIInfoResult(int id, float floor, String code, String name, String content, GeoPoint center) {
        this.id = id;
        this.floor = floor;
        this.code = code;
        this.name = name;
        this.content = content;
        this.center = center;
    }
}
