/*
 * Stops the share-location engine through its shared manager instance whenever the loading dialog
 * this listener is attached to is cancelled.
 */
package com.baidu.baidumaps.sharelocation.widget.dialog;

import android.content.DialogInterface;

import com.baidu.platform.comapi.sharelocation.ShareLocationManager;

/*
 *         loading取消时停止引擎
 */

public class MapCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	@Override
	public void onCancel(DialogInterface diFace) {
        ShareLocationManager.getInstance().stopEngine();
	}

}
