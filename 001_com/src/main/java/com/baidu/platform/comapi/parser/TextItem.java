/*
 * Carries a text string that starts empty rather than null.
 */
package com.baidu.platform.comapi.parser;

public class TextItem {
  public String text = "";

  public TextItem() {
  }
}
