/*
 * Mutable holder for a single integer count that starts at zero.
 */
package com.baidu.baidumaps.poi.model;

public class PoiCounter {

    public int count;
}
