/*
 * The id is what the visibility and delete calls address. The source groups marks for deletion by
 * type.
 */
package com.qualatra.nimapapi.geometry;

/**
 * 地图上的标记，source为其来源类型
 */
public class Mark {
    public int id;
    public String source;
    public double x;
    public double y;

    public Mark(int id, String source, double x, double y) {
        this.id = id;
        this.source = source;
        this.x = x;
        this.y = y;
    }
}
