package com.baidu.navi.download.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.util.NetworkUtil;

/**
 * Network changes for the pack downloads: keeps NetworkUtil.netTypeCache (0 = no network) and
 * proxyMode (1 = Wi-Fi, 0 = mobile) current, updates the proxy, pauses downloads off Wi-Fi and
 * tells the download screen (event 10).
 */
public class NavNetworkListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean connected = NetworkUtil.isNetworkConnected(context);
		boolean wifi = connected && "1".equals(NetworkUtil.getNetworkTypeCode(context));
		NetworkUtil.netTypeCache = connected ? Math.max(1, Integer.parseInt(NetworkUtil.getNetworkTypeCode(context))) : 0;
		NetworkUtil.proxyMode = wifi ? 1 : 0;
		NetworkUtil.updateProxy(context);
		if (!wifi) {
			NavOffResController.suspendBatch(1, false);
		}
		if (NavOffResController.handler != null) {
			NavOffResController.handler.obtainMessage(65289, 10, 0).sendToTarget();
		}
	}
}
