/*
 * Holds one bus query result: public summary fields plus a list of line items and an optional
 * detail record, both set only through package-private setters. Every nested record here is a
 * non-static inner class, so it has to be created from an existing instance, for example
 * result.new BusStop() or schedule.new BusTiming(). A BusSchedule starts with a BusTiming already
 * allocated, and BusLineItem.hasSchedule reads that timing to decide whether a schedule carries
 * data.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class BusResult {
  public int type;
  public Point point;
  public String name;
  public int level;
  public int total;
  public String uid;
  public String address;
  public String phone;
  public String desc;
  public long timestamp;
  public int count;
  public String url;
  private ArrayList<BusResult.BusLineItem> busLines;
  private BusResult.BusDetail detail;

  void setBusLines(ArrayList<BusResult.BusLineItem> arraybusLines) {
    this.busLines = arraybusLines;
  }

  public ArrayList<BusResult.BusLineItem> getBusLines() {
    // An empty list is reported as null, so callers test a single case for no lines; e.g.
    // setBusLines(new ArrayList<>()) followed by getBusLines() yields null.
    return this.busLines != null && this.busLines.size() > 0?this.busLines:null;
  }

  void setDetail(BusResult.BusDetail deepDetail) {
    this.detail = deepDetail;
  }

  public BusResult.BusDetail getDetail() {
    // Both branches yield the field, so this is null only when no detail was set or null was set.
    return this.detail != null?this.detail:null;
  }

  public BusResult() {
  }

  public class BusStop {
    public String name;
    public String uid;

    public BusStop() {
    }
  }

  public class BusSchedule {
    public BusResult.BusSchedule.BusTiming timing = null;
    
    public class BusTiming {
      public int startTime;
      public int endTime;
      public int interval;

      public BusTiming() {
      }
    }

    public BusSchedule() {
        // The field initializer has already set timing to null, so this branch always runs and
        // every new schedule starts with a BusTiming whose three values are 0.
        if(this.timing == null) {
            this.timing = new BusTiming();
        }
    }
  }

  public class BusDetail {
    public int count;
    public ArrayList<BusResult.BusStop> stops;
    public ArrayList<BusResult.BusStop> exits;
    public String[] tags;
    public String desc;
    public ArrayList<BusResult.BusLineInfo> lines;
    public ArrayList<BusResult.BusLineRef> segments;
    public ArrayList<BusResult.BusStop> transfers;
    /**
     * Created eagerly so callers can put entries without a null check.
     */
    public HashMap<String, Object> extras = new HashMap<>();

    public BusDetail() {
    }
  }

  public class BusLineItem {
    public String name;
    public String uid;
    public String type;
    public BusSchedule schedule = null;

    // True when any of the schedule timing values is set.
    public boolean hasSchedule() {
      // A missing schedule or timing counts as no schedule, and so does a timing left at 0, 0, 0
      // as the BusSchedule constructor creates it.
      return this.schedule != null && this.schedule.timing != null?this.schedule.timing.endTime != 0 || this.schedule.timing.interval != 0 || this.schedule.timing.startTime != 0:false;
    }

    public BusLineItem() {
    }
  }

  public class BusLineInfo {
    public String name;
    public String uid;
    public String type;
    public String desc;
    public String startName;
    public String endName;
    public int order;

    public BusLineInfo() {
    }
  }

  public class BusLineRef {
    public String type;
    public String name;
    public String uid;

    public BusLineRef() {
    }
  }
}
