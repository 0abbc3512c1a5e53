/*
 * Holds one page of a place search: paging and status fields, a list of place items, centre
 * points, and sub-records for the address, spelling correction, query suggestions, current city
 * and query parameters. Five of the sub-records are created eagerly in field initializers, so
 * their getters return an object unless a setter stored null. The getters treat missing data
 * differently: the poi list turns an empty list into null, the current city falls back to
 * CityInfo.DEFAULT, and the rest return the field as stored. All nested classes except PlaceFlags
 * are inner classes and need an enclosing PlaceResult to create.
 */
package com.baidu.platform.comapi.parser;

import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaceResult {
  public int pageIndex;
  public int pageSize;
  public boolean isSuccess;
  public boolean hasNext;
  public String language;
  public String regionName;
  public String status;
  public String message;
  public boolean isFromCache;
  public int radius;
  private int totalNum;
  private int countNum;
  private ArrayList<PlaceResult.PlaceItem> poiInfo;
  private ArrayList<PlaceResult.PlaceItem> centerPoints;
  /**
   * keyword starts as an empty string rather than null, unlike the other public strings here.
   */
  public String keyword = "";
  private PlaceResult.AddressInfo addrInfo = new PlaceResult.AddressInfo();
  private PlaceResult.PyCorrection pyCorrect = new PlaceResult.PyCorrection();
  private PlaceResult.SuggestQuery suggestQuery = new PlaceResult.SuggestQuery();
  private CityInfo currentCity = new CityInfo();
  private PlaceResult.PlaceParam placeParam = new PlaceResult.PlaceParam();

  void setTotalNum(int totalNum) {
    this.totalNum = totalNum;
  }

  public int getTotalNum() {
    return this.totalNum;
  }

  /**
   * Public, unlike setTotalNum, so code outside this package can change the count; it is not tied
   * to the size of the poi list.
   */
  public void setCountNum(int countNum) {
    this.countNum = countNum;
  }

  public int getCountNum() {
    return this.countNum;
  }

  void setAddrInfo(PlaceResult.AddressInfo addrinfo) {
    this.addrInfo = addrinfo;
  }

  public PlaceResult.AddressInfo getAddrInfo() {
    // Both branches yield the field, so null comes back only after setAddrInfo(null);
    // getPyCorrect, getSuggestQuery and getPlaceParam follow the same pattern.
    return this.addrInfo != null?this.addrInfo:null;
  }

  void setPyCorrect(PlaceResult.PyCorrection py_correct) {
    this.pyCorrect = py_correct;
  }

  public PlaceResult.PyCorrection getPyCorrect() {
    return this.pyCorrect != null?this.pyCorrect:null;
  }

  void setSuggestQuery(PlaceResult.SuggestQuery suggest_query) {
    this.suggestQuery = suggest_query;
  }

  public PlaceResult.SuggestQuery getSuggestQuery() {
    return this.suggestQuery != null?this.suggestQuery:null;
  }

  void setCurrentCity(CityInfo currentCity) {
    this.currentCity = currentCity;
  }

  public CityInfo getCurrentCity() {
    // In place of a stored null this returns CityInfo.DEFAULT, so callers only see null if that
    // value itself is null.
    return this.currentCity != null?this.currentCity: CityInfo.DEFAULT;
  }

  void setPlaceParam(PlaceResult.PlaceParam placeParam) {
    this.placeParam = placeParam;
  }

  public PlaceResult.PlaceParam getPlaceParam() {
    return this.placeParam != null?this.placeParam:null;
  }

  public void setPoiInfo(ArrayList<PlaceResult.PlaceItem> poiInfo) {
    this.poiInfo = poiInfo;
  }

  public ArrayList<PlaceResult.PlaceItem> getPoiInfo() {
    // A null list and an empty list both come back as null, so a non-null result has at least one
    // element. getCenterPoints has no such check and can return an empty list.
    return this.poiInfo != null && this.poiInfo.size() > 0?this.poiInfo:null;
  }

  void setCenterPoints(ArrayList<PlaceResult.PlaceItem> centerPt) {
    this.centerPoints = centerPt;
  }

  public ArrayList<PlaceResult.PlaceItem> getCenterPoints() {
    return this.centerPoints;
  }

  public PlaceResult() {
  }

  public class SuggestQuery {
    public int count;
    public String[] queries;

    public SuggestQuery() {
    }
  }

  public class RegionRef {
    public String url;
    public String imageUrl;

    public RegionRef() {
    }
  }

  public static class PlaceFlags {
    public boolean showMapButton;
    public boolean showBookInfo;
    public boolean showImage;
    public boolean showName;
    public boolean showIcon;
    public boolean showDistance;
    public boolean showAddress;
    public boolean showOverallRating;
    public boolean showPrice;
    public boolean showEpChar;
    public boolean showEcReason;
    public boolean showPhoneButton;

    public PlaceFlags() {
    }
  }

  public class PlaceItem {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_AREA = 2;
    public static final int TYPE_ROAD = 3;
    public static final int TYPE_POI = 4;
    public static final int TYPE_BUS = 5;
    /**
     * The codes jump from 5 to 9; no code in this class checks that type holds one of these
     * constants.
     */
    public static final int TYPE_SUBWAY = 9;
    public static final int TYPE_STATION = 10;
    public static final int TYPE_ENTRANCE = 11;

    public Point point;
    public String name;
    public int type;
    public String uid;
    public String poiId;
    public int distance;
    public String address;
    public String phone;
    public boolean isOpen;
    public int rating;
    public String url;
    public String summary;
    public ArrayList<String> tagList;
    public PlaceResult.PlaceFlags flags;
    public String desc;
    public int count;
    /**
     * Created per item so extra values can be put without a null check.
     */
    public HashMap<String, Object> extras = new HashMap<>();
    public int displayType;
    public int extraFlag;
    public int extraType;
    public String extraData;
    public PlaceItem() {
    }
  }

  public class PlaceParam {
    public String query;
    public String region;
    public int pageIndex;
    public int pageSize;
    public PlaceResult.RegionRef filter;

    public PlaceParam() {
        // filter starts null, like query and region; the two paging ints start at 0.
        this.filter = null;
    }
  }

  public class PyCorrection {
    public int correction;
    public String[] words;

    public PyCorrection() {
    }
  }

  public class AddressInfo {
    public String city;
    public String province;
    public Point point;
    public int level;

    public AddressInfo() {
    }
  }
}
