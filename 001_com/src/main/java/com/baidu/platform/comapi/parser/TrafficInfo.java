/*
 * Holds a traffic description, a presence flag, and segments that keep their x and y coordinates
 * in two separate int arrays.
 */
package com.baidu.platform.comapi.parser;

import java.util.ArrayList;

public class TrafficInfo {
  public String description;
  public boolean hasTraffic;
  public ArrayList<TrafficInfo.TrafficSegment> segments;

  public TrafficInfo() {
  }
  class TrafficSegment
  {
    public int[] xCoords;
    public int[] yCoords;

    TrafficSegment()
    {
    }
  }
}
