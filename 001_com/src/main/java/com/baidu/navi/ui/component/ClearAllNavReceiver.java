package com.baidu.navi.ui.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.navi.download.util.DownloadNotificationManager;

/** The pack-download result notification was tapped or dismissed: it is no longer shown. */
public class ClearAllNavReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.baidu.navi.ON_CLEAR_RECORDS".equals(intent.getAction())) {
			DownloadNotificationManager.getInstance(context).setResultShown(false);
		}
	}
}
