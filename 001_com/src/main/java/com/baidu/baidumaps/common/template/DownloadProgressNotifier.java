/*
 * Relays download progress and error callbacks from the VersionUpdateManager to
 * java.util.Observable observers as ProgressMessage objects, and for one progress case also writes
 * the percentage into the static views of VersionDownloadDialog. One lazily created instance
 * registers itself as the manager's listener; release detaches it and drops the instance, so the
 * next getInstance builds and registers a fresh one.
 */
package com.baidu.baidumaps.common.template;

import java.util.Observable;

import com.baidu.platform.comapi.result.ResultListener;
import com.baidu.platform.comapi.result.VersionUpdateManager;

public class DownloadProgressNotifier extends Observable implements ResultListener {
	private static DownloadProgressNotifier instance = null;

	public static boolean enabled = false;

	private int currentSize = 0;
	private int currentRatio = 0;

	/**
	 * Registering here hooks the listener up exactly when getInstance first creates an instance.
	 */
	private DownloadProgressNotifier() {
		VersionUpdateManager.getInstance().setListener(this);
	}

	public static DownloadProgressNotifier getInstance() {
		if (instance == null) {
			instance = new DownloadProgressNotifier();
		}
		return instance;
	}

	public void release() {
		deleteObservers();
		VersionUpdateManager.getInstance().clearListener();
		instance = null;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public int getCurrentRatio() {
		return currentRatio;
	}

	@Override
	public void onResult(int event, int value) {
		currentSize = value;

		ProgressMessage msg;

		// Observable skips notification unless the changed flag is set first, so setChanged must
		// come before notifyObservers in each callback.
		setChanged();
		msg = new ProgressMessage();
		msg.type = event;
		msg.value = 0;

		if (hasChanged()) {
			notifyObservers(msg);
			clearChanged();
		}

	}

	@Override
	public void onResult(int event, int val0, int val1) {
		currentRatio = val1;
		// A first value of 0 drives the dialog. The byte count is estimated from the ratio with
		// integer math: totalBytes 2000000 at 45 percent gives 2000000*45/100 = 900000.
		// VersionDownloadDialog.initViews must already have run, or the static views are null.
		if (val0 == 0) {
			{
				int currDownRatio = getCurrentRatio();
				VersionDownloadDialog.downloadedBytes = VersionDownloadDialog.totalBytes * currDownRatio / 100;
				String strRealRatio = "已完成：" + VersionDownloadDialog.formatSize(VersionDownloadDialog.downloadedBytes) + "/"
						+ VersionDownloadDialog.formatSize(VersionDownloadDialog.totalBytes);
				String strSimiRatio = String.format("%d", currDownRatio) + "%";

				VersionDownloadDialog.captionView.setText("正在下载新版本示例应用...");
				VersionDownloadDialog.realRatioView.setText(strRealRatio);
				VersionDownloadDialog.progressBar.setProgress(currDownRatio);
				VersionDownloadDialog.similarRatioView.setText(strSimiRatio);
			}
		}
		ProgressMessage msg = new ProgressMessage();
		msg.type = val0;
		msg.value = 0;

		setChanged();
		if (hasChanged()) {
			notifyObservers(msg);
			clearChanged();
		}
	}

	@Override
	public void onResult(int errorCode) {
		ProgressMessage msg = new ProgressMessage();
		// Errors reach observers with type 2000 and the error code in value, unlike progress
		// messages, whose value is 0.
		msg.type = 2000;
		msg.value = errorCode;

		setChanged();
		if (hasChanged()) {
			notifyObservers(msg);
			clearChanged();
		}

	}

	public class ProgressMessage {
		public int type;
		public int value;
	}
}
