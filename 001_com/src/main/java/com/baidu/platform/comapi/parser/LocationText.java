/*
 * Carries one text string, which starts null until assigned.
 */
package com.baidu.platform.comapi.parser;

public class LocationText {
  public String text;

  public LocationText() {
  }
}
