/*
 * Holds six string arrays plus a few public result fields. The arrays can be replaced only through
 * package-private setters, so code outside this package can read them but not swap them, and each
 * array getter hands back the stored reference itself. The indexed getters check only the upper
 * bound of the index.
 */
package com.baidu.platform.comapi.parser;

public class AddressComponents {
  private String[] poiNames;
  private String[] poiAddrs;
  private String[] cityNames;
  private String[] districtNames;
  private String[] roadNames;
  private String[] cityIds;
  public String address;
  public boolean valid;
  public int resultType;
  public int resultCount;

  public AddressComponents() {
  }

  public String[] getPoiNames() {
    return poiNames;
  }

  public String getPoiName(int index) {
    // Returns null when index is at or past the end, e.g. length 2 and index 2 gives null. A
    // negative index still throws, and so does any call made before a non-null array was set; the
    // same holds for the other indexed getters below.
    return poiNames.length > index ? poiNames[index] : null;
  }

  void setPoiNames(String[] poiname) {
    poiNames = poiname;
  }

  public String[] getPoiAddrs() {
    return poiAddrs;
  }

  public String getPoiAddr(int index) {
    return poiAddrs.length > index ? poiAddrs[index] : null;
  }

  void setPoiAddrs(String[] poiaddr) {
    poiAddrs = poiaddr;
  }

  public String[] getCityNames() {
    return cityNames;
  }

  public String getCityName(int index) {
    return cityNames.length > index ? cityNames[index] : null;
  }

  void setCityNames(String[] cityname) {
    cityNames = cityname;
  }

  public String[] getDistrictNames() {
    return districtNames;
  }

  public String getDistrictName(int index) {
    return districtNames.length > index ? districtNames[index] : null;
  }

  void setDistrictNames(String[] districtname) {
    districtNames = districtname;
  }

  public String[] getRoadNames() {
    return roadNames;
  }

  public String getRoadName(int index) {
    return roadNames.length > index ? roadNames[index] : null;
  }

  void setRoadNames(String[] roadname) {
    roadNames = roadname;
  }

  public String[] getCityIds() {
    return cityIds;
  }

  public String getCityId(int index) {
    return cityIds.length > index ? cityIds[index] : null;
  }

  void setCityIds(String[] cityid) {
    cityIds = cityid;
  }
}
