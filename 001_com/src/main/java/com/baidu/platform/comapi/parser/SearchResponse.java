/*
 * Holds search results grouped into SearchGroup entries, each with its own list of SearchEntry.
 * The lists and each entry's extras map are created eagerly, so callers can add to them without
 * null checks. selectedIndex starts at -1, which is outside every list index.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResponse {
  public int selectedIndex = -1;
  public int count = 0;
  public int pageIndex = 0;
  public String keyword = null;
  public ArrayList<SearchResponse.SearchGroup> groups = new ArrayList<>();

  public SearchResponse() {
  }

  public class SearchGroup {
    public int groupId = 0;
    public int total = 0;
    public int pageNum = 0;
    public ArrayList<SearchResponse.SearchGroup.SearchEntry> items = new ArrayList<>();

    public SearchGroup() {
    }

    public class SearchEntry {
      public Point point = null;
      public String name = null;
      public String uid = null;
      public String address = null;
      public String phone = null;
      public int distance = 0;
      public String tag = null;
      public HashMap<String, Object> extras = new HashMap<>();

      public SearchEntry() {
      }
    }
  }
}
