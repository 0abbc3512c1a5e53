/*
 * Holds a map position result: a point, a level and a CityInfo that only same-package code can
 * set, plus a public status field.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

public class MapLocation {
  public int status;
  private Point point;
  private int level;
  private CityInfo city;

  void setPoint(Point pPt) {
    point = pPt;
  }

  public Point getPoint() {
    return point;
  }

  void setLevel(int pLevel) {
    level = pLevel;
  }

  public int getLevel() {
    return level;
  }

  void setCity(CityInfo pCity) {
    city = pCity;
  }

  public CityInfo getCity() {
    return city;
  }

  public MapLocation() {
  }
}
