/*
 * Holds route request inputs. routeType starts at 2, the value of RouteType.TYPE_OPTION_TWO, and
 * the point and both names start null.
 */
package com.baidu.platform.comapi.parser;

public class NavigationParam {
  public int routeType = 2;
  public com.baidu.platform.comapi.geo.Point point = null;
  public String startName = null;
  public String endName = null;

  public NavigationParam() {
  }

  public static class RouteType {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_OPTION_ONE = 1;
    public static final int TYPE_OPTION_TWO = 2;

    public RouteType() {
    }
  }
}
