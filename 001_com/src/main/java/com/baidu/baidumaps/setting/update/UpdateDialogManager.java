/*
 * Drives the version-update dialogs. checkUpdate asks VersionUpdateManager for a new version, and
 * progress events arrive through DownloadProgressNotifier, for which this class is an Observer. In
 * silent mode, event 2007 is routed to the UpdateCallback listener, which is this object after
 * init. The listener shows a no-new-version toast, a forced-update dialog, or a FlowHintDialog
 * whose handler can later open the optional update dialog. The download dialogs share static
 * fields in VersionDownloadDialog, which the completion and failure callbacks reset. init must run
 * before checkUpdate or update, registerObserver is needed to receive events, and after destroy
 * the callbacks that check context skip their work.
 */
package com.baidu.baidumaps.setting.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.dialog.FlowHintDialog;
import com.baidu.baidumaps.common.template.DownloadProgressNotifier;
import com.baidu.baidumaps.common.template.VersionDownloadDialog;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.result.VersionInfo;
import com.baidu.platform.comapi.result.VersionUpdateManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.Observable;
import java.util.Observer;

public class UpdateDialogManager implements UpdateCallback, Observer{
	/**
	 * Handled by the handler given to downloader.checkAndShow; receiving it opens the optional
	 * update dialog.
	 */
	private static final int MSG_SHOW_UPDATE = 100;

	Context context;
	AlertDialog updateDialog;
	/**
	 * When true, update() leaves the progress dialog open, event 2007 is acted on, and the
	 * "already latest" toasts are suppressed.
	 */
	private boolean silent = false;//是否静默更新
	private FlowHintDialog downloader = new FlowHintDialog();

	DownloadProgressNotifier updateModel;
	VersionUpdateManager updateController;

	/**
	 * Set to this by init; update() calls it without a null check, so init or setCallback must
	 * come first.
	 */
	UpdateCallback listener;

	public DialogInterface.OnCancelListener cancelListener = new
			DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					VersionUpdateManager.getInstance().isDownloaded();
					ProgressDialogHelper.dismissDialog();
				}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_UPDATE:
					showUpdateDialog();
					break;

			}
		}
	};

	public UpdateDialogManager(Context context, boolean isSilent) {
		this.context = context;
		this.silent = isSilent;
	}

	public void init() {
		updateController = VersionUpdateManager.getInstance();
		updateModel = DownloadProgressNotifier.getInstance();
		setCallback(this);
	}

	public void registerObserver() {
		// Observable keeps a reference to each observer, so every registerObserver needs a
		// matching unregisterObserver.
		DownloadProgressNotifier.getInstance().addObserver(this);
	}

	public void unregisterObserver() {
		DownloadProgressNotifier.getInstance().deleteObserver(this);
	}

	public void destroy(){
		if (handler != null) {
			// Passing null drops every pending message, including a queued MSG_SHOW_UPDATE, before
			// the handler is released.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		if (context != null) {
			context = null;
		}
	}

	public void setCallback(UpdateCallback listener){
		this.listener = listener;
	}

	/**
	 * 提供给外界调用的检查更新接口
	 */
	public void checkUpdate(){
		String loadPath = new StringBuilder(String.valueOf(StorageUtils.getCachePath())).
				append("/uptmp.apk").toString();
		updateController.startUpdate(loadPath);
		updateController.hasNewVersion();
	}

	public void stopDownload(){
		updateController.isDownloaded();
	}
	public void startDownload() {
		updateController.isUpdating();

	}

	public VersionInfo getVersionInfo() {
		return updateController.getVersionInfo();
	}


	public void showUpdateDialog(){
		if (context != null) {
			VersionInfo mUpdateInfo = getVersionInfo();
			// The static total size is set before the download dialog is built so that progress
			// can be measured against it.
			VersionDownloadDialog.totalBytes = mUpdateInfo.fileSize;
			// The dialog is rebuilt on each call, so its WebView content is always current.
			if (updateDialog != null && !((Activity) context).isFinishing() && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
			updateDialog = null;
			if (updateDialog == null) {
				updateDialog = new AlertDialog.Builder(context)
						.setTitle("版本更新提示")
						.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// showDownloadDialog must run before confirmDialog.show() because
								// it creates confirmDialog; the non-forced variant is used here
								// with progress reset.
								StatisticsManager.getInstance().sendStatAction("update_y");
								showDownloadDialog(true, false);
								VersionDownloadDialog.confirmDialog.show();
								startDownload();
							}
						})
						.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StatisticsManager.getInstance().sendStatAction("update_n");
							}
						}).create();
			}
			// A new WebView renders the version description as UTF-8 HTML with no base URL.
			WebView wv = new WebView(context);
			if (Build.VERSION.SDK_INT >= 11) {
				wv.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			wv.loadDataWithBaseURL(null, mUpdateInfo.desc, "text/html", "utf-8", null);
			updateDialog.setView(wv);
			// Both isFinishing checks cast context to Activity, so this method needs an Activity
			// context.
			if (!((Activity) context).isFinishing() && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
			if (!((Activity) context).isFinishing()) {
				updateDialog.show();
			}
		}
	}

	/**
	 * isUpdateData resets the progress; isForce builds a non-cancelable dialog whose only button
	 * stops the download and exits the app, otherwise the buttons are background download and
	 * cancel, and both variants share VersionDownloadDialog.contentView.
	 */
	public void showDownloadDialog(boolean isUpdateData, boolean isForce){
		if (context != null) {
			VersionDownloadDialog.initViews(context);
			if (isUpdateData) {
				VersionDownloadDialog.resetProgress();  
			}
			if (isForce) {
				VersionDownloadDialog.initViews(context);
				VersionDownloadDialog.confirmDialog = VersionDownloadDialog.createConfirmDialog(context,
						"百度地图升级",
						"退出程序",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopDownload();
								BaiduMapApplication.getInstance().exitApp();
							}
						},
						"",
						null,
						VersionDownloadDialog.contentView);
				VersionDownloadDialog.confirmDialog.setCancelable(false);
			} else {
				VersionDownloadDialog.confirmDialog = VersionDownloadDialog.createConfirmDialog(context,
						"百度地图升级",
						"后台下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// dialogShowing stays true while the dialog is hidden, so later
								// completion or failure callbacks still cancel it and reset the
								// counters.
								VersionDownloadDialog.dialogShowing = true;
								VersionDownloadDialog.confirmDialog.hide();
							}
						},
						"取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopDownload();
								if (VersionDownloadDialog.confirmDialog.isShowing()) {
									VersionDownloadDialog.confirmDialog.cancel();
								}
							}
						},
						VersionDownloadDialog.contentView);
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Outside silent mode, any notification closes the progress dialog, even one that is
		// ignored below.
		if (!silent) {
			ProgressDialogHelper.dismissDialog();
		}
		
		DownloadProgressNotifier notifier = (DownloadProgressNotifier) observable;
		DownloadProgressNotifier.ProgressMessage msgObj = null;
		// Data that is not a ProgressMessage is ignored after the dismissal above.
		if (data instanceof DownloadProgressNotifier.ProgressMessage) {
			msgObj = (DownloadProgressNotifier.ProgressMessage) data;
		}
		if (msgObj != null) {
			int eventType = msgObj.type;
			int value = msgObj.value;
			switch (eventType) {
				// Acted on only when silent: size 0 → onNoNewVersion; otherwise force 1 → forced
				// dialog, force 2 → FlowHintDialog prompt, any other force value or a null
				// VersionInfo → nothing.
				case 2007:
					if(silent){
						int size = notifier.getCurrentSize();
						if (size == 0) {
							listener.onNoNewVersion();
						}else {
							VersionInfo mUpdateInfo = updateController.getVersionInfo();
							if (mUpdateInfo != null) {
								int level = mUpdateInfo.force;
								if (level == 1) {
									listener.onUpdateFound(mUpdateInfo);
								} else if (level == 2) {
									listener.onDownloadNeeded(mUpdateInfo);
								}
							}
						}

					}
					break;
			}
		}
	}

	@Override
	public void onUpdateFound(VersionInfo info) {
		if (context != null) {
			VersionDownloadDialog.totalBytes = info.fileSize;
			// Non-cancelable, and the key listener consumes BACK, so only upgrade or exit can
			// close the dialog.
			AlertDialog mAlertOption = new AlertDialog.Builder(context).setTitle("提示").setCancelable(false)
					.setPositiveButton("版本升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							// A forced download dialog is built with progress reset, then shown,
							// then the download starts.
							showDownloadDialog(true, true);
							VersionDownloadDialog.confirmDialog.show();
							startDownload();
						}
					})
					.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaiduMapApplication.getInstance().exitApp();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK){
								return true;
							}
							return false;
						}
					})
					.create();
			WebView wv = new WebView(context);
			if (Build.VERSION.SDK_INT >= 11) {
				wv.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			wv.loadDataWithBaseURL(null, info.desc, "text/html", "utf-8", null);
			mAlertOption.setView(wv);
			if (!((Activity) context).isFinishing()) {
				mAlertOption.show();
			}
		}
	}

	@Override
	public void onDownloadNeeded(VersionInfo info) {
		if (context != null && downloader != null) {
			// The handler passed here is how MSG_SHOW_UPDATE can reach showUpdateDialog later.
			downloader.checkAndShow(1, context, null, null, handler);
		}
	}


	@Override
	public void onNoNewVersion() {
		if (context != null && !silent) {
			MessageToast.show(context, "您目前的版本已是最新版本");
		}
	}

	@Override
	public void onCreateFileFailed() {
		if (context != null) {
			// The download dialog is cancelled whether it is on screen or hidden in the
			// background, and the shared byte counters and flag are reset before the toast.
			if(VersionDownloadDialog.confirmDialog != null){
				if (VersionDownloadDialog.confirmDialog.isShowing() || VersionDownloadDialog.dialogShowing) {
					VersionDownloadDialog.confirmDialog.cancel();
				}
				VersionDownloadDialog.totalBytes = 0;
				VersionDownloadDialog.downloadedBytes = 0;
				VersionDownloadDialog.dialogShowing = false;
			}
			MessageToast.show(context, "创建升级文件失败");
		}
	}

	@Override
	public void onMd5CheckFailed() {
		if (context != null) {
			if(VersionDownloadDialog.confirmDialog != null){
				if (VersionDownloadDialog.confirmDialog.isShowing() || VersionDownloadDialog.dialogShowing) {
					VersionDownloadDialog.confirmDialog.cancel();
				}
				VersionDownloadDialog.totalBytes = 0;
				VersionDownloadDialog.downloadedBytes = 0;
				VersionDownloadDialog.dialogShowing = false;
			}
			MessageToast.show(context, "文件MD5校验失败");
		}
	}

	@Override
	public void onDownloadComplete() {
		if (context != null) {
			if(VersionDownloadDialog.confirmDialog != null){
				if (VersionDownloadDialog.confirmDialog.isShowing() || VersionDownloadDialog.dialogShowing) {
					VersionDownloadDialog.confirmDialog.cancel();
				}
				VersionDownloadDialog.totalBytes = 0;
				VersionDownloadDialog.downloadedBytes = 0;
				VersionDownloadDialog.dialogShowing = false;
			}
			
			// The VIEW intent with NEW_TASK and the package-archive MIME type asks the system to
			// open the downloaded file at the same cache path that checkUpdate used.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String loadPath = "file://" + StorageUtils.getCachePath()
					+ "/uptmp.apk";
			intent.setDataAndType(Uri.parse(loadPath), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}

	}

	@Override
	public void onNotify() {

	}

	@Override
	public void onError(String error) {
		// The error string is shown as is, with no prefix.
		if (context != null) {
			MessageToast.show(context, error);
		}

	}

	@Override
	public void showLatestToast() {
		// Same toast and silent check as onNoNewVersion.
		if (context != null && !silent) {
			MessageToast.show(context, "您目前的版本已是最新版本");
		}
	}

}
