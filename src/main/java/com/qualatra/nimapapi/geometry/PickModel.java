/*
 * Carries only the id and name of the space that a pick hit.
 */
package com.qualatra.nimapapi.geometry;

/**
 * pick操作选中的空间
 */
public class PickModel {
    public int id;
    public String name;

    public PickModel(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
