package com.baidu.mapframework.http;

import java.util.Map;

/** Query parameters of a MapHttpClient request. */
public class HttpRequestParams extends RequestParams {
    public HttpRequestParams(Map<String, String> params) {
        super(params);
    }
}
