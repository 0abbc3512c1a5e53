package com.baidu.baidumaps.common.util;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ListView;

import com.baidu.platform.comapi.util.DeviceInfo;

/**
 * Error-report URLs and post data for the report pages and dialogs, and the fast-scroll switch of
 * long lists.
 */
public class ListScrollHelper {
    private static final String POI_REPORT_URL = "http://client.map.example/correction/poi?uid=";
    private static final String BUS_REPORT_URL = "http://client.map.example/correction/bus?city=";

    /** Report URL of the POI or bus line with this uid. */
    public static String getErrorReportUrl(String uid) {
        return POI_REPORT_URL + Uri.encode(uid);
    }

    /** Bus route report URL for the city name at index. */
    public static String buildUrl(int index, String[] cityNames) {
        return BUS_REPORT_URL + Uri.encode(cityNames[index]);
    }

    /** The device's phone-info query suffix. */
    public static String getPostData() {
        return DeviceInfo.getInstance().getLocationData();
    }

    /** Bus route report body: line and station names, the location suffix, the phone info. */
    public static String buildPostData(String[] lines, String[] stations, String coords) {
        return "line=" + Uri.encode(TextUtils.join(",", lines)) + "&station="
                + Uri.encode(TextUtils.join(",", stations)) + coords + getPostData();
    }

    /** Shows the fast-scroll thumb only when the list holds more than threshold rows. */
    public static void setScrollThreshold(ListView list, int threshold) {
        list.setFastScrollEnabled(list.getCount() > threshold);
    }
}
