package com.baidu.mapframework.stats;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.platform.comapi.stats.StatisticsManager;

/**
 * Singleton for statistic action
 *
 */
public class ActionLogger {

    /*
     * if current action has params,should Initialize the params
     */
	private static JSONObject params = null;
	private static ActionLogger instance = null;
	private StatisticsManager sender = null;

    private ActionLogger() {
    	
    }

	/**
	 * params is static and recreated only when null, so values put before a send stay pending
	 * across getInstance calls.
	 */
	public static ActionLogger getInstance() {
		if (instance == null) {
			instance = new ActionLogger();
		}
		if (params == null) {
			params = new JSONObject();
		}
		return instance;
	}
	
	/**
	 * org.json throws JSONException on a null key; it is swallowed, so that put is silently
	 * dropped.
	 */
	public void put (final String key, final String va) {
		try {
			params.put(key, va);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Ints are stored as decimal strings, e.g. 3 becomes "3".
	 */
	public void put (final String key, final int va) {
		try {
			params.put(key, Integer.toString(va));
		} catch (JSONException e) {
		}
	}

    /**
     * send the action with the collected params, then clear the params
     * 
     * @param strAction
     *            action id
     * @return true or false
     */
	public boolean send(final String strAction) {

		if (sender == null) {
			sender = StatisticsManager.getInstance();
		}
		boolean bSucceed = false;
		if (sender != null) {
			// Empty params are sent as null rather than "{}".
			if (params != null && params.length() > 0 ) {
				bSucceed = sender.writeLog(1200, 1, strAction, params.toString());
			} else {
				bSucceed = sender.writeLog(1200, 1, strAction, null);
			}
			// Params clear after every attempt, success or not, but only when a sender exists;
			// otherwise they carry to the next send.
			reset();
		}

		return bSucceed;
	}

	private void reset() {
		params = null;
		params = new JSONObject();
	}
}
