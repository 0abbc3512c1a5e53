/*
 * Static helpers for the upload component: string emptiness, network state through the context
 * held in UploadConfig2, query and JSON text built from maps, free external storage, hiding the
 * soft keyboard, and a page-loaded log line.
 */
package com.baidu.components.uploadpic.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import java.util.Map;

public class CommonUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNetworkAvailable() {
		// Returns false when no context has been set yet; otherwise true only when an active
		// network is connected.
		if (UploadConfig2.context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) UploadConfig2.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "?k=v&k2=v2", or "&k=v..." when the url already has a query; "" for no params. */
	public static String buildQuery(Map<String, String> params, boolean hasQuery) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Keys and values are appended without encoding, in the map's iteration order.
			// Example: {a=1, b=2} with hasQuery false gives ?a=1&b=2, and with hasQuery true gives
			// &a=1&b=2.
			sb.append(sb.length() == 0 && !hasQuery ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public static String toJson(Map<String, String> params) {
		return new JSONObject(params).toString();
	}

	/** Free space of the external storage in MB. */
	public static long getAvailableSdcardSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division rounds down: 1000 free blocks of 4096 bytes are 4096000 bytes, which
		// gives 3 MB.
		return fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / (1024 * 1024);
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing happens when no view has focus or the input service is unavailable.
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Called when the result page has loaded. */
	public static void onPageLoaded() {
		DebugLog.info("CommonUtils", "page loaded");
	}
}
