/*
 * Key names used in stats params. TimeKeys.timeKey ("tm") is the key under which
 * PageTimerImpl.onPageEnd stores the elapsed page time in its report.
 */
package com.baidu.mapframework.stats;

/**
 * the stats keys
 * 
 */
public class StatKeys {
    public static final boolean debug = false;
    public static final String webPageType = "WebPagType";
    public static final String typeKey = "type";

	/**
	 * These name moments in launch and location timing.
	 */
	public static class TimePointKeys {
		public static final String launchTime = "LaunchTime";
		public static final String locationTime = "LocationTime";
		public static final String locationTimeOffline = "LocationTimeOffline";
		public static final String locationTimeOnline = "LocationTimeOnline";
		public static final String locationStart = "LocationStart";
	}

	public static class TimeKeys {
		public static final String timeKey = "tm";
	}
}
