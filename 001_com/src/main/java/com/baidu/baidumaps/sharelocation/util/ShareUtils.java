/*
 * Stateless static helpers for location sharing. They convert between seconds and milliseconds,
 * and produce several relative-time texts in Chinese using TimeFormatter in the device's default
 * time zone, plus countdown text. They also parse "x,y" integer points, compute a bounding box
 * over them, and add a home-screen shortcut by broadcast. On Flyme builds the shortcut is replaced
 * by a tip toast.
 */
package com.baidu.baidumaps.sharelocation.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.util.time.TimeFormatter;
import com.baidu.platform.comapi.geo.MapBound;

import java.util.ArrayList;
import java.util.TimeZone;

public class ShareUtils {

	/**
	 * 毫秒转化为秒
	 * @param millisSecond
	 * @return
	 */
	public static int toSeconds(long millisSecond) {
		// Integer division truncates, so 1999 ms gives 1. intValue keeps only the low 32 bits of
		// larger results.
		int second =  Long.valueOf(millisSecond / 1000).intValue();
        return second;
	}
	
	/**
	 * 秒转化为毫秒
	 * @param second
	 * @return
	 */
	public static long toMillis(long second) {
		return second * 1000;
	}
	
	/********************************* 时间处理 ************************************/	
	public static String formatFriendlyTime(long createTimeStamp, long nowTimeStamp) {
	    String dateString = "";
	    TimeZone timeZone = TimeZone.getDefault();
	    TimeFormatter createTime = TimeFormatter.fromTimestamp(createTimeStamp, timeZone);
	    TimeFormatter now = TimeFormatter.fromTimestamp(nowTimeStamp, timeZone);
	    boolean isSameDay = createTime.isSameDay(now);
	    if (isSameDay) {
	        // Whole minutes, truncated: 239 seconds gives 3, which still counts as "just now"
	        // (刚刚). Same-day times over 3 minutes show the clock time instead.
	        long minncounter = createTime.secondsBetween(now) / 60L;
	        if (minncounter <= 3L) {
	            dateString = "刚刚";
	        } else {
	            dateString = createTime.format("hh:mm");
	        }
	    } else {
	        // A difference of 1 day means yesterday with the time, and 2 to 30 days means "N days
	        // ago". Above 30, the days are divided by 30, so 95 days gives "3 months ago" (3月前)
	        // and 180 or more gives "half a year ago". Any other value returns an empty string.
	        int duration = createTime.daysBetween(now);
	        if (duration == 1) { //昨天
	            dateString = "昨天 " + createTime.format("hh:mm");
	        } else if ( duration > 1 && duration <= 30) { //一月内
	            dateString = duration + "天前";
	        } else if (duration > 30) {
	            duration /= 30; 
	            if (duration >= 6) { // 半年之前
	                dateString = "半年前";
	            } else { //半年之内
	                dateString = duration + "月前";
	            }
	        }
	    }
	    return dateString;
	}
	
	public static String formatChatTime(long createTimeStamp, long nowTimeStamp) {
        String dateString = "";
        TimeZone timeZone = TimeZone.getDefault();
        TimeFormatter createTime = TimeFormatter.fromTimestamp(createTimeStamp, timeZone);
        TimeFormatter now = TimeFormatter.fromTimestamp(nowTimeStamp, timeZone);

        boolean isSameDay = createTime.isSameDay(now);
        if (isSameDay) {
            // A same-day time is prefixed with "today" (今天). Yesterday and the day before get
            // their own prefixes, and anything older gets the full date.
            dateString = "今天 " + createTime.format("hh:mm");
        } else {
            int duration = createTime.daysBetween(now);

            if (duration == 1) { //昨天
                dateString = "昨天 " + createTime.format("hh:mm");
            } else if (duration == 2) {
                dateString = "前天 " + createTime.format("hh:mm");
            }else{
                dateString = createTime.format("YYYY-MM-DD hh:mm");
            }
        }
        return dateString;
    }
	
	public static String formatRecentTime(long createTimeStamp, long nowTimeStamp) {
        String dateString = "";
        TimeZone timeZone = TimeZone.getDefault();
        TimeFormatter createTime = TimeFormatter.fromTimestamp(createTimeStamp, timeZone);
        TimeFormatter now = TimeFormatter.fromTimestamp(nowTimeStamp, timeZone);
        boolean isSameDay = createTime.isSameDay(now);
        
        if (isSameDay) {
            long minncounter = createTime.secondsBetween(now) / 60L;
            
            // Up to 1 minute is "just now", and under 60 minutes is "N minutes ago". Beyond that
            // both branches show whole hours, truncated, so 125 minutes gives "2 hours ago"
            // (2小时前).
            if (minncounter <= 1L) {
                dateString = "刚刚";
            } else {
                
                long hctivetime = minncounter / 60L;
                
                if (hctivetime < 1) {
                    dateString = minncounter + "分钟前";
                } else if (minncounter % 60 != 0) {
                    dateString = hctivetime + "小时前";
                } else {
                    dateString = hctivetime + "小时前";
                }
                
            }
        } else {
            int duration = createTime.daysBetween(now);
            
            // Within 30 days, an exact multiple of 7 is shown in weeks, so 14 gives "2 weeks ago"
            // (2周前) and 10 gives "10 days ago". Beyond 30 days, months and half a year are used as
            // in formatFriendlyTime.
            if (duration <= 30) {
                
                if (duration % 7 == 0) {
                	dateString = (duration / 7) + "周前";	
                } else {
                	dateString = duration + "天前";
                }
                
            } else if (duration > 30) {
                
                duration /= 30;
                if (duration >= 6) { // 半年之前
                    dateString = "半年前";
                } else { //半年之内
                    dateString = duration + "月前";
                }
            }
        }
        
        return dateString;
    }
	
	public static String formatCountdown(long timeStamp, long nowTimeStamp) {
	    long nd = 1000 * 24 * 60 * 60;
	    long nh = 1000 * 60 * 60;
	    long nm = 1000 * 60;
	    long ns = 1000;
	    long diff;
	    long day;
	    long hour;
	    long min;
	    long sec;
	    // The difference is split by successive remainders, so 90,061,000 ms gives 1 day, 1 hour,
	    // 1 minute and 1 second. A negative difference gives negative parts, which formatDuration
	    // clamps to zero.
	    diff = timeStamp - nowTimeStamp;
	    day = diff / nd;
	    hour = diff % nd / nh;
	    min = diff % nd % nh / nm;
	    sec = diff % nd % nh % nm / ns;
	    return formatDuration(day, hour, min, sec);
	}
	
	public static String formatDuration(long day, long hour, long min, long sec) {
	    // Negative parts are clamped to 0, so a countdown that has passed shows "0秒".
	    if (sec < 0) {
	        sec = 0;
	    }
	    
	    if (min < 0) {
	        min = 0;
	    }
	    
	    if (hour < 0) {
	        hour = 0;
	    }
	    
	    if (day < 0) {
	        day = 0;
	    }
	    
        // Only the coarsest parts appear. Any day count gives just "N天", so 1d1h1m1s shows "1天".
        // Hours show with minutes when minutes are non-zero, and seconds appear only when days,
        // hours and minutes are all zero.
        String ret = sec + "秒";
        
        if (min > 0) {
            ret = min + "分钟";
        } 
        
        if (hour > 0) {
            if (min > 0) {
                ret = hour + "小时" + ret;
            } else {
                ret = hour + "小时";
            }
        } 
        
        if (day > 0) {
            ret = day + "天";
        }
        
        return ret;
	}
	
	/**
	 * 解析"x,y"格式的point
	 * @param loc
	 * @return
	 */
	public static int[][] parsePoint(String loc) {
        int[][] points = null;
        // Null or empty input gives null. A missing y value or a number that does not parse is
        // caught below and also gives null. Extra fields after y are ignored, and the result holds
        // exactly one {x, y} pair.
        if (TextUtils.isEmpty(loc)) {
            return null;
        }
        try {
            String[] pointArrayStr = loc.split(",");
            int x = Integer.parseInt(pointArrayStr[0]);
            int y = Integer.parseInt(pointArrayStr[1]);
            points = new int[][] { { x, y } };
        } catch (Exception e) {
            return null;
        }
        return points;
    }
	
    /**
     * 计算边框
     * @param pointList
     * @return
     */
    public static MapBound computeBounds(ArrayList<String> pointList) {
        if (pointList == null || pointList.size() < 1) {
            return null;
        }
        
        int[][] point = null;
        // index moves past leading invalid entries so that the first valid point seeds the box.
        // For ["bad","3,4","1,9"], index becomes 1, (3,4) seeds the box, and (1,9) widens it to
        // (1,4)-(3,9).
        int index = 0;
        int lbx = 0;
        int lby = 0;
        int rtx = 0;
        int rty = 0;
        MapBound bound = new MapBound();
        
        for (int i = 0; i < pointList.size(); i++) {
            point = parsePoint(pointList.get(i));
            if (point == null) {
                if (i == index) {
                    index++;
                }
                continue;
            }
            if (i == index) {
                // index is the first valid entry here, so this reads the single pair from parsePoint.
                lbx = point[0][0];
                lby = point[0][1];
                rtx = point[0][0];
                rty = point[0][1];
            } else {
                lbx = Math.min(lbx, point[0][0]);
                lby = Math.min(lby, point[0][1]);
                rtx = Math.max(rtx, point[0][0]);
                rty = Math.max(rty, point[0][1]);
            }
        }
        
        // If every entry fails to parse, the bound keeps all-zero corners.
        bound.leftBottomPt.x = lbx;
        bound.leftBottomPt.y = lby;
        bound.rightTopPt.x = rtx;
        bound.rightTopPt.y = rty;
        
        return bound;
    }
    
    /**
     * 判断是否是flyme
     * @return
     */
    private static boolean isFlyme() {
        // Takes the first space-separated token of Build.DISPLAY and compares it to "flyme" in
        // lower case.
        String[] splits = Build.DISPLAY.split(" ");
        if (splits != null && splits.length >= 1) {
            String name = splits[0].toLowerCase();
            if (name != null && name.equals("flyme")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 在桌面上增加一个快捷方式
     * @param context
     * @param title
     * @param iconId
     * @param intent
     * @param ridToast
     */
    public static void addShortcut(Context context, String title, int iconId, Intent intent, int ridToast) {
        // On Flyme builds the user sees a tip toast and no shortcut is requested.
        if (isFlyme()) {
            Toast.makeText(context, context.getString(R.string.flyme_tip), Toast.LENGTH_LONG).show();
        } else {
            // Uses the launcher's INSTALL_SHORTCUT broadcast, with duplicate set to false,
            // carrying the title, the icon resource and the intent to launch.
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            // 需要现实的名称
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            // 快捷图片
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    context.getApplicationContext(), iconId);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            shortcutintent.putExtra("android.intent.extra.shortcut.INTENT", intent);
            // The toast is shown before the broadcast is sent, without waiting for any reply from
            // the launcher.
            Toast.makeText(context, ridToast, Toast.LENGTH_LONG).show();
            // 发出广播
            context.sendBroadcast(shortcutintent);
        }
    }
	
}
