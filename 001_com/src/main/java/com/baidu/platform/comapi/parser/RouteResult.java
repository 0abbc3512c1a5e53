/*
 * Holds a route planning result as a tree. The result keeps start and end endpoints, the current
 * city, taxi and traffic records, and a list of RouteItem alternatives; each RouteItem holds legs,
 * each RouteLeg holds steps, and each RouteStepInfo holds a ComplexPt path and a list of StepPoi.
 * Lists and sub-records are written only through package-private setters, so only code in this
 * package builds the tree, while totals and per-step values are public fields. Every nested class
 * is an inner class, so a step is built through the chain result.new RouteItem(), item.new
 * RouteLeg(), leg.new RouteStepInfo().
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class RouteResult {
  /**
   * The totals are stored as given and are not computed from the distance and duration of the
   * legs.
   */
  public int totalDistance;
  public int totalDuration;
  public int transferCount;
  public int trafficLights;
  public String summary;
  public int tollCount;
  public int tollFee;
  public String tips;
  private CityInfo currentCity;
  private RouteResult.RouteEndpoint startNode;
  private RouteResult.RouteEndpoint endNode;
  private RouteResult.TaxiInfo taxi;
  private ArrayList<RouteResult.RouteItem> routes;
  /**
   * The traffic record and transferCount exist only in this class; RouteSummary has the same tree
   * without them.
   */
  private TrafficInfo traffic;

  void setStartNode(RouteResult.RouteEndpoint stNode) {
    this.startNode = stNode;
  }

  public RouteResult.RouteEndpoint getStartNode() {
    return this.startNode;
  }

  void setEndNode(RouteResult.RouteEndpoint enNode) {
    this.endNode = enNode;
  }

  public RouteResult.RouteEndpoint getEndNode() {
    return this.endNode;
  }

  void setCurrentCity(CityInfo currentCity) {
    this.currentCity = currentCity;
  }

  public CityInfo getCurrentCity() {
    return this.currentCity;
  }

  void setTaxi(RouteResult.TaxiInfo taxiInfo) {
    this.taxi = taxiInfo;
  }

  public RouteResult.TaxiInfo getTaxi() {
    return this.taxi;
  }

  void setRoutes(ArrayList<RouteResult.RouteItem> routes) {
    this.routes = routes;
  }

  public ArrayList<RouteResult.RouteItem> getRoutes() {
    // Returns the stored list as is: null before setRoutes and possibly empty, unlike
    // PlaceResult.getPoiInfo and BusResult.getBusLines, which turn an empty list into null.
    return this.routes;
  }

  void setTraffic(TrafficInfo traffic) {
    this.traffic = traffic;
  }

  public TrafficInfo getTraffic() {
    return this.traffic;
  }

  public RouteResult() {
  }

  public class RouteEndpoint {
    /**
     * Plain flag; no getter here checks it, so reading point, uid or name does not depend on it.
     */
    public boolean isValid;
    public Point point;
    public String uid;
    public String name;

    public RouteEndpoint() {
    }
  }

  public class RouteItem {
    private ArrayList<RouteResult.RouteItem.RouteLeg> legs;

    void setLegs(ArrayList<RouteResult.RouteItem.RouteLeg> legs) {
      this.legs = legs;
    }

    public ArrayList<RouteResult.RouteItem.RouteLeg> getLegs() {
      // Null until setLegs runs; getSteps, getPois and getDetails below behave the same way.
      return this.legs;
    }

    public RouteItem() {
    }

    public class RouteLeg {
      public Point start;
      public Point end;
      public String startName;
      public String endName;
      public int duration;
      public int distance;
      private ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo> steps;

      void setSteps(ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo> steps) {
        this.steps = steps;
      }

      public ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo> getSteps() {
        return this.steps;
      }

      public RouteLeg() {
      }

      public class RouteStepInfo {
        public int index;
        public String instruction;
        public String name;
        public String vehicle;
        public Point startPoint;
        public Point endPoint;
        public int type;
        public int code;
        /**
         * turn exists only on this step class; the matching step class in RouteSummary has no such
         * field.
         */
        public int turn;
        public int distance;
        public int duration;
        private ComplexPt path;
        private ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo.StepPoi> pois;

        void setPath(ComplexPt pathPoints) {
          this.path = pathPoints;
        }

        /**
         * Returns the ComplexPt reference that setPath stored, or null if none was set.
         */
        public ComplexPt getPath() {
          return this.path;
        }

        void setPois(ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo.StepPoi> pois) {
          this.pois = pois;
        }

        public ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo.StepPoi> getPois() {
          return this.pois;
        }

        public RouteStepInfo() {
        }

        public class StepPoi {
          public String name;
          public Point point;
          public int type;
          public String uid;
          public int distanceToNext;
          public int order;

          public StepPoi() {
          }
        }
      }
    }
  }

  /**
   * Taxi estimate with a distance, a price and a description, plus a detail list that only
   * same-package code can replace.
   */
  public class TaxiInfo {
    public int distance;
    public int price;
    public String desc;
    private ArrayList<RouteResult.TaxiInfo.TaxiDetail> details;

    void setDetails(ArrayList<RouteResult.TaxiInfo.TaxiDetail> taxiDetail) {
      this.details = taxiDetail;
    }

    public ArrayList<RouteResult.TaxiInfo.TaxiDetail> getDetails() {
      return this.details;
    }

    public TaxiInfo() {
    }

    public class TaxiDetail {
      public String type;
      public String name;
      public String uid;
      public String desc;

      public TaxiDetail() {
      }
    }
  }
}
