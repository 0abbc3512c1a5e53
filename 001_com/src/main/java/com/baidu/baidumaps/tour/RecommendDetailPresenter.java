/*
 * Loads the detail of one tour recommendation for a page and turns the reply into data the page
 * can show. Arguments give the city, location, page size and either a category or a rid;
 * sendRequest builds a query URL from them and sends it through the shared network manager.
 * Replies are parsed on a worker thread into a RecommendDetailResponse and into a PlaceResult of
 * POIs, and the result or error is posted back to the main looper. The network listener is
 * registered only between onResume and onPause, and saved state keeps the raw JSON so the POI data
 * can be rebuilt after a restore.
 */
package com.baidu.baidumaps.tour;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.platform.comapi.network.NetworkManager;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendDetailPresenter extends TourRequest {

    /**
     * Used both to send requests and to register for their replies, so the two uses must stay
     * equal.
     */
    private static final int REQUEST_CODE = 10002;

    private String rid;

    private String category;
    private String title;

    private RecommendDetailResponse detail;
    private String json;

    /**
     * Filled by TourDataUtils from resultJson; it is rebuilt from the stored JSON after a restore
     * rather than saved itself.
     */
    private PlaceResult pageData = new PlaceResult();
    /**
     * Holds result_type 11, set in the constructor, plus the latest "pois" array, which each
     * successful parse replaces.
     */
    private JSONObject resultJson = new JSONObject();

    /**
     * Bound to the main looper so that listener callbacks run on the UI thread even though parsing
     * runs on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RecommendDetailPresenter(BasePage page) {
        super(page);
        try {
            resultJson.put("result_type", 11);
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume overwrites rid, category and title from the page's static arguments,
        // including values just set by onRestoreState.
        readArguments(RecommendDetailPage.savedArgs);
        NetworkManager.getInstance().addListener(this,REQUEST_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkManager.getInstance().removeListener(this, REQUEST_CODE);
    }


    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        category = args.getString("com.baidu.BaiduMap.TOUR_CATEGORY_BUNDLE");
        rid = args.getString("com.baidu.BaiduMap.TOUR_CATEGORY_RID_BUNDLE");
        title = args.getString("com.baidu.BaiduMap.TOUR_CATEGORY_TITLE_BUNDLE");
    }


    /*
     * Requests the details of a recommendation: by category when no rid is
     * set, otherwise by rid.
     */

    @Override
    public boolean sendRequest() {
        boolean isSuccess = false;
        // The category path runs only when rid is null; with rid "" and a category set, neither
        // branch runs and false is returned.
        if (rid == null&&!TextUtils.isEmpty(category)) {
            // responseCount is sent as the page number, so the first request carries pn=0 and the
            // next pn=1.
            String url = buildCategoryUrl(cityId, category, pageSize, responseCount, locX, locY);
            isSuccess = NetworkManager.getInstance().sendRequest(url, REQUEST_CODE);
        } else if (!TextUtils.isEmpty(rid)) {
            String url = buildDetailUrl(cityId, rid, pageSize, responseCount, locX, locY);
            isSuccess = NetworkManager.getInstance().sendRequest(url, REQUEST_CODE);
        }
        return isSuccess;
    }

    /**
     * Builds the detail query: fixed event parameters, the rid, a fixed category value, the page
     * size and number, and the location formatted as "(x,y)".
     */
    private static String buildDetailUrl(int cityId, String rid, int pageSize, int pageNum, int x, int y) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http");
        b.encodedAuthority(HOST);
        b.encodedPath(PATH);

        b.appendQueryParameter("qt", "event");
        b.appendQueryParameter("event_type", "LYZS");
        b.appendQueryParameter("event_cmd", "detail");

        b.appendQueryParameter("c", "" + cityId);
        b.appendQueryParameter("rid", "" + rid);
        b.appendQueryParameter("category", "特色推荐");
        b.appendQueryParameter("rn", "" + pageSize);
        b.appendQueryParameter("pn", "" + pageNum);
        // For x=100 and y=200 this gives "(100,200)", which appendQueryParameter then encodes.
        b.appendQueryParameter("loc", "(" + x + "," + y + ")");

        String url = b.build().toString();
        // The device location data is concatenated after build(), so Uri.Builder does not encode
        // it.
        url += DeviceInfo.getInstance().getLocationData();
        return url;
    }

    /**
     * Same query as buildDetailUrl, but with no rid and with the caller's category.
     */
    private static String buildCategoryUrl(int cityId, String category, int pageSize, int pageNum, int x, int y) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http");
        b.encodedAuthority(HOST);
        b.encodedPath(PATH);

        b.appendQueryParameter("qt", "event");
        b.appendQueryParameter("event_type", "LYZS");
        b.appendQueryParameter("event_cmd", "detail");

        b.appendQueryParameter("c", "" + cityId);
        b.appendQueryParameter("category", category);
        b.appendQueryParameter("rn", "" + pageSize);
        b.appendQueryParameter("pn", "" + pageNum);
        b.appendQueryParameter("loc", "(" + x + "," + y + ")");

        String url = b.build().toString();
        url += DeviceInfo.getInstance().getLocationData();
        return url;
    }

    @Override
    public void onData(final byte[] data) {
        // The base call counts the reply and clears the pending flag first, so loadMore may send
        // another request while this one is still being parsed.
        super.onData(data);
        new Thread() {
            @Override
            public void run() {
                final String json = bytesToString(data);
                // When the bytes are null or cannot be decoded, neither onDataLoaded nor
                // onDataError is called.
                if (json != null) {
                    try {
                        parseResultList(json);
                        // Invalid JSON, or a reply without "result" or "list", throws here (the
                        // latter as a NullPointerException on list) and is reported as error 1.
                        detail = RecommendDetailResponse.fromJson(new JSONObject(json));
                        // Only a non-zero count that differs is taken: starting from
                        // Integer.MAX_VALUE, a poiCount of 23 sets 23, and a later 0 keeps 23.
                        if (totalCount != detail.result.list.poiCount && detail.result.list.poiCount != 0) {
                            totalCount = detail.result.list.poiCount;
                        }
                        // Kept so that onSaveState can store it and onRestoreState can rebuild
                        // pageData from it.
                        RecommendDetailPresenter.this.json = json;
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(1);
                        return;
                    }
                    if (dataListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dataListener.onDataLoaded();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Copies the reply's result.list.pois into resultJson and converts it into pageData. A missing
     * result or list leaves both unchanged, and a missing or malformed pois array throws a
     * JSONException that is ignored.
     */
    private void parseResultList(String json) {
        try {
            JSONObject result = new JSONObject(json);
            result = result.optJSONObject("result");
            if (result != null) {
                result = result.optJSONObject("list");
                if (result != null) {
                    resultJson.put("pois", new JSONArray(result.optString("pois")));
                    TourDataUtils.parsePoiListJson(resultJson, pageData);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Also called from the worker thread in onData; the callback is posted to the main thread and
     * is dropped when no listener is set.
     */
    @Override
    public void onError(final int errCode) {
        if (dataListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataListener.onDataError(errCode);
                }
            });
        }
    }

    /**
     * Returns the last parsed response, or null before any reply or restore; nothing is cleared.
     */
    public RecommendDetailResponse reset() {
        return detail;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public PlaceResult getPageData() {
        return pageData;
    }

    public JSONObject getResultJson() {
        return resultJson;
    }


    /**
     * pageData is not stored; only the raw JSON and the Serializable response are written.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putString("RID", rid);
        outState.putString("CATEGORY", category);
        outState.putString("FEATURE_TITLE", title);
        outState.putSerializable("RECOMMEND_DETAIL_RESULT", detail);
        outState.putString("JSON_STRING", json);
    }

    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        rid = state.getString("RID");
        category = state.getString("CATEGORY");
        title = state.getString("FEATURE_TITLE");
        detail = (RecommendDetailResponse) state
                .getSerializable("RECOMMEND_DETAIL_RESULT");
        json = state.getString("JSON_STRING");
        // pageData is rebuilt only when JSON was saved; otherwise it stays empty until the next
        // reply.
        if (!TextUtils.isEmpty(json)) {
            parseResultList(json);
        }
    }
}
