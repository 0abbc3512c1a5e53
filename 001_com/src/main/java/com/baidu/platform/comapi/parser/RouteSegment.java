/*
 * Holds one segment of a route: a name, an address detail, duration, distance, instruction and
 * direction, plus a point and a list of stops that only same-package code can set or append to.
 * addStop creates the list on first use, so stops added one at a time need no setStops call first.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class RouteSegment {
  public boolean isStart;
  public String name;
  public RouteSegment.AddressDetail routeInfo;
  public int duration;
  public int distance;
  public String instruction;
  public String direction;
  private Point point;
  private ArrayList<RouteSegment.StopInfo> stops;

  void setStops(ArrayList<RouteSegment.StopInfo> surround_poi) {
    this.stops = surround_poi;
  }

  public ArrayList<RouteSegment.StopInfo> getStops() {
    return this.stops;
  }

  void addStop(RouteSegment.StopInfo geoPoi) {
    // A later setStops replaces this list, and the stops added so far are no longer held by this
    // segment.
    if (this.stops == null) {
      this.stops = new ArrayList<>();
    }

    this.stops.add(geoPoi);
  }

  public RouteSegment.StopInfo getStop(int index) {
    // Returns null for an index at or past the end. If no stop was ever added or set, stops is
    // null and this call throws; a negative index throws too.
    return this.stops.size() > index ? this.stops.get(index) : null;
  }

  public Point getPoint() {
    return this.point;
  }

  void setPoint(Point point) {
    this.point = point;
  }

  public RouteSegment() {
  }

  public class RouteNodeInfo {
    public String name;
    public int type;
    public String desc;
    public String address;
    public String phone;
    public String uid;

    public RouteNodeInfo() {
    }
  }

  public class AddressDetail {
    public int cityCode;
    public String city;
    public String district;
    public String province;
    public String street;
    public String streetNumber;
  }

  public class StopInfo {
    public String name;
    public String uid;
    public String type;
    public String tag;
    public String time;
    /**
     * distance is a double here, while the other distance fields in this package are int.
     */
    public double distance;
    public int order;
    public String price;
    private Point point;

    void setPoint(Point point) {
      this.point = point;
    }

    public Point getPoint() {
      return this.point;
    }

    public StopInfo() {
    }
  }
}
