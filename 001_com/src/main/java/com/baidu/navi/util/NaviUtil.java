/*
 * Turns distances in meters and durations in seconds into display text by picking unit strings
 * from fixed tables. It also has planar and longitude/latitude distance helpers, a
 * point-versus-segment classifier, directory creation, status bar height and music volume
 * stepping. Every method is static and keeps no state between calls; the only mutable shared value
 * is the index inside each LangEnum constant. The format methods append to a StringBuffer the
 * caller supplies, while the split methods return the number and the unit as a two-element array.
 */
package com.baidu.navi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Window;

import java.io.File;

/**
 * Formatting helpers for distance and time, plus small geometry, file, window and volume utilities.
 */
public class NaviUtil {
    private static final String TAG = "NaviUtil";

    public static final int INVALID_VALUE = -1;
    public static final int ALT_FLAG = 2;

    /**
     * Language index used by the distance methods: EN is 0 and ZH is 1. setIndex changes the
     * constant itself, so every caller in the process sees the new index.
     */
    public enum LangEnum {
        EN(0), ZH(1);

        private int unitIndex = 0;

        LangEnum(int nUnit) {
            this.unitIndex = nUnit;
        }

        public int getIndex() {
            return unitIndex;
        }

        public void setIndex(int nUnit) {
            this.unitIndex = nUnit;
        }
    }

    /**
     * Two entries per language: indexes 0-1 hold the English meter and kilometer units, 2-3 the
     * Chinese ones. The distance methods add a language offset (0 or 2) and then 1 more when
     * kilometers are shown.
     */
    public static final String[] DISTANCE_UNITS = { "m", "km", "米", "公里" };

    /**
     * Three entries per language: indexes 0-2 hold the English minute, hour and day units, 3-5 the
     * Chinese ones. Callers choose the start through the nUnit argument of the time methods.
     */
    public static final String[] TIME_UNITS = { "m", "h", "d", "分钟", "小时", "天" };

    public static final String lessThanMinute = "<1分钟";
    private static final String minuteUnit = "分";

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    /**
     * format distance.
     * 
     * @param nDist
     *            integer value of distance, which is unit meter.
     */
    public static void formatDistance(int nDist, LangEnum langEnum, StringBuffer formatDist) {
        boolean bNoZero = false;
        int nUnit = langEnum.getIndex();
        // Maps the ZH index 1 to 2, the start of the Chinese pair in DISTANCE_UNITS.
        if (nUnit != 0) {
            nUnit += 1;
        }

        String distFormat;
        // show kilometer and decide distFormat
        if (nDist >= 1000) {
            // Kilometer branch. For ZH, 2500 m gives index 3 and format %.1f, so "2.5公里"; an exact
            // 3000 m switches to %.0f and gives "3公里". String.format uses the default locale, so
            // the decimal separator follows it.
            nUnit += 1;
            bNoZero = (nDist % 1000 == 0);
            distFormat = "%.1f%s";// default %.1f保留一位小数
            if (bNoZero) {
                distFormat = "%.0f%s";// 整数显示，不保留小数 ,
            }
            // From 100 km upward the integer quotient is printed and the remainder is dropped:
            // 123456 m gives "123km" for EN.
            if (nDist / 1000 >= 100) { // 超过三位则不保留小数
                distFormat = "%d%s";
                if (formatDist != null) {
                    formatDist.append(String.format(distFormat, (nDist / 1000), DISTANCE_UNITS[nUnit]));
                }
                return;
            }

            if (formatDist != null) {
                formatDist.append(String.format(distFormat, (double) nDist / 1000, DISTANCE_UNITS[nUnit]));
            }
        } else {
            // show meters
            distFormat = "%d%s";
            if (formatDist != null) {
                formatDist.append(String.format(distFormat, nDist, DISTANCE_UNITS[nUnit]));
            }
        }
    }

    /**
     * Makes the same unit choice as formatDistance but has no 100 km integer case, so 123456 m
     * becomes {"123.5", "km"} for EN; meters come back as a plain integer string.
     */
    public static String[] splitDistance(int nDist, LangEnum langEnum) {
        String[] data = new String[2];
        boolean bNoZero = false;
        int nUnit = langEnum.getIndex();
        if (nUnit != 0) {
            nUnit += 1;
        }

        // show kilometer and decide distFormat
        if (nDist >= 1000) {
            nUnit += 1;
            bNoZero = (nDist % 1000 == 0);

            if (bNoZero) {
                data[0] = String.format("%.0f", (double) nDist / 1000);
                data[1] = DISTANCE_UNITS[nUnit];
            } else {
                data[0] = String.format("%.1f", (double) nDist / 1000);
                data[1] = DISTANCE_UNITS[nUnit];
            }
            return data;
        } else {
            data[0] = String.format("%d", nDist);
            data[1] = DISTANCE_UNITS[nUnit];
            return data;
        }
    }

    protected static int roundToMultiple(final int nArg, final int split) {
        // A split of 0 returns 0 instead of letting the integer division throw
        // ArithmeticException.
        if (split == 0) {
            return 0;
        }
        int result;
        int quotient = nArg / split;
        {
            double db = (double) nArg / split;
            // Rounds to the nearest multiple with halves going up: 25 and 10 give quotient 2, and
            // 2.5 + 0.5 = 3.0 >= 3, so 30; 24 gives 2.9 < 3, so 20.
            if ((0.5 + db) >= (quotient + 1)) {
                quotient += 1;
            }
            result = quotient * split;
        }
        return result;
    }

    public static void formatTime(int nTime, int nUnit, StringBuffer formatTime) {
        boolean bNoZero = false;
        // nUnit 0 gives "m" for minutes and "h" for hours. A nonzero nUnit is first increased by
        // one, and the hour branch adds one more.
        if (nUnit != 0) {
            nUnit += 1;
        }

        String skipZeroTimeFormat;

        String timeFormat;
        // first unit (hours) and corresponding format string.
        if (nTime >= SECONDS_PER_HOUR) { // one hour or more.
            nUnit += 1;
            bNoZero = false;

            Logger.log(TAG, "++ formatTime" + "   nTime=" + nTime);
            if (bNoZero) {
                skipZeroTimeFormat = "%.0f%s";// 整数显示，不保留小数
            } else {
                skipZeroTimeFormat = "%.0f%s";
            }
            // %.0f rounds the fractional hour count to nearest: 4500 s is 1.25 h and prints "1h".
            if (formatTime != null) {
                formatTime.append(String.format(skipZeroTimeFormat, (double) nTime / SECONDS_PER_HOUR,
                        TIME_UNITS[nUnit]));
            }
        } else {
            // Under 60 seconds the fixed "<1分钟" text is used whatever nUnit says.
            if (nTime < SECONDS_PER_MINUTE) { // less than one minute
                if (formatTime != null) {
                    formatTime.append(lessThanMinute);
                }
            } else { // whole minutes
                timeFormat = "%d%s"; // last unit is minutes
                if (formatTime != null) {
                    // Integer division drops leftover seconds: 119 s prints "1m" with nUnit 0.
                    formatTime.append(String.format(timeFormat, (nTime / SECONDS_PER_MINUTE), TIME_UNITS[nUnit]));
                }
            }
        }
        Logger.log(TAG, "++ formatTime" + "   Text=" + formatTime);
    }

    /**
     * Follows formatTime's rounding and unit rules; for under a minute data[0] gets the fixed text
     * and data[1] stays null.
     */
    public static String[] splitTime(int nTime, int nUnit) {

        String[] data = new String[2];
        boolean bNoZero = false;
        if (nUnit != 0) {
            nUnit += 1;
        }

        // first unit (hours) and corresponding format string.
        if (nTime >= SECONDS_PER_HOUR) { // one hour or more.
            nUnit += 1;
            bNoZero = false;
            if (bNoZero) {
                data[0] = String.format("%.0f", (double) nTime / SECONDS_PER_HOUR);
                data[1] = TIME_UNITS[nUnit];
            } else {
                data[0] = String.format("%.0f", (double) nTime / SECONDS_PER_HOUR);
                data[1] = TIME_UNITS[nUnit];
            }
        } else {

            if (nTime < SECONDS_PER_MINUTE) { // less than one minute
                data[0] = lessThanMinute;

            } else { // whole minutes
                data[0] = String.format("%d", (nTime / SECONDS_PER_MINUTE));
                data[1] = TIME_UNITS[nUnit];
            }
        }

        return data;
    }

    /**
     * detailed format time.
     * 
     * @param nTime
     *            integer value of time, which is unit seconds.
     */
    public static void formatTimeDetailed(int nTime, int nUnit, StringBuffer formatTime) {
        // A null buffer makes the whole method do nothing.
        if (formatTime == null) {
            return;
        }

        if (nTime < SECONDS_PER_MINUTE) {
            // less than one minute
            formatTime.append(lessThanMinute);
            return;
        }

        // calculate hours and minutes.
        int hours = (nTime / SECONDS_PER_HOUR) % 24;
        // Hours and minutes are each taken modulo the next unit, so only the remainder shows:
        // 90061 s gives 1 day, hours 25 % 24 = 1 and minutes 1501 % 60 = 1.
        int minutes = (nTime / SECONDS_PER_MINUTE) % 60;

        // Units come from TIME_UNITS at nUnit + 1, + 2 and + 3. With nUnit 2, 3900 s gives "1小时5分"
        // and 90061 s gives "1天1小时", because the day branch leaves out minutes and the hour branch
        // always uses the fixed "分" suffix.
        if (nTime < SECONDS_PER_HOUR) {
            formatTime.append(minutes).append(TIME_UNITS[nUnit + 1]);
        } else if (nTime < SECONDS_PER_DAY) {
            formatTime.append(hours).append(TIME_UNITS[nUnit + 2]);
            if (minutes > 0) {
                formatTime.append(minutes).append(minuteUnit);
            }
        } else {
            int days = nTime / SECONDS_PER_DAY;
            formatTime.append(days).append(TIME_UNITS[nUnit + 3]);
            if (hours > 0) {
                formatTime.append(hours).append(TIME_UNITS[nUnit + 2]);
            }
        }
    }

    /**
     * detailed format time string.
     * 
     * @param nTime
     *            integer value of time, which is unit seconds.
     * @return formated string
     */
    public static String formatTimeString(int nTime, int nUnit) {
        StringBuffer buffer = new StringBuffer();
        formatTimeDetailed(nTime, nUnit, buffer);

        return buffer.toString();
    }

    /**
     * classify a point against a segment.
     * 
     * @return int 1 - near the end point; 2 - more than 50 from the start; 3 - segment shorter than 100; 0 - otherwise
     */
    public static int classifyPoint(int sx, int sy, int ex, int ey, int myptx, int mypty) {
        // The tests run in this order and the first match wins, so a point within 100 of the end
        // gets 1 even when the other conditions also hold. Distances are in the same units as the
        // arguments.
        int flag;

        if (distance(myptx, mypty, ex, ey) < 100) {
            flag = 1;
        } else if (distance(sx, sy, myptx, mypty) > 50) {
            flag = 2;
        } else if (distance(sx, sy, ex, ey) < 100) {
            flag = 3;
        } else {
            flag = 0;
        }

        return flag;
    }

    /**
     * judge a point is near the target (distance below 100).
     * 
     * @return boolean true - is near; false - not near.
     */
    public static boolean isNear(int ex, int ey, int myptx, int mypty) {

        boolean isNear = false;

        if (distance(myptx, mypty, ex, ey) < 100) {
            isNear = true;
        } else {
            isNear = false;
        }

        return isNear;
    }

    /**
     * Calculates geometrical distance of two points.
     * 
     * @return distance between the points
     */
    public static double distance(double sx, double sy, double ex, double ey) {
        double dDist = Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy));
        return dDist;
    }

    /**
     * Approximates the distance between two longitude/latitude points with a flat-earth projection.
     * 
     * @return distance between the points
     */
    public static double distanceMeters(double x1, double y1, double x2, double y2) {
        double X1 = x1 * 100000, X2 = x2 * 100000, Y1 = y1 * 100000, Y2 = y2 * 100000;// 将经纬度扩大100000倍

        double dx, dy, l, x, y, dd, d;
        dx = X1 - X2;
        dy = Y1 - Y2;
        // The cosine that shrinks the x difference uses the mean of the scaled y values, so x is
        // treated as longitude and y as latitude.
        l = (Y1 + Y2) / 2;
        // 下面假定我们的计算机内1个单位代表0.00001经纬度,x,y下同
        x = dx * Math.cos(l * 1.7453292519943294e-07);// radians per 0.00001 degree
        x = x * x;
        y = dy * dy;
        dd = x + y;
        // Worked example: two points 0.001 apart in y only give dy = 100 scaled units, so d = 100
        // × 1.11191040 ≈ 111.19.
        d = Math.sqrt(dd) * 1.11191040;
        return (d);
    }

    /**
     * Checks directory for existence, creates if it does not exists.
     */
    public static void ensureDirectory(String dir) {
        // Null or empty paths are skipped; mkdirs also creates any missing parent directories.
        if (!TextUtils.isEmpty(dir)) {
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
    }

    // 获取状态栏高度
    public static int getStatusBarHeight(Activity activity) {
        Rect rectgle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // The top of the decor view's visible frame is taken as the status bar height, so it
        // reflects the window's current layout.
        int statusBarHeight = rectgle.top;
        return statusBarHeight;
    }

    /**
     * @param time
     *            秒
     */
    public static String formatDuration(long time) {
        long day = time / 86400;
        long hour = time % 86400 / 3600;
        long minute = time % 3600 / 60;
        long second = time % 60;
        // Zero days, hours or minutes are left out but seconds are always printed: 90061 gives
        // "1天1小时1分1秒" and 3600 gives "1小时0秒".
        String hms =
                String.format("%s%s%s%s", day < 1 ? "" : day + "天", hour < 1 ? "" : hour + "小时",
                        minute < 1 ? "" : minute + "分", second + "秒");
        return hms;
    }

    public static void volumeUp(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Steps the music stream up by one from its current level, and FLAG_SHOW_UI shows the
        // system volume panel. volumeDown does the same with a decrement.
        currVolume++;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.FLAG_SHOW_UI);
    }

    public static void volumeDown(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currVolume--;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.FLAG_SHOW_UI);
    }
}
