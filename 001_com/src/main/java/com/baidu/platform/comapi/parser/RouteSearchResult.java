/*
 * Holds a paged route search result in which every field starts with an explicit default: counts
 * 0, flags false, references null and some strings empty. A route is a RouteOption whose
 * RouteDetail keeps steps as a list of lists of RouteStep, and each step may carry a StepDetail
 * for a stop and a list of RoutePoi. All nested classes are inner classes, so each needs an
 * enclosing instance, e.g. detail.new RouteStep().
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.ComplexPt;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

public class RouteSearchResult {
  public int pageNum = 0;
  public int pageSize = 0;
  public int total = 0;
  public int type = 0;
  public boolean hasMore = false;
  public CityInfo city = null;
  public RouteSearchResult.RouteHint origin = null;
  public RouteSearchResult.RouteHint destination = null;
  public ArrayList<RouteSearchResult.RouteOption> routes = null;
  /**
   * The taxi field holds an AreaInfo, with a name, level, count, flag and a list of AreaItem
   * entries.
   */
  public RouteSearchResult.AreaInfo taxi = null;
  /**
   * text is a TextItem, whose own text starts as an empty string.
   */
  public TextItem text = null;

  public RouteSearchResult() {
  }

  public class AreaInfo {
    public ArrayList<RouteSearchResult.AreaInfo.AreaItem> items = null;
    public String name = null;
    public int level = 0;
    public int count = 0;
    public int flag = 0;

    public AreaInfo() {
    }

    public class AreaItem {
      public String id = null;
      public String name = null;
      public String code = null;
      public String type = null;

      public AreaItem() {
      }
    }
  }

  public class RouteOption {
    public RouteSearchResult.RouteOption.RouteDetail detail = null;

    public RouteOption() {
    }

    public class RouteDetail {
      public Point start = null;
      public Point end = null;
      public int distance = 0;
      public int duration = 0;
      public String name = null;
      public String desc = null;
      /**
       * Two levels of lists, read as steps.get(i).get(j); the field starts null, so check it and
       * each inner list before indexing.
       */
      public ArrayList<ArrayList<RouteSearchResult.RouteOption.RouteDetail.RouteStep>> steps = null;
      public int type = 0;
      /**
       * tag, label and note start as empty strings, not null, unlike name and desc above.
       */
      public String tag = "";
      public String label = "";
      public String note = "";

      public RouteDetail() {
      }

      public class RouteStep {
        public int index = 0;
        public int type = 0;
        public int distance = 0;
        public Point point = null;
        public Point exit = null;
        public ComplexPt segment = null;
        public String name = null;
        public RouteSearchResult.RouteOption.RouteDetail.RouteStep.StepDetail stop = null;
        public ArrayList<RouteSearchResult.RouteOption.RouteDetail.RouteStep.RoutePoi> pois = null;
        public int order = 0;
        /**
         * desc and note start empty rather than null, while name, stop and pois start null.
         */
        public String desc = "";
        public String note = "";

        public RouteStep() {
        }

        public class RoutePoi {
          public String name = null;
          public Point point = null;
          public int type = 0;
          public String uid = null;
          public String tag = null;
          public String addr = null;

          public RoutePoi() {
          }
        }

        public class StepDetail {
          public String name = null;
          public int type = 0;
          public String uid = null;
          public String tag = null;
          public String desc = null;
          public String code = null;
          public String addr = null;
          public String phone = null;
          public String url = null;
          public int index = 0;
          public int distance = 0;
          public int duration = 0;
          /**
           * These three indexes start at -1, because 0 is a valid list position; test for -1
           * before using any of them to index.
           */
          public int lineIndex = -1;
          public int startIndex = -1;
          public int endIndex = -1;

          public StepDetail() {
          }
        }
      }
    }
  }

  public class RouteHint {
    public boolean isValid = false;
    public String text = null;
    public String url = null;
    public Point point = null;

    public RouteHint() {
    }
  }
}
