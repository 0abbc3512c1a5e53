package com.baidu.platform.comapi.parser;

public class NameTag {
  public String url = null;
  /**
   * Defaults to -1 until a type is assigned; url stays null until set.
   */
  public int typeId = -1;

  public NameTag() {
  }
}
