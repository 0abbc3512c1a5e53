package com.baidu.mapframework.util.time;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A moment in one time zone. Parses "YYYY-MM-DD hh:mm[:ss]" (or "hh:mm[:ss]" of today) and formats
 * with the tokens YYYY, MM, DD, hh, mm, ss (zero-padded) and M, D (unpadded); DD is the day of the
 * month and hh the 24-hour hour. Other characters are copied.
 */
public class TimeFormatter {
    private static final String[] TOKENS = {"YYYY", "MM", "DD", "hh", "mm", "ss", "M", "D"};
    private static final long DAY_MS = 24L * 3600 * 1000;
    private final Calendar cal;

    private TimeFormatter(Calendar cal) {
        this.cal = cal;
    }

    public TimeFormatter(String text) {
        this(Calendar.getInstance());
        cal.set(Calendar.MILLISECOND, 0);
        int[] v = new int[6];
        int n = 0;
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (n < 6 && m.find()) {
            v[n++] = Integer.parseInt(m.group());
        }
        if (n >= 5) {
            cal.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
        } else if (n >= 2) {
            cal.set(Calendar.HOUR_OF_DAY, v[0]);
            cal.set(Calendar.MINUTE, v[1]);
            cal.set(Calendar.SECOND, v[2]);
        }
    }

    public static TimeFormatter now(TimeZone zone) {
        return new TimeFormatter(Calendar.getInstance(zone));
    }

    /** millis since the epoch, seen in zone. */
    public static TimeFormatter fromTimestamp(long millis, TimeZone zone) {
        TimeFormatter t = now(zone);
        t.cal.setTimeInMillis(millis);
        return t;
    }

    public boolean isSameDay(TimeFormatter other) {
        return daysBetween(other) == 0;
    }

    /** Seconds from this moment to other (negative when other is earlier). */
    public long secondsBetween(TimeFormatter other) {
        return (other.cal.getTimeInMillis() - cal.getTimeInMillis()) / 1000;
    }

    /** Calendar days from this day to other's day, each in its own zone. */
    public int daysBetween(TimeFormatter other) {
        return (int) (other.dayNumber() - dayNumber());
    }

    private long dayNumber() {
        long ms = cal.getTimeInMillis();
        return (long) Math.floor((ms + cal.getTimeZone().getOffset(ms)) / (double) DAY_MS);
    }

    public int getHour() {
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public String getDate() {
        return format("YYYYMMDD");
    }

    public String getTime() {
        return format("hhmmss");
    }

    public String format(String pattern) {
        int[] val = {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)};
        StringBuilder sb = new StringBuilder();
        int i = 0;
        next:
        while (i < pattern.length()) {
            for (int t = 0; t < TOKENS.length; t++) {
                if (pattern.startsWith(TOKENS[t], i)) {
                    String s = String.valueOf(val[t]);
                    sb.append(TOKENS[t].length() == 2 && s.length() < 2 ? "0" + s : s);
                    i += TOKENS[t].length();
                    continue next;
                }
            }
            sb.append(pattern.charAt(i++));
        }
        return sb.toString();
    }
}
