/*
 * Holds suggestion settings: a filter, a list of location references, and a list of supported type
 * names that starts with one entry.
 */
package com.baidu.platform.comapi.parser;

import android.text.TextUtils;

import java.util.ArrayList;

public class SuggestParam {
  public SuggestParam.SuggestFilter filter = new SuggestParam.SuggestFilter();
  public ArrayList<LocationRef> items;
  public ArrayList<String> types = new ArrayList<>();

  public boolean isSupportedType(String type) {
    // Null or empty input gives false through TextUtils.isEmpty; anything else must match a list
    // entry exactly, case included.
    return TextUtils.isEmpty(type)?false:this.types.contains(type);
  }

  public SuggestParam() {
    this.types = new ArrayList<>();
    this.types.add("jumpto");
  }

  public class SuggestFilter {
    public int type;
    public int error;
    public String version;

    public SuggestFilter() {
    }
  }
}
