package com.baidu.test.ford.sync;

import android.os.Bundle;

import com.baidu.platform.comapi.parser.u;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;

public class PoiUtils {
    /**
     * 去除重复的Pois
     * 
     * @param allheadpois
     */
    public static ArrayList<u.d> removeDuplicatePois(ArrayList<u.d> allheadpois) {

        // A null list, or one with fewer than two entries, is returned as it is, not copied.
        if ((allheadpois != null) && (allheadpois.size() >= 2)) {

            ArrayList<u.d> removedpoilist = new ArrayList<u.d>();

            // 添加第一个
            removedpoilist.add(allheadpois.get(0));
            for (int i = 1; i < allheadpois.size(); i++) {
                // If an entry or its k throws during comparison, that entry is dropped and the
                // loop goes on.
                try {
                    u.d info = allheadpois.get(i);
                    boolean isfind = false;
                    for (int j = 0; !isfind && (j < removedpoilist.size()); j++) {
                        u.d c_info = removedpoilist.get(j);
                        // Entries count as duplicates by equals on k, not by identity.
                        if (c_info.k.equals(info.k)) {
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
    public static com.baidu.platform.comapi.a.d geoToPoint(String geoStr) {
        // The string goes to native code under "strkey", and the result comes back under "ptx" and
        // "pty".
        Bundle bundle = new Bundle();
        com.baidu.platform.comapi.a.d pt = new com.baidu.platform.comapi.a.d();
        bundle.putString("strkey", geoStr);
        JNITools.TransGeoStr2Pt(bundle);
        // Bundle.getInt returns 0 for an absent key, so a failed conversion yields (0, 0).
        pt.a = bundle.getInt("ptx");
        pt.b = bundle.getInt("pty");
        return pt;

    }
}
