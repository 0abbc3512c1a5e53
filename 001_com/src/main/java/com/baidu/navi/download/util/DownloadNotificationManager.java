/*
 * Shows the status-bar notifications for offline map downloads under three fixed ids, one each for
 * the downloading, paused and finished states. The constructor builds all three Notification
 * objects once, and each update edits their RemoteViews and posts them again. updateProgress,
 * updateSuspendTitle and showResult each cancel the other states first, so only one shows at a
 * time. progress carries the last percent into the paused view, and progressNotified and
 * resultShown decide whether showResult posts anything.
 */
package com.baidu.navi.download.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.base.local.LMMainPage;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.navi.ui.component.ClearAllNavReceiver;

/**
 * 
 * 封装离线地图下载状态通知
 *
 */
public class DownloadNotificationManager {
	
	private static final String TAG = DownloadNotificationManager.class.getSimpleName();
	
	private static volatile DownloadNotificationManager instance;
	
	private static final int PROGRESS_NOTIFICATION_ID = 11;
	private static final int SUSPEND_NOTIFICATION_ID = 12;
	private static final int RESULT_NOTIFICATION_ID = 13;
	
	private NotificationManager notificationManager;
	private Notification progressNotification;
	private Notification suspendNotification;
	private Notification resultNotification;
	
	private int progress = 0;
	private boolean resultShown = false;
	/**
	 * 记录当前的状态是否有进度条通知,主要用于处理有进度条通知-->下载完成的情况
	 */
	private boolean progressNotified = false;
	private PendingIntent mapIntent;
	
	/**
	 * Only the context from the first call builds the notifications; contexts passed on later
	 * calls are ignored.
	 */
	public static DownloadNotificationManager getInstance(Context context) {
		if (instance == null) {
			synchronized(DownloadNotificationManager.class) {
				if (instance == null) {
					instance = new DownloadNotificationManager(context);
				}
			}
		}
		return instance;
	}
	
	private DownloadNotificationManager(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		/* 下载中的通知，点击时进入地图主页面 */
		progressNotification = new Notification();
		progressNotification.icon = R.drawable.app_icon;
		Intent i = new Intent(context, MapsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("nav_offres_download", 1);
		// In the end mapIntent is the tap target of the paused notification only, because the
		// contentIntent of the progress notification is replaced below.
		mapIntent = PendingIntent.getActivity(context, SUSPEND_NOTIFICATION_ID, i, 0);
		progressNotification.contentIntent = mapIntent;
		RemoteViews progressView = new RemoteViews(context.getPackageName(), R.layout.status_bar_progress);
		progressView.setTextViewText(R.id.progress_text, "0%");
		progressNotification.contentView = progressView;
		progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Bundle poiBundle = new Bundle();
		poiBundle.putBoolean("ARG_IS_NAV", true);
		Intent intent = LaunchModeHelper.buildIntent(LMMainPage.class, 
				LaunchModeHelper.LaunchMode.NORMAL_MAP_MODE, poiBundle);
		// This replaces the mapIntent set above, so tapping the progress notification opens the
		// main map page through LaunchModeHelper with ARG_IS_NAV set to true.
		progressNotification.contentIntent = PendingIntent.getActivity(
				context, PROGRESS_NOTIFICATION_ID, intent, 0);
		
		/* 暂停下载 */
		suspendNotification = new Notification();
		suspendNotification.icon = R.drawable.app_icon;
		suspendNotification.contentIntent = mapIntent;
		RemoteViews suspendView = new RemoteViews(context.getPackageName(), R.layout.status_bar_suspending);
		// progress is still 0 at this point, and updateSuspendTitle rewrites this text with the
		// saved value.
		suspendView.setTextViewText(R.id.progress_text, progress + "%");
		suspendNotification.contentView = suspendView;
		suspendNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		/* 下载成功通知 */
		resultNotification = new Notification();
		resultNotification.icon = R.drawable.app_icon;
		
		Intent intentMsg = new Intent(context, ClearAllNavReceiver.class);
		intentMsg.setAction("com.baidu.navi.ON_CLEAR_RECORDS");
		// Tapping the result notification and swiping it away both send the same broadcast to
		// ClearAllNavReceiver.
		resultNotification.deleteIntent = PendingIntent.getBroadcast(context, 0, intentMsg, 0);
		resultNotification.contentIntent = PendingIntent.getBroadcast(context, 0, intentMsg, 0);
		
		
		resultNotification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews resultView = new RemoteViews(context.getPackageName(), R.layout.status_bar_result);
		resultNotification.contentView = resultView;
	}
	
	
	public void updateProgress(String notifTitle, int aProgress) {
		// Clearing resultShown here means a later showResult depends only on whether this progress
		// post succeeded.
		notificationManager.cancel(SUSPEND_NOTIFICATION_ID);
		notificationManager.cancel(RESULT_NOTIFICATION_ID);
		setResultShown(false);
		
		progress = aProgress;
		// aProgress is treated as a percent of a maximum of 100, so 42 fills the bar to 42% and
		// shows "42%".
		progressNotification.contentView.setProgressBar(R.id.progress_bar, 100, aProgress, false);
		progressNotification.contentView.setTextViewText(R.id.title, notifTitle);
		progressNotification.contentView.setTextViewText(R.id.progress_text, aProgress + "%");
		// progressNotified becomes true only when notify returns normally, and any exception is
		// swallowed, so a failed post leaves the flag as it was.
		try {
			notificationManager.notify(PROGRESS_NOTIFICATION_ID, progressNotification);
			progressNotified = true;
		} catch(Exception ex) {}
	}
	
	public void updateSuspendTitle(String notifTitle) {
		notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
		suspendNotification.contentView.setTextViewText(R.id.title, notifTitle);
		// Shows the percent saved by the last updateProgress, or 0 if none: a pause after 42%
		// shows 42%.
		suspendNotification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		suspendNotification.contentView.setTextViewText(R.id.progress_text, progress + "%");
		notificationManager.notify(SUSPEND_NOTIFICATION_ID, suspendNotification);
	}
	
	public void showResult(Context context, String notifTitle) {
		notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
		notificationManager.cancel(SUSPEND_NOTIFICATION_ID);
		
		// A result is posted when a progress notification was shown since the last result or
		// cancelAll, and the flag then passes from progressNotified to resultShown. While a result
		// is already showing, later calls only retitle it, and with neither flag set nothing is
		// posted.
		if (progressNotified) {
			resultNotification.contentView.setTextViewText(R.id.title, notifTitle);
			notificationManager.notify(RESULT_NOTIFICATION_ID, resultNotification);
			progressNotified = false;
			setResultShown(true);
		}
		else if(resultShown){
			resultNotification.contentView.setTextViewText(R.id.title, notifTitle);
			notificationManager.notify(RESULT_NOTIFICATION_ID, resultNotification);
		}
	}
	
	/**
	 * Resets both flags, so showResult posts nothing until updateProgress succeeds again.
	 */
	public void cancelAll() {
		if (notificationManager != null) {
			notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
			notificationManager.cancel(SUSPEND_NOTIFICATION_ID);
			notificationManager.cancel(RESULT_NOTIFICATION_ID);
			setResultShown(false);
			progressNotified = false;
		}
	}
	
	public void setResultShown(boolean isShow){
		this.resultShown = isShow;
	}
	
}
