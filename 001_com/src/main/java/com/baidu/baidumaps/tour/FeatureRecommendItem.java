package com.baidu.baidumaps.tour;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Fields stay null or 0 for keys missing from the JSON. poiCount comes from "numberOfPOI".
 */
public class FeatureRecommendItem implements ResponseModel {

    public String recommendId;

    /**
     * The title is the title of the recommend.
     */
    public String title;

    public String description;

    public String picUrl;
    public int poiCount;
}
