/*
 * Reads a place request's region in URL-encoded form and its raw name from the parsed URL
 * parameters.
 */
package com.baidu.baidumaps.urlparam;

import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;

public class PlaceUrlParam extends UrlParamBase {

    private String region;
    private String name;

    public PlaceUrlParam(String arg) {
        super(arg);
        region = UrlParamUtils.urlEncode(params.get("region"));
        name = params.get("name");
    }

    public String getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }
}
