/*
 * Formats a duration given in seconds as short text. formatElapsed returns a fixed label below one
 * minute, and otherwise an hours:minutes string with two digits for each part. The current default
 * format is built by hand digit by digit through toDigit, and any other format goes through
 * String.format. The format used comes from the static currentFormat field. formatHms and formatMs
 * build h:mm:ss and mm:ss strings in the same manual way, reusing a caller's StringBuilder when
 * one is given.
 */
package com.baidu.navi.util;

public class TimeFormatter {

    private static final String HOURS_MINUTES_SECONDS_FORMAT = "%1$d:%2$02d:%3$02d";

    private static final String MINUTES_SECONDS_FORMAT = "%1$02d:%2$02d";
    private static final String SHORT_MINUTES_SECONDS_FORMAT = "%1$02d:%2$02d";
    private static final char ZERO_CHAR = (char)48;
    private static final char COLON_CHAR = (char)58;
    private static String hmsFormatOverride = HOURS_MINUTES_SECONDS_FORMAT;
    private static String msFormatOverride = MINUTES_SECONDS_FORMAT;
    /**
     * Chooses the branch in formatHoursMinutes; with this default, the hand-built two-digit
     * hours:minutes path is taken.
     */
    private static String currentFormat = MINUTES_SECONDS_FORMAT;

    public static String formatElapsed(long elapsedSeconds) {
        return formatElapsed((StringBuilder) null, elapsedSeconds);
    }

    public static String formatElapsed(StringBuilder recycle, long elapsedSeconds) {
    	String ret;
    	// Anything under 60 seconds, including zero and negative values, returns the fixed label.
    	if(elapsedSeconds < 60) {
    		ret = "<1分钟";
    	} else {
    		long hours = 0;
    		long minutes = 0;
    		long seconds = 0;
    		
    		// Trace for 3725 seconds: hours is 1, which leaves 125; minutes is then 2 and seconds
    		// 5, and the result is 01:02 because seconds are not shown.
    		if(elapsedSeconds >= 60*60) {
    			hours = elapsedSeconds/3600;
    			elapsedSeconds -= hours*3600;
    		}
    		
    		if(elapsedSeconds >= 60) {
    			minutes = elapsedSeconds/60;
    			seconds = elapsedSeconds - minutes*60;
    		}
    		
    		ret = formatHoursMinutes(currentFormat, hours, minutes);
    	}
    	
    	return ret;
    }
    
    private static String formatHoursMinutes(String format, long hours, long minutes) {
    	String ret;
    	if(MINUTES_SECONDS_FORMAT.equals(format)) {
    		StringBuilder sb = new StringBuilder(8);
    		// Hours under 10 get a leading zero, so 7 becomes 07.
    		if(hours < 10) {
    			sb.append(ZERO_CHAR);
    		} else {
    			sb.append(toDigit(hours/10));
    		}
    		
    		sb.append(toDigit(hours%10));
    		sb.append(COLON_CHAR);
    		if(minutes < 10) {
    			sb.append(ZERO_CHAR);
    		} else {
    			sb.append(toDigit(minutes/10));
    		}
    		
    		sb.append(toDigit(minutes%10));

    		ret = sb.toString();
    	}else {
    		// Any other format receives hours and minutes as its two arguments.
    		ret = String.format(format, hours, minutes);
    	}
    	
    	return ret;
    }

    private static String formatHms(StringBuilder recycle, String format, long hours, long minutes, long seconds) {
        String ret;
        if(HOURS_MINUTES_SECONDS_FORMAT.equals(format)) {
            // A supplied builder is emptied and reused; otherwise a new one with room for eight
            // characters is made.
            StringBuilder sb = recycle;
            if(sb == null) {
                sb = new StringBuilder(8);
            } else {
                sb.setLength(0);
            }

            // Hours are appended in full with no padding, so 12 hours, 3 minutes and 9 seconds
            // give 12:03:09.
            sb.append(hours);
            sb.append(COLON_CHAR);
            if(minutes < 10) {
                sb.append(ZERO_CHAR);
            } else {
                sb.append(toDigit(minutes/10));
            }

            sb.append(toDigit(minutes%10));
            sb.append(COLON_CHAR);
            if(seconds < 10) {
                sb.append(ZERO_CHAR);
            } else {
                sb.append(toDigit(seconds/10));
            }

            sb.append(toDigit(seconds%10));
            ret = sb.toString();
        } else {
            ret = String.format(format, Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
        }

        return ret;
    }

    private static String formatMs(StringBuilder recycle, String format, long minutes, long seconds) {
        String ret;
        if(MINUTES_SECONDS_FORMAT.equals(format)) {
            StringBuilder sb = recycle;
            if(sb == null) {
                sb = new StringBuilder(8);
            } else {
                sb.setLength(0);
            }

            // Minutes and seconds are each padded to two digits, so 5 and 42 give 05:42.
            if(minutes < 10) {
                sb.append(ZERO_CHAR);
            } else {
                sb.append(toDigit(minutes/10));
            }

            sb.append(toDigit(minutes%10));
            sb.append(COLON_CHAR);
            if(seconds < 10) {
                sb.append(ZERO_CHAR);
            } else {
                sb.append(toDigit(seconds/10));
            }

            sb.append(toDigit(seconds%10));
            ret = sb.toString();
        } else {
            ret = String.format(format, new Object[] {Long.valueOf(minutes), Long.valueOf(seconds)});
        }

        return ret;
    }

    /**
     * Maps 0..9 to the matching digit character by offset from '0'; for example, 4 gives '4'.
     */
    private static char toDigit(long n) {
    	return (char)(int)('0' + n);
    }
}
