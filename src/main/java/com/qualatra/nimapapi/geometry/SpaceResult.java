/*
 * Describes one space: its id, float floor number, type code, display name and centre point.
 * Fields are public and mutable, and nothing is checked.
 */
package com.qualatra.nimapapi.geometry;

/**
 * 空间信息，center为空间中心点
 */
public class SpaceResult {
    public int id;
    public float floor;
    public String code;
    public String name;
    public GeoPoint center;

    public SpaceResult(int id, float floor, String code, String name, GeoPoint center) {
        this.id = id;
        this.floor = floor;
        this.code = code;
        this.name = name;
        this.center = center;
    }
}
