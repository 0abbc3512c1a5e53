/*
 * Pairs a name with an optional LocationDetail; both fields start null.
 */
package com.baidu.platform.comapi.parser;

public class LocationRef {
  public String name;
  public LocationDetail detail;

  public LocationRef() {
  }
}
