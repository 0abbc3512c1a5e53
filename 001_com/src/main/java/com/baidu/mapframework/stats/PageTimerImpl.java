/*
 * Measures how long a page stays open and reports it. onPageStart stores a start time per tag in
 * pageTimes, and onPageEnd computes the elapsed time. onPageEnd drops the entry with no report if
 * there was no start or the gap is over the timeout. Otherwise it puts the elapsed time under "tm"
 * in the shared params, writes it to StatisticsManager with code 2110 and the tag as action id,
 * then clears params and the entry. Values added through put before onPageEnd go into the next
 * report, whatever tag that report is for.
 */
package com.baidu.mapframework.stats;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.platform.comapi.stats.StatisticsManager;

/**
 * The implementation of page timer
 * 
 */
public class PageTimerImpl implements PageTimer {
    /**
     * onPageEnd compares endTime minus startTime with this value, so both times must come from the
     * same clock.
     */
    private static final int timeoutMs = 10000; // 毫秒  
	/**
	 * This is static, so one set of extra params is shared by all page tags.
	 */
	private static JSONObject params = null;
	public static final String perfmTag = "BAIDUMAP_PERFM";
	private static PageTimerImpl instance = null;
	private StatisticsManager sender = null;
	
	public static class PageTime {
		public long startTime = 0;
		public long endTime = 0;
	}
	
	private Map<String, PageTime> pageTimes = new HashMap<String, PageTime>();
	// single instance
	public static synchronized  PageTimerImpl getInstance() {
		if (instance == null) {
			instance = new PageTimerImpl();
		}
		if (params == null) {
			params = new JSONObject();
		}
		return instance;
	}

	@Override
	public boolean onPageStart(String pageTag, long startTime) {
		PageTime ptime = pageTimes.get(pageTag);
		if (ptime == null) {
			ptime = new PageTime();
		}
		if (ptime != null) {
			ptime.startTime = startTime;
		}
		// Returns true only if the tag already had an entry, so a second start just overwrites the
		// start time.
		return pageTimes.put(pageTag, ptime) != null;
	}

	@Override
	public boolean onPageEnd(String pageTag, long endTime) {
		boolean ret = false;
		PageTime ptime = pageTimes.get(pageTag);
		if (ptime != null) {
			// A missing start (0 or less) also discards the entry. For example, start 1000 and end
			// 12000 give 11000, which is over 10000, so the method returns false and writes
			// nothing.
			if (ptime.startTime <= 0 || (endTime - ptime.startTime) > timeoutMs) {
				pageTimes.remove(pageTag);
				return false;
			}
			ptime.endTime = endTime;
			
			if (sender == null) {
				sender = StatisticsManager.getInstance();
			}
			if (sender != null) {
				// report the page duration with the collected params
				String tmValue = String.valueOf(endTime - ptime.startTime );
				try {
					params.put(StatKeys.TimeKeys.timeKey, tmValue);
					ret = sender.writeLog(2110, 1, pageTag, params.toString());
				} catch (JSONException e) {
				}
				// Runs after the write or a JSONException, so extra params never carry over into
				// the next report.
				reset();
			}
        	
			// Once an end has been handled, getPageDuration for this tag returns -1 until the next
			// onPageStart.
			pageTimes.remove(pageTag);
		}
		return ret;
	}

	@Override
	public float getPageDuration(String pageTag) {
		PageTime ptime = pageTimes.get(pageTag);
		return ptime != null ? (ptime.endTime - ptime.startTime) : -1;
	}
	
	/**
	 * Values are stored as strings, and the int overload converts first. Putting a key again
	 * replaces its earlier value.
	 */
	public void put (final String key, final String va) {
		try {
			params.put(key, va);
		} catch (JSONException e) {
		}
	}
	
	public void put (final String key, final int va) {
		try {
			params.put(key, Integer.toString(va));
		} catch (JSONException e) {
		}
	}
	
	private void reset() {
		params = null;
		params = new JSONObject();
	}
}
