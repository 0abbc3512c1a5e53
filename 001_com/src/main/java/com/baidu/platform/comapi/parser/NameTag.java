package com.baidu.platform.comapi.parser;

public class NameTag {
  public String name = null;
  /**
   * Defaults to -1 until a type is assigned; name stays null until set.
   */
  public int typeId = -1;

  public NameTag() {
  }
}
