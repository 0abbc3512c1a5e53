package com.baidu.mapframework.util.json;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds GET requests and turns JSON replies into response models with a JsonParser.
 */
public class HttpRequestHelper {
    private final DefaultHttpClient client;

    public HttpRequestHelper(DefaultHttpClient client, String version) {
        this.client = client;
    }

    /**
     * The pairs are sent as a UTF-8 form body.
     */
    public HttpPost createPost(String url, NameValuePair... params) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), StandardCharsets.UTF_8));
        return post;
    }

    /**
     * Sends the request with the client given to the constructor and parses the reply.
     */
    public ResponseModel execute(HttpUriRequest request, JsonParser<? extends ResponseModel> parser, String charset)
            throws Exception {
        return parse(client.execute(request), parser, charset);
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
