/*
 * Plain record for a query between a start and an end: each side has a city code and name, a point
 * count, and lists of candidate cities and candidate stations, plus flags for which parts are
 * present. The count fields are stored on their own and are not derived from the list sizes.
 * LineSegment and StationInfo are inner classes, so they are created through a BusRouteInfo
 * instance.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class BusRouteInfo {
  public int startCityCode;
  public boolean hasStartPlace;
  public boolean hasEndCityList;
  public boolean hasStartCityList;
  public boolean hasEndPlace;
  public String startCityName;
  public String endCityName;
  public boolean crossCity;
  public String startName;
  public int endCityCode;
  public String endName;
  public int endPointCount;
  public int resultType;
  public int startPointCount;
  public ArrayList<LineSegment> startCities;
  public ArrayList<LineSegment> endCities;
  public ArrayList<StationInfo> endPoints;
  public ArrayList<StationInfo> startPoints;

  public class LineSegment {
    public int cityCode;
    public int count;
    public String cityName;

    public LineSegment() {
    }
  }

  public class StationInfo {
    public String uid;
    public String address;
    public String name;
    public Point point;

    public StationInfo() {
    }
  }
}
