/*
 * Holds a paged transit result as a list of StationGroup entries, each with a line path, names and
 * a list of StationPoint; a station may carry extra timing data. Groups and stations can be added
 * one at a time through package-private add methods that create their list on first use, or
 * replaced wholesale through the setters. The index getters return null past the end but, like
 * RouteSegment.getStop, throw while the list is still null.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class TransitDetail {
  public int totalCount;
  public int pageCount;
  public int pageIndex;
  private ArrayList<TransitDetail.StationGroup> details;

  public ArrayList<TransitDetail.StationGroup> getDetails() {
    return this.details;
  }

  public TransitDetail.StationGroup getDetail(int index) {
    // With two groups, getDetail(1) returns the second and getDetail(2) returns null; before any
    // addDetail or setDetails call, details is null and this throws NullPointerException.
    return this.details.size() > index ? this.details.get(index) : null;
  }

  void setDetails(ArrayList<TransitDetail.StationGroup> details) {
    this.details = details;
  }

  void addDetail(TransitDetail.StationGroup oneLineInfo) {
    // Creates the list on the first add, so results built one group at a time need no setDetails
    // call; after setDetails(null), the next add starts a fresh list.
    if (this.details == null) {
      this.details = new ArrayList<>();
    }

    this.details.add(oneLineInfo);
  }

  public TransitDetail() {
  }

  public class StationGroup {
    public ComplexPt lineInfo;
    public boolean isWalk;
    public int type;
    public String lineName;
    public String startName;
    public String endName;
    public String name;
    private ArrayList<TransitDetail.StationGroup.StationPoint> stations;

    public ArrayList<TransitDetail.StationGroup.StationPoint> getStations() {
      return this.stations;
    }

    public TransitDetail.StationGroup.StationPoint getStation(int index) {
      // Same rule as getDetail: null past the end, and an exception while stations is null or the
      // index is negative.
      return this.stations.size() > index ? this.stations.get(index) : null;
    }

    void setStations(ArrayList<TransitDetail.StationGroup.StationPoint> stations) {
      this.stations = stations;
    }

    void addStation(TransitDetail.StationGroup.StationPoint oneStation) {
      if (this.stations == null) {
        this.stations = new ArrayList<>();
      }

      this.stations.add(oneStation);
    }

    public StationGroup() {
    }

    public class StationPoint {
      public String name;
      public String uid;
      public Point point;
      /**
       * extra starts null, so hasTiming is false until a StationExtra is attached.
       */
      public TransitDetail.StationGroup.StationPoint.StationExtra extra = null;

      public Point getPoint() {
        return this.point;
      }

      void setPoint(Point mPtGeo) {
        this.point = mPtGeo;
      }

      // True when any of the timing values is set.
      public boolean hasTiming() {
        // A null extra or timing counts as no timing, and so does a new StationExtra, whose
        // StationTiming has all three values at 0.
        return this.extra != null && this.extra.timing != null?this.extra.timing.endTime != 0 || this.extra.timing.interval != 0 || this.extra.timing.startTime != 0:false;
      }

      public StationPoint() {
      }

      public class StationExtra {
        public TransitDetail.StationGroup.StationPoint.StationExtra.StationTiming timing = null;

        public StationExtra() {
          // timing has just been set to null by its initializer, so this branch always runs and
          // allocates a StationTiming with all values at 0.
          if(this.timing == null) {
            this.timing = new TransitDetail.StationGroup.StationPoint.StationExtra.StationTiming();
          }

        }

        public class StationTiming {
          public int startTime;
          public int endTime;
          public int interval;

          public StationTiming() {
          }
        }
      }
    }
  }
}
