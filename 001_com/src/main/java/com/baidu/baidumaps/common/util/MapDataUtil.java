/*
 * Derives values from map and search data: "x_y" keys for the tiles covering the visible bound,
 * the search entry matching a uid, a bounding box over place results, a JSON string for one point,
 * and whether a result list should be shown. The methods share no state and each reads only its
 * arguments. shouldShowList is the one method that also writes to its argument, setting hasNext on
 * the PlaceResult it is given.
 */
package com.baidu.baidumaps.common.util;

import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.SearchResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDataUtil {
    /**
     * Returns "x_y" keys for the tiles covering bound, at most 50 of them.
     */
    public static String[] getTileKeys(MapStatus s) {
        //根据level计算当前可视区在大地图区域像素（256个像素对应区域一样）
        double dScreenHeight = Math.pow(2, 18 - (int) s.level);
        //初始化
        ArrayList<String> arrayXY = new ArrayList<String>();
        // Tile edge in map units: 256 at level 18 and 256 * 8 = 2048 at level 15. The level is
        // cast to int first, so 15.7 is treated as 15.
        int height = (int) (256 * dScreenHeight);
        int x_left, y_top;
        int x_right;
        int y_bottom;

        MapStatus.GeoRound rt = s.bound;
        x_left = (int) rt.left;
        // Java integer division truncates toward zero, so a negative coordinate steps down one
        // extra tile: -100 / 256 is 0, and subtracting 1 gives tile -1.
        if (x_left < 0) {
            x_left = x_left / height - 1;
        } else {
            x_left = x_left / height;
        }
        y_top = (int) rt.top;
        if (y_top < 0) {
            y_top = y_top / height - 1;
        } else {
            y_top = y_top / height;
        }
        x_right = (int) rt.right;
        if (x_right < 0) {
            x_right = x_right / height - 1;
        } else {
            x_right = x_right / height;
        }
        y_bottom = (int) rt.bottom;
        if (y_bottom < 0) {
            y_bottom = y_bottom / height - 1;
        } else {
            y_bottom = y_bottom / height;
        }
        String strXY = "";
        int nCount = 0;
        // Keys run column by column, x from left to right and y from bottom to top, so top must be
        // the larger y. If left > right or bottom > top, no key is produced and the array is
        // empty.
        for (int x = x_left; x <= x_right; x++) {
            for (int y = y_bottom; y <= y_top; y++) {
                strXY = String.format("%d_%d", x, y);
                arrayXY.add(strXY);
                nCount++;
                // The inner break ends only the current column; the check after the inner loop
                // stops the remaining columns, so everything after the 50th key is dropped.
                if (nCount >= 50) {
                    break;
                }

            }
            if (nCount >= 50) {
                break;
            }
        }
        String[] tt = new String[arrayXY.size()];
        arrayXY.toArray(tt);
        return tt;

    }

    /**
     * uid is compared with entry.uid. Returns the first match, or null if none matches or there
     * is no data.
     */
    public static SearchResponse.SearchGroup.SearchEntry findItemByUid(String uid,SearchResponse result) {
        SearchResponse.SearchGroup.SearchEntry  entry = null;
        if (result == null) {
            return entry;
        }

        ArrayList<SearchResponse.SearchGroup> blocks = result.groups;
        if (blocks == null) {
            return entry;
        }
        
        for (int i = 0; i < blocks.size(); i++) {
            ArrayList<SearchResponse.SearchGroup.SearchEntry> items = blocks.get(i).items;
            if (items == null) {
                continue;
            }
            for (int j = 0; j < items.size(); j++) {
                entry = items.get(j);
                // Null entries and entries without a uid are skipped. A null uid never matches,
                // because equals(null) is false.
                if (entry == null || entry.uid == null || !(entry.uid.equals(uid))) {
                    continue;
                } else {
                    return entry;
                }
            }
        }
        
        return null;
    }

    public static MapBound computeBound(PlaceResult placeResult) {
        if (placeResult == null || placeResult.getPoiInfo() == null) {
            return null;
        }

        MapBound bound = new MapBound();
        int lbx = 0;
        int lby = 0;
        int rtx = 0;
        int rty = 0;
        
        ArrayList<PlaceResult.PlaceItem> pois = placeResult.getPoiInfo();
        int size = pois.size();
        // Counts type-2 places. i equals filterIndex only while every earlier place was type 2, so
        // the first non-type-2 place seeds the box and later ones widen it. Example: types
        // [2,1,2,1] seed at i=1, and i=3 is not equal to filterIndex 2, so that place widens the
        // box.
        int filterIndex = 0;
        for (int i=0; i<size; i++) {
            PlaceResult.PlaceItem poi = pois.get(i);
            if (poi.type == 2) {
                ++filterIndex;
                continue;
            }
            
            if (i == filterIndex) {
                lbx = poi.point.x;
                lby = poi.point.y;
                rtx = poi.point.x;
                rty = poi.point.y;
            } else {
                lbx = Math.min(lbx, poi.point.x);
                lby = Math.min(lby, poi.point.y);
                rtx = Math.max(rtx, poi.point.x);
                rty = Math.max(rty, poi.point.y);
            }
        }
        
        // If the list is empty or every place is type 2, both corners stay at 0,0.
        bound.leftBottomPt.x = lbx;
        bound.leftBottomPt.y = lby;

        bound.rightTopPt.x = rtx;
        bound.rightTopPt.y = rty;
        
        return bound;
    }
    
    public static String buildPoiJson(Point pt, String name, String content) {
        JSONObject json = new JSONObject();
        String s = null;
        try {
            // The type and result_type values are fixed codes. The address key is written only
            // when content is non-null and non-empty.
            json.put("type", 103);
            json.put("x", pt.x);
            json.put("y", pt.y);
            json.put("name", name);
            if (content != null && !"".equals(content)) {
                json.put("address", content);
            }
            json.put("result_type", 33);
            
            // If put throws JSONException, s is still null, so the method returns null.
            s = json.toString();
        }
        catch (JSONException e) {}
        
        return s;
    }
    
    public static boolean shouldShowList(PlaceResult searchResult) {
        boolean bListFlag = true;
        boolean bHasLine = false;
        
        int nAccFlag = 0;
        // Reads getCountNum() entries from getPoiInfo(). The scan stops at the first type 2 or
        // type 4 entry, so nAccFlag counts open entries only before that point.
        for (int i=0; i<searchResult.getCountNum(); i++) {
            if (searchResult.getPoiInfo().get(i).type == 2 || searchResult.getPoiInfo().get(i).type == 4) {
                bHasLine = true;
                break;
            }
            
            if (searchResult.getPoiInfo().get(i).isOpen) {
                nAccFlag++;
            }
        }
        
        // hasNext becomes true when at least one of the scanned entries is open.
        if (nAccFlag > 0) {
            searchResult.hasNext = true;
        } else {
            searchResult.hasNext = false;
        }
        
        // The list is hidden for a first page with no line entry, a cached result, a single
        // result, or exactly one open entry. Example: pageIndex 1, no line entry and 5 results
        // gives false.
        if ((searchResult.pageIndex == 1 && !bHasLine) || searchResult.isFromCache || searchResult.getCountNum() == 1 || nAccFlag == 1) {
            bListFlag = false;
        }
        
        // This check runs last, so a single result that is a line entry shows the list even though
        // the check above cleared the flag.
        if (searchResult.getCountNum() == 1 && bHasLine) {
            bListFlag = true;
        }
        
        return bListFlag;
    }
}
