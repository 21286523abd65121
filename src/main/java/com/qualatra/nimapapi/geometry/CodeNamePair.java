/*
 * Pairs a data type's code with its display name, both stored as given.
 */
package com.qualatra.nimapapi.geometry;

/**
 * 数据类型的代码与名称
 */
public class CodeNamePair {
    public String code;
    public String name;

    public CodeNamePair(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
