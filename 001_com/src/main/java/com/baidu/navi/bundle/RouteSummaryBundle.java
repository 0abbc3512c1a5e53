/*
 * Formats route distance and time into one display string stored under distanceandtime. The text
 * covers either the whole route, from NavEngine data, or the remaining distance and time the
 * caller passes in. Each builder also clears NaviBundles.sharedBundle and copies its result into
 * it, so that shared Bundle holds only the last summary built.
 */
package com.baidu.navi.bundle;

import android.os.Bundle;

import com.baidu.navi.NaviBundles;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.util.NaviUtil;
import com.baidu.navi.util.NaviUtil.LangEnum;

public class RouteSummaryBundle {

    private static RouteSummaryBundle instance = null;

    public static RouteSummaryBundle getInstance() { 
        if (instance == null) { 
            instance = new RouteSummaryBundle(); 
        } 
        
        return instance; 
    }
    
    public Bundle buildRouteSummaryBundle() {
        Bundle bundle = new Bundle();
        
        // The session's route calculation mode is passed as the first argument. The reply must be
        // non-null, because getInt is called on it directly.
        Bundle routeGuideSumBundle = NavEngine.getInstance().getNaviBundle(266534912, NaviSession.getInstance().getRouteCalcMode(), 0);
        int mDistance = routeGuideSumBundle.getInt("totaldistance");
        int mTime = routeGuideSumBundle.getInt("totaltime");
        StringBuffer mDistanceDisplay = new StringBuffer("");
        StringBuffer mTimeDisplay = new StringBuffer("");
        // If either total is zero, both display parts stay empty and the text becomes the prefix
        // followed by a lone slash.
        if (mDistance != 0 && mTime != 0) {
            NaviUtil.formatDistance(mDistance, LangEnum.ZH, mDistanceDisplay);
            NaviUtil.formatTimeDetailed(mTime, 2, mTimeDisplay);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("全程").append(mDistanceDisplay).append("/").append(mTimeDisplay);
        String NavStartBarText = sb.toString();
        bundle.putString("distanceandtime", NavStartBarText);
        
        // Clearing first drops any keys left by an earlier summary before the new one is merged
        // in.
        NaviBundles.sharedBundle.clear();
        NaviBundles.sharedBundle.putAll(bundle);
        
        return bundle;
    }
    
    public Bundle buildRemainingSummaryBundle(int distance, int time) {
        StringBuffer mDistanceDisplay = new StringBuffer();
        // Unlike the whole-route builder, zero values are formatted here rather than skipped.
        NaviUtil.formatDistance(distance, LangEnum.ZH, mDistanceDisplay);
        StringBuffer mTimeDisplay = new StringBuffer();
        NaviUtil.formatTimeDetailed(time, 2, mTimeDisplay);
        
        StringBuffer sb = new StringBuffer();
        sb.append("剩余").append(mDistanceDisplay).append("/").append(mTimeDisplay);
        String NavStartBarText = sb.toString();
        Bundle bundle = new Bundle();
        bundle.putString("distanceandtime", NavStartBarText);
        
        NaviBundles.sharedBundle.clear();
        NaviBundles.sharedBundle.putAll(bundle);
        
        return bundle;
    }
}
