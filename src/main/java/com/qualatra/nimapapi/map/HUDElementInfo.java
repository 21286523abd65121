/*
 * Two float screen coordinates, stored exactly as given with no bounds check.
 */
package com.qualatra.nimapapi.map;

/**
 * 指南针在屏幕上的位置
 */
public class HUDElementInfo {
    public float x;
    public float y;

    public HUDElementInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
