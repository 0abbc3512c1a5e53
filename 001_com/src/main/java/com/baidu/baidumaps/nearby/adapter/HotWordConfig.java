/*
 * Reads hot words from the main_map_poi_config string array and tells whether a named word is
 * still live. loadHotWords splits each entry into a name and an optional bracketed day range, and
 * parse turns that range into a millisecond window. isHotWordActive reloads the whole array on
 * every call and scans it. Instances are equal, and hash, by name alone.
 */
package com.baidu.baidumaps.nearby.adapter;

import android.content.Context;

import com.baidu.BaiduMap.fute.R;

import java.text.SimpleDateFormat;

/**
 * 周边热搜词管理
 *
 * 默认使用main_map_poi_config配置文件
 * 字符形式：热词[yyyyMMdd-yyyyMMdd]
 */
public class HotWordConfig {

    /**
     * SimpleDateFormat is not thread-safe, so parse holds its lock while using it; dates are read
     * in the default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public final String name;
    public final long startTime;
    public final long endTime;

    public String label;
    public int labelStatus;


    private HotWordConfig(String name, long startTime, long endTime) {
        if (name == null) {
            try {
                throw new NullPointerException("HOT name is not allow null");
            } catch (NullPointerException e) {
            }
        }
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static HotWordConfig parse(String name, String timeString) {
        HotWordConfig hotWord = null;
        do {
            if (timeString == null) {
                // With no range the word never expires: the window runs from 0 to Long.MAX_VALUE.
                hotWord = new HotWordConfig(name, 0, Long.MAX_VALUE);
                break;
            }
            String[] times = timeString.split("-");
            synchronized (dateFormat) {
                try {
                    long startTime = dateFormat.parse(times[0]).getTime();
                    // One day is added so the end day is inclusive: the window closes at the
                    // midnight after it.
                    long endTime = dateFormat.parse(times[1]).getTime() + 24 * 60 * 60 * 1000;
                    hotWord = new HotWordConfig(name, startTime, endTime);
                } catch (Exception e) {
                    // A range with no '-' (times[1] out of bounds) or an unparsable date gives a
                    // 0..0 window, which has already ended.
                    hotWord = new HotWordConfig(name, 0, 0);
                }
            }
        } while (false);
        return hotWord;
    }

    public static HotWordConfig[] loadHotWords(Context context) {
        HotWordConfig[] ret = null;
        do {
            if (context == null) {
                break;
            }
            String[] allHot = context.getResources().getStringArray(R.array.main_map_poi_config);
            ret = new HotWordConfig[allHot.length];
            for (int i = 0; i < allHot.length; i++) {
                String name = allHot[i];
                String time = null;
                int pos = name.indexOf('[');
                // Only a '[' after the first character starts a range, and a ']' must follow it or
                // substring throws. With no bracket the whole entry is the name and the time stays
                // null.
                if (pos > 0) {
                    time = name.substring(pos + 1, name.indexOf(']'));
                    name = name.substring(0, pos);
                }
                ret[i] = HotWordConfig.parse(name, time);
            }
        } while (false);
        return ret;
    }

    public static boolean isHotWordActive(Context context, String name) {
        boolean ret = false;
        for (HotWordConfig holder : HotWordConfig.loadHotWords(context)) {
            if (holder.name.equals(name)) {
                // Only the end bound is checked, so a word whose window has not begun still
                // counts; any entry with this name and a future end is enough.
                if (holder.endTime > System.currentTimeMillis()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HotWordConfig other = (HotWordConfig) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

}
