/*
 * Holds a theme map's title, count and type, plus a growable list of detail items filled through
 * addDetail.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import java.util.ArrayList;

import com.baidu.mapframework.util.json.ResponseModel;

public class ThemeMapDetails implements ResponseModel {

    public String title;

    public int count;
    
    public int type;
    
    private ArrayList<ThemeMapDetailsItem> details = new ArrayList<ThemeMapDetailsItem>();

    public void addDetail(ThemeMapDetailsItem detail) {
        details.add(detail);
    }

    /**
     * Returns the backing list itself, so changes made through it alter this object.
     */
    public ArrayList<ThemeMapDetailsItem> getDetails() {
        return details;
    }
}
