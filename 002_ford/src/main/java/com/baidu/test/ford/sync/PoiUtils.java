/*
 * Two helpers for place data. The first drops list entries whose uid repeats an earlier one,
 * keeping first occurrences in their order. The second turns a geo string into a Point through a
 * native call that returns the coordinates in a Bundle.
 */
package com.baidu.test.ford.sync;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;

public class PoiUtils {
    /**
     * 去除重复的Pois
     * 
     * @param allheadpois
     */
    public static ArrayList<PlaceResult.PlaceItem> removeDuplicatePois(ArrayList<PlaceResult.PlaceItem> allheadpois) {

        // A null list, or one with fewer than two entries, comes back as the same object;
        // otherwise a new list is built.
        if ((allheadpois != null) && (allheadpois.size() >= 2)) {

            ArrayList<PlaceResult.PlaceItem> removedpoilist = new ArrayList<PlaceResult.PlaceItem>();

            // 添加第一个
            removedpoilist.add(allheadpois.get(0));
            for (int i = 1; i < allheadpois.size(); i++) {
                // If an entry or its uid throws during comparison, that entry is dropped and the
                // loop goes on.
                try {
                    PlaceResult.PlaceItem info = allheadpois.get(i);
                    boolean isfind = false;
                    // Each entry is compared with every kept entry, so the work grows with the
                    // square of the list size; for example, uids [a, b, a, null] give [a, b,
                    // null]. An entry with a null uid is never treated as a duplicate.
                    for (int j = 0; !isfind && (j < removedpoilist.size()); j++) {
                        PlaceResult.PlaceItem c_info = removedpoilist.get(j);
                        // Entries count as duplicates by equals on uid, not by identity.
                        if (c_info.uid != null && c_info.uid.equals(info.uid)) {
                            isfind = true;
                        }
                    }
                    if (!isfind) {
                        removedpoilist.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return removedpoilist;
        }
        return allheadpois;
    }

    /**
     * 字符串转point对象
     * 
     * @param geoStr
     *            geo点坐标
     */
    public static Point geoToPoint(String geoStr) {
        Bundle bundle = new Bundle();
        Point pt = new Point();
        bundle.putString("strkey", geoStr);
        // The native call reads the string under strkey and writes ptx and pty into the same
        // Bundle; a key it leaves unset reads back as 0.
        JNITools.TransGeoStr2Pt(bundle);
        pt.x = bundle.getInt("ptx");
        pt.y = bundle.getInt("pty");
        return pt;

    }
}
