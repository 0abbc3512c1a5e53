/*
 * Holds one module's entry from an update reply shaped like
 * {"data":[{"module","result","upgrade":{...}}]}. parseItems turns the whole reply into an array,
 * while parseItem and parseDetail fill the fields of each element. A malformed or empty reply
 * gives the shared EMPTY array.
 */
package com.baidu.platform.comapi.filesync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是模板离线数据包的实体类
 *
 */
public class PlaceUpdaterItem {
    /**
     * 空的模板数据列表
     */
    public static PlaceUpdaterItem[] EMPTY = new PlaceUpdaterItem[0];

    /**
     * 升级详情
     */
    public static class UpgradeDetail {
        //最新模板的版本
        public String newVersion;
        //模板资源目录
        public String rootDir;
        //模板包在服务器上的url地址
        public String upUrl;
        //模板资源的 md5 值
        public String contentMd5;

        @Override
        public String toString() {
            return "UpgradeDetail [new_version=" + newVersion + ", root_dir="
                    + rootDir + ", up_url=" + upUrl + ", content_md5="
                    + contentMd5 + "]";
        }
    }

    /**
     * 模板的名字
     */
    public String moduleName;

    /**
     * 判断模板资源是否有更新
     */
    public int result;

    /**
     * 升级详情
     */
    public UpgradeDetail detail;

    @Override
    public String toString() {
        return "PlaceUpdaterItem [moduleName=" + moduleName + ", result=" + result + ", detail=" + detail + "]";
    }

    /**
     * Never returns null: invalid JSON or a missing or empty data array gives EMPTY, and a data
     * element that is not an object yields an item with default fields.
     */
    public static PlaceUpdaterItem[] parseItems(String json) {
        PlaceUpdaterItem[] items = null;
        try {
            JSONObject alljsn = new JSONObject(json);
            JSONArray dataJsn = alljsn.optJSONArray("data");
            int count = dataJsn == null ? 0 : dataJsn.length();
            if (count == 0) {
                items = EMPTY;
            } else {
                items = new PlaceUpdaterItem[count];
                for (int i = 0; i < count; ++i) {
                    items[i] = parseItem(dataJsn.optJSONObject(i));
                }
            }

        } catch (JSONException e) {
            items = EMPTY;
        }
        return items;
    }

    /**
     * Missing string keys become empty strings and a missing result becomes 0; detail is set
     * whenever jsn is not null, even without an upgrade object.
     */
    public static PlaceUpdaterItem parseItem(JSONObject jsn) {
        PlaceUpdaterItem placeupdata = new PlaceUpdaterItem();
        if (jsn != null) {
            placeupdata.moduleName = jsn.optString("module");
            placeupdata.result = jsn.optInt("result", 0);
            placeupdata.detail = parseDetail(jsn.optJSONObject("upgrade"));
        }
        return placeupdata;
    }

    /**
     * The server key up_addr fills upUrl. Without an upgrade object, all four fields stay null
     * rather than empty.
     */
    private static UpgradeDetail parseDetail(JSONObject jsn) {
        UpgradeDetail detail = new UpgradeDetail();
        if (jsn != null) {
            detail.contentMd5 = jsn.optString("content_md5");
            detail.newVersion = jsn.optString("new_version");
            detail.rootDir = jsn.optString("root_dir");
            detail.upUrl = jsn.optString("up_addr");
        }
        return detail;
    }
}
