package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class BusRouteInfo {
  public int duration;
  public boolean hasWalk;
  public boolean hasBus;
  public boolean hasSubway;
  public boolean hasTaxi;
  public String summary;
  public String distanceText;
  public boolean avoidsTolls;
  public String startName;
  public int distance;
  public String endName;
  public int price;
  public int transfers;
  public int walkDistance;
  /**
   * Lists start null, so whoever fills the result must create them first.
   */
  public ArrayList<LineSegment> busLines;
  public ArrayList<LineSegment> subwayLines;
  public ArrayList<StationInfo> walkSteps;
  public ArrayList<StationInfo> busStops;

  /**
   * Inner classes, not static: each instance needs an enclosing BusRouteInfo, e.g. info.new
   * LineSegment().
   */
  public class LineSegment {
    public int startIndex;
    public int endIndex;
    public String lineName;

    public LineSegment() {
    }
  }

  public class StationInfo {
    public String name;
    public String direction;
    public String uid;
    public Point point;

    public StationInfo() {
    }
  }
}
