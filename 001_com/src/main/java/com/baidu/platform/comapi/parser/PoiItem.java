/*
 * Identifies one POI; index starts at -1 and the other fields start null.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

public class PoiItem {
  public int index = -1;
  public String name = null;
  public String uid = null;
  public Point point = null;

  public PoiItem() {
  }
}
