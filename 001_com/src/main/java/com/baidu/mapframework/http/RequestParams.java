package com.baidu.mapframework.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Query parameters of an AsyncHttpClient request. */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams(Map<String, String> source) {
        params.putAll(source);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** "k=v&k2=v2", UTF-8 url-encoded. */
    String toQuery() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** url with the parameters appended as its query. */
    String appendTo(String url) {
        String query = toQuery();
        return query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }
}
