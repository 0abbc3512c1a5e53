package com.baidu.navi.download.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.download.task.NavGridMapDataModel;

/** Storage card mounted or removed: pauses the pack downloads on removal and rescans on mount. */
public class SDCardListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			NavOffResController.suspendBatch(2, false);
		}
		NavGridMapDataModel.getInstance(context).onStorageStateChanged(action);
	}
}
