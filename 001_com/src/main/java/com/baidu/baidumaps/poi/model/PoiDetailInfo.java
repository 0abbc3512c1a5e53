/*
 * Mutable bundle of public fields that describe a place and its search context. It has no methods,
 * so any code holding a reference can read or change every field directly. Each field keeps the
 * Java default until something assigns it: null for strings, lists, maps and nested objects, zero
 * for numbers and false for flags.
 */
package com.baidu.baidumaps.poi.model;

import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.RouteSegment;

import java.util.ArrayList;
import java.util.Map;

public class PoiDetailInfo {

    public String uid;
    public String title;
    public String shortName;
    public String address;
    public double distance;
    public boolean isVerified;
    public boolean isChain;
    public boolean hasParking;
    public boolean hasWifi;
    public boolean isClosed;
    public boolean isCollected;
    public String openTime;
    public String brand;
    public String price;
    public int commentCount;
    public int totalCount;
    public String category;
    public String subCategories;
    public String email;
    public String phone;
    public String website;
    public String zipCode;
    public int rank;
    public int score;
    public String description;
    public int iconType;
    public int level;
    public boolean hasCoords;
    public boolean isRecommended;
    public String imageUrl;
    public boolean hasDetail;
    public int startHour;
    public int endHour;
    public String cityName;
    public int pageIndex;
    public int pageSize;
    public int viewCount;
    /**
     * Starts as null rather than an empty list, so readers must check it before iterating.
     */
    public ArrayList<String> photos;
    public boolean hasError;
    public String source;
    public String sourceUrl;

    public boolean isOpen;

    /**
     * Values are plain Objects, so readers must cast to whatever type the writer stored under each
     * key.
     */
    public Map<String, Object> extras;
    public BusResult busLineResult;
    public RouteSegment location;
    public FavoritePoi geoPoint;
    public boolean favorite;
    public int pageNum;
    public String remark;

    public int zoomLevel;
    public String nextPageToken;
    public int width;
    public int height;
    public boolean isSelected;
    public int minPrice;
    public int maxPrice;

    public boolean isNearby;
    public String keyword;
    public int resultCount;

    public boolean isLoading;
    public boolean isSelectedOnMap;
    public String placeType;
    public boolean hasNext;
    public int lastResultType;


}
