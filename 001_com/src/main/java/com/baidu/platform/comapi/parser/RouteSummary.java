/*
 * Holds a route result with the same tree shape as RouteResult: start and end node refs, the
 * current city, a taxi summary, and a list of RouteAlternative entries, each with legs, steps,
 * paths and step POIs. It has no transfer count and no traffic record, and its steps have no turn
 * field, so data moved between the two types has to drop or default those values. As in
 * RouteResult, lists and sub-records change only through package-private setters, and every nested
 * class is an inner class that needs an enclosing instance to create.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class RouteSummary {
  /**
   * The totals are stored as given and are not computed from the legs.
   */
  public int totalDistance;
  public int totalDuration;
  public int trafficLights;
  public int tollCount;
  public String summary;
  public int tollFee;
  public String tips;
  private CityInfo currentCity;
  private RouteSummary.RouteNodeRef startNode;
  private RouteSummary.RouteNodeRef endNode;
  private RouteSummary.TaxiSummary taxi;
  private ArrayList<RouteSummary.RouteAlternative> routes;

  void setStartNode(RouteSummary.RouteNodeRef stNode) {
    this.startNode = stNode;
  }

  public RouteSummary.RouteNodeRef getStartNode() {
    return this.startNode;
  }

  void setEndNode(RouteSummary.RouteNodeRef enNode) {
    this.endNode = enNode;
  }

  public RouteSummary.RouteNodeRef getEndNode() {
    return this.endNode;
  }

  void setCurrentCity(CityInfo currentCity) {
    this.currentCity = currentCity;
  }

  public CityInfo getCurrentCity() {
    return this.currentCity;
  }

  void setTaxi(RouteSummary.TaxiSummary taxiInfo) {
    this.taxi = taxiInfo;
  }

  public RouteSummary.TaxiSummary getTaxi() {
    return this.taxi;
  }

  void setRoutes(ArrayList<RouteSummary.RouteAlternative> routes) {
    this.routes = routes;
  }

  public ArrayList<RouteSummary.RouteAlternative> getRoutes() {
    // Returns the stored list as is, null before setRoutes; getLegs, getSteps, getPois and
    // getDetails below behave the same way.
    return this.routes;
  }

  public RouteSummary() {
  }

  public class RouteNodeRef {
    /**
     * Plain flag; no getter here checks it before point, uid or name are read.
     */
    public boolean isValid;
    public Point point;
    public String uid;
    public String name;

    public RouteNodeRef() {
    }
  }

  public class RouteAlternative {
    private ArrayList<RouteSummary.RouteAlternative.RouteLegInfo> legs;

    void setLegs(ArrayList<RouteSummary.RouteAlternative.RouteLegInfo> legs) {
      this.legs = legs;
    }

    public ArrayList<RouteSummary.RouteAlternative.RouteLegInfo> getLegs() {
      return this.legs;
    }

    public RouteAlternative() {
    }

    public class RouteLegInfo {
      public Point start;
      public Point end;
      public String startName;
      public String endName;
      public int duration;
      public int distance;
      private ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail> steps;

      void setSteps(ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail> steps) {
        this.steps = steps;
      }

      public ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail> getSteps() {
        return this.steps;
      }

      public RouteLegInfo() {
      }

      public class RouteStepDetail {
        public int index;
        public String instruction;
        public String name;
        public String vehicle;
        public Point startPoint;
        public Point endPoint;
        public int type;
        public int code;
        public int distance;
        public int duration;
        private ComplexPt path;
        private ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail.StepPoiInfo> pois;

        void setPath(ComplexPt pathPoints) {
          this.path = pathPoints;
        }

        public ComplexPt getPath() {
          // Returns the ComplexPt reference that setPath stored, or null if none was set.
          return this.path;
        }

        void setPois(ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail.StepPoiInfo> pois) {
          this.pois = pois;
        }

        public ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail.StepPoiInfo> getPois() {
          return this.pois;
        }

        public RouteStepDetail() {
        }

        public class StepPoiInfo {
          public String name;
          public Point point;
          public int type;
          public String uid;
          public int distanceToNext;
          public int order;

          public StepPoiInfo() {
          }
        }
      }
    }
  }

  /**
   * Taxi estimate with a distance, a price and a description, plus a segment list that only
   * same-package code can replace.
   */
  public class TaxiSummary {
    public int distance;
    public int price;
    public String desc;
    private ArrayList<RouteSummary.TaxiSummary.TaxiSegment> details;

    void setDetails(ArrayList<RouteSummary.TaxiSummary.TaxiSegment> taxiDetail) {
      this.details = taxiDetail;
    }

    public ArrayList<RouteSummary.TaxiSummary.TaxiSegment> getDetails() {
      return this.details;
    }

    public TaxiSummary() {
    }

    public class TaxiSegment {
      public String type;
      public String name;
      public String uid;
      public String desc;

      public TaxiSegment() {
      }
    }
  }
}
