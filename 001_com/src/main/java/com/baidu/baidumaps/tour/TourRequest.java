/*
 * Base for page data loaders that fetch paged results over the network. readArguments reads
 * location, city and page size from a Bundle, and the subclass's sendRequest builds its URL from
 * those fields and from HOST and PATH. loadMore allows one outstanding request at a time and stops
 * once the pages received cover totalCount, while onData counts each reply and clears the pending
 * flag.
 */
package com.baidu.baidumaps.tour;

import android.os.Bundle;

import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.platform.comapi.network.NetworkListener;

abstract class TourRequest extends PageDataLoader implements NetworkListener {

    protected static final String HOST = "client.maps.example";
    protected static final String PATH = "/";

    static final String TAG = TourRequest.class.getSimpleName();

    protected int locX;
    protected int locY;
    protected int cityId;
    protected int pageSize;

    private boolean requested;

    protected int responseCount = 0;
    /**
     * Starts at Integer.MAX_VALUE so that paging has no bound until a reply sets a count; volatile
     * because a subclass may write it from a worker thread.
     */
    protected volatile int totalCount = Integer.MAX_VALUE;

    public TourRequest(BasePage page) {
        super(page);
    }

    @Override
    protected void onLoadSuccess() {
        super.onLoadSuccess();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void reset() {
    }

    protected void readArguments(Bundle args) {
        locX = args.getInt("LocX");
        locY = args.getInt("LocY");
        cityId = args.getInt("CityId");
        // The page size defaults to 10, while location and city default to 0 when their keys are
        // absent.
        pageSize = args.getInt("com.baidu.BaiduMap.TOUR_RESULT_COUNT_PER_PAGE_BUNDLE", 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public final boolean loadMore() {
        boolean result = false;
        // Example: with pageSize 10, two responses and totalCount 21, 10 × 2 = 20 < 21, so a
        // request may go. requested is cleared when the response arrives, so one request at a time.
        if (!requested && (pageSize * responseCount < totalCount)) {
            result = sendRequest();
            // The flag is set only when the send succeeds, so a failed send may be tried again at
            // once.
            requested = result;
        }
        return result;
    }

    /**
     * Subclass should call this method first.
     */
    @Override
    public void onData(byte[] data) {
        // Every reply counts as a page, even one that the subclass later fails to parse.
        responseCount++;
        requested = false;
    }

    /**
     * Returns null for null data or for a decoding failure, and callers skip such replies.
     */
    protected static String bytesToString(byte[] data) {
        String json = null;
        if (data != null) {
            try {
                json = new String(data, "UTF-8");
            } catch (Exception e) {
            }
        }
        return json;
    }

    protected abstract boolean sendRequest();
}
