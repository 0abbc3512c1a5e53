package com.baidu.components.radar.model;

/** One category of the radar: its search word and how many places are near. */
public class CatalogItemModel {
    public final String name;
    public final int total;

    public CatalogItemModel(String name, int total) {
        this.name = name;
        this.total = total;
    }
}
