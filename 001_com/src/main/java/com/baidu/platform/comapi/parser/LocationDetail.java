/*
 * Wraps one LocationText in the field info, which starts null.
 */
package com.baidu.platform.comapi.parser;

public class LocationDetail {
  public LocationText info;

  public LocationDetail() {
  }
}
