/*
 * Holds a city lookup result: one CityInfo, a list of CityItem entries, and a count that is stored
 * separately rather than taken from the list size. All three are written only through
 * package-private setters, while total and hasMore are public fields.
 */
package com.baidu.platform.comapi.parser;

import java.util.ArrayList;

public class CityResult {
  public int total;
  public boolean hasMore;
  private int cityCount;
  private CityInfo city;
  private ArrayList<CityItem> citys;

  void setCityCount(int cityCount) {
    this.cityCount = cityCount;
  }

  public int getCityCount() {
    return this.cityCount;
  }

  void setCity(CityInfo cityInfo) {
    this.city = cityInfo;
  }

  public CityInfo getCity() {
    return this.city;
  }

  void setCitys(ArrayList<CityResult.CityItem> citys) {
    this.citys = citys;
  }

  public ArrayList<CityResult.CityItem> getCitys() {
    return this.citys;
  }

  public CityResult() {
  }

  public class CityItem {
    public int cityId;
    public int count;
    public String cityName;

    public CityItem() {
    }
  }
}
