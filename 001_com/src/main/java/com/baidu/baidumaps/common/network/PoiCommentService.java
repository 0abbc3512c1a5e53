/*
 * Builds signed comment query strings and posts POI comments. The two build methods fill a HashMap
 * and return what UrlParams.signParams makes of it. postComment instead sends the fields as
 * name-value pairs through the HttpRequestHelper made in the constructor and parses the reply with
 * SubmitFeedbackParser. Its address is baseUrl plus the URL-encoded OS version and DeviceInfo's
 * location data.
 */
package com.baidu.baidumaps.common.network;

import android.content.Context;

import com.baidu.baidumaps.ugc.usercenter.data.UrlParams;
import com.baidu.mapframework.util.http.HttpClientFactory;
import com.baidu.mapframework.util.json.HttpRequestHelper;
import com.baidu.mapframework.util.json.model.FeedbackItem;
import com.baidu.mapframework.util.json.model.SubmitFeedbackResponse;
import com.baidu.mapframework.util.json.parser.SubmitFeedbackParser;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PoiCommentService {

    Context appContext;
    public String baseUrl = "https://client.maps.example/?qt=sbcomadd&os=";

    private DefaultHttpClient httpClient = null;

    private HttpRequestHelper requestHelper;

    public PoiCommentService(Context c) {
        appContext = c;
        // The client and the helper are created once here and reused by every postComment call.
        httpClient = HttpClientFactory.createHttpClient(appContext);
        requestHelper = new HttpRequestHelper(httpClient, "1");
    }

    public String buildSignedGoodCommentUrl() {

        // Every value is fixed except the URL-encoded OS version, so each call signs the same
        // parameters apart from that one.
        HashMap<String, String> params = new HashMap<>();

        params.put("shopId", "0e0721c855a44eebcf760b91");
        params.put("detail", "good");
        params.put("recomType", String.valueOf(1));
        params.put("fromType", String.valueOf(1));
        params.put("averagePay", String.valueOf(20));
        params.put("userId", "123456");
        params.put("qt", "comment");
        params.put("phoneinfo", URLEncoder.encode(DeviceInfo.getInstance().getOsVersion()));

        String sing = UrlParams.signParams(params);

        return sing;
    }

    public String buildCommentUrl(FeedbackItem fbItem) {

        // A null item yields an empty string instead of a signed one; the anonymous HashMap
        // subclass fills itself in its instance initializer.
        return ((fbItem == null) ? "" : UrlParams.signParams(new HashMap<String, String>() {
                    {
                        // id, description and uid are URL-encoded, and the one-argument
                        // URLEncoder.encode throws NullPointerException when any of them is null.
                        put("poiId", URLEncoder.encode(fbItem.id));
                        put("content", URLEncoder.encode(fbItem.description));
                        // type and pay become decimal strings, e.g. a pay of 20 gives "20".
                        put("recomType", String.valueOf(fbItem.type));
                        put("averagePay", String.valueOf(fbItem.pay));
                        put("bduss", URLEncoder.encode(fbItem.uid));
                        put("qt", "comment");
                        put("os", URLEncoder.encode(DeviceInfo.getInstance().getOsVersion()));
                    }
                }));
    }

    public SubmitFeedbackResponse postComment(String url, FeedbackItem fbItem) {
        // A null or empty url, a null item or a missing helper each return null before any request
        // is made; the request address itself is built from baseUrl, not from url.
        if (url == null || url != null && url.length() == 0) {
            return null;
        }

        if (fbItem == null) {
            return null;
        }

        if (requestHelper == null) {
            return null;
        }
        // The fields go in as raw pairs here, whereas buildCommentUrl URL-encodes id, description
        // and uid.
        BasicNameValuePair mParamId = new BasicNameValuePair("poiId", fbItem.id);
        BasicNameValuePair mParamContent = new BasicNameValuePair("content", fbItem.description);
        BasicNameValuePair mParamType = new BasicNameValuePair("recomType",
                String.valueOf(fbItem.type));
        BasicNameValuePair mParamPay = new BasicNameValuePair("averagePay",
                String.valueOf(fbItem.pay));
        BasicNameValuePair mParamUid = new BasicNameValuePair("bduss", fbItem.uid);
        // The os= parameter that baseUrl ends with takes the OS version; the phone's parameters
        // follow, as on the other requests.
        String fullurl = baseUrl + URLEncoder.encode(DeviceInfo.getInstance().getOsVersion())
                + DeviceInfo.getInstance().getLocationData();
        HttpPost httppost = requestHelper.createPost(fullurl, mParamId, mParamContent, mParamType,
                mParamPay, mParamUid);

        // Any exception from the request, the parse or the check below leaves null, so a caller
        // gets the same null for a failed request as for invalid input.
        SubmitFeedbackResponse mResult = null;
        try {
            mResult = (SubmitFeedbackResponse) requestHelper.execute(httppost, new SubmitFeedbackParser(),
                    "UTF-8");
            // 响应中缺少结果时抛出异常，结果作废
            int code = mResult.result.errorCode;
        } catch (Exception e) {
            mResult = null;
        }
        return mResult;
    }

}
