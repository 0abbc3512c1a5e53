/*
 * Plain mutable record filled field by field, where name and uid start as empty strings and
 * location as a fresh Point, while the other strings start null and every number at zero.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.Point;

/** 底图返回的地图对象（POI、路线、标注、室内、共享位置等） */
public class MapOverlayItem2 {
    public String name = "";
    public int type;
    public String uid = "";
    public Point location = new Point();
    public int index;
    public int nodeType;
    public String text;
    public String address;
    public String floorId;
    public String floorName;
    public String indoorId;
    public String bookTel;
    public double bookWeb;
    public int id;
    public long time;
    public int mode;
    public int extra;
    public int onlineState;
}
