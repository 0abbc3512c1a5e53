package com.baidu.mapframework.common.util;

import android.graphics.Color;

/**
 * Display helpers for route and share texts: distances in metres, durations in seconds, colours
 * as "#RRGGBB" text.
 */
public class ColorUtil {

    /** 850 gives "850米", 2345 gives "2.3公里", 3000 gives "3公里". */
    public static String formatDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        if (meters % 1000 < 100) {
            return meters / 1000 + "公里";
        }
        return String.format("%d.%d公里", meters / 1000, meters % 1000 / 100);
    }

    /** 3900 gives "1小时5分钟", 30 gives "1分钟". */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours == 0 && minutes == 0) {
            minutes = 1;
        }
        return (hours > 0 ? hours + "小时" : "") + (minutes > 0 ? minutes + "分钟" : "");
    }

    public static String formatTime(int seconds) {
        return formatDuration(seconds);
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
