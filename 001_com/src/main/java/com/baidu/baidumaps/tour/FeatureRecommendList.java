/*
 * Holds one page of feature recommendations: status fields read from the response, plus an item
 * list that starts empty and grows only through addItem.
 */
package com.baidu.baidumaps.tour;

import com.baidu.baidumaps.ugc.usercenter.model.PagedResponse;

import java.util.ArrayList;

public class FeatureRecommendList extends PagedResponse {

    public int errorCode;

    public int type;

    public String errorMessage;

    private ArrayList<FeatureRecommendItem> items;

    public FeatureRecommendList() {
        items = new ArrayList<FeatureRecommendItem>();
    }

    public void addItem(FeatureRecommendItem item) {
        items.add(item);
    }

    /**
     * Returns the list itself, so changes made by callers show up in this object.
     */
    public ArrayList<FeatureRecommendItem> getItems() {
        return items;
    }

}
