/*
 * Collects parsed place entries in the order they are added. The list is created empty in the
 * constructor, so callers can iterate it even when no results arrived.
 */
package com.baidu.baidumaps.personalcenter.commonplace.model;

import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

public class CommonPlaceSearchResult implements ResponseModel {

    private ArrayList<CommonPlaceResultItem> items;

    public CommonPlaceSearchResult() {
        this.items = new ArrayList();
    }

    public void addItem(CommonPlaceResultItem commonPlaceSearchResultResultsType) {
        this.items.add(commonPlaceSearchResultResultsType);
    }

    public ArrayList<CommonPlaceResultItem> getItems() {
        // Returns the internal list itself, so anything a caller adds or removes shows up in this
        // result.
        return this.items;
    }
}
