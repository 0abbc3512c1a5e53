package com.baidu.mapframework.util.json;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Builds GET requests and turns JSON replies into response models with a JsonParser.
 */
public class HttpRequestHelper {
    public HttpRequestHelper(DefaultHttpClient client, String version) {
    }

    public HttpGet createGet(String url) {
        return new HttpGet(url);
    }

    /**
     * The pair is sent as a cookie.
     */
    public HttpGet createGet(String url, NameValuePair cookie) {
        HttpGet get = new HttpGet(url);
        get.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
        return get;
    }

    public ResponseModel parse(HttpResponse response, JsonParser<? extends ResponseModel> parser, String charset)
            throws Exception {
        String text = EntityUtils.toString(response.getEntity(), charset);
        return parser.parse(new JSONObject(text));
    }
}
