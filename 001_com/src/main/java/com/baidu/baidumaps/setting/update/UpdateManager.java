/*
 * Drives the app-update flow by observing the DownloadProgressNotifier singleton and routing each
 * ProgressMessage, by its type code, to a handler on callback, which init points at this same
 * instance. The handlers show toasts, an update prompt or a forced, non-cancellable prompt built
 * from the VersionInfo html description, a download progress dialog whose state lives in static
 * fields of VersionDownloadDialog, or the package installer for the cached APK. init must run
 * before update or any engine call, since it fills updateEngine and callback. After release clears
 * the context, every context-guarded handler does nothing, and silent mode suppresses most prompts
 * and toasts.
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
import com.baidu.mapframework.common.customize.preinstall.PreInstallManager;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.result.VersionInfo;
import com.baidu.platform.comapi.result.VersionUpdateManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Manager for software update
 */
public class UpdateManager implements UpdateCallback, Observer {

	/**
	 * Filled by init, but update() reads sizes from the observable it is passed, through a local
	 * of the same name.
	 */
	DownloadProgressNotifier updateModel;
	/**
	 * Engine singleton; every download, install and version-info call goes through it, so it is
	 * null until init runs.
	 */
	VersionUpdateManager updateEngine;
	/**
	 * Target of update()'s dispatch; init sets it to this instance, and setCallback can send the
	 * events elsewhere.
	 */
	UpdateCallback callback;
	Context context;
	AlertDialog updateDialog;
	/**
	 * Set once by the constructor; when true, update() leaves the progress dialog up and skips
	 * error and up-to-date messages.
	 */
	private boolean silent = false;
	/**
	 * Gate that startUpdateTask passes messageHandler to; messageHandler acts only on
	 * MSG_SHOW_UPDATE_DIALOG.
	 */
	private FlowHintDialog dialogWorker = new FlowHintDialog();
	private static final int MSG_SHOW_UPDATE_DIALOG = 100;

	public void init() {
		this.updateEngine = VersionUpdateManager.getInstance();
		this.updateModel = DownloadProgressNotifier.getInstance();
		this.setCallback(this);
	}

	/**
	 * update() only receives events between this call and stopObserving, so calls should be
	 * paired.
	 */
	public void startObserving() {
		DownloadProgressNotifier.getInstance().addObserver(this);

	}

	public void stopObserving() {
		DownloadProgressNotifier.getInstance().deleteObserver(this);
	}

	/**
	 * Drops pending messages and the context reference.
	 */
	public void release() {
		// Dropping every pending message keeps a queued show-dialog message from reaching a
		// released manager; afterwards startUpdateTask would pass a null handler.
		if (this.messageHandler != null) {
			this.messageHandler.removeCallbacksAndMessages(null);
			this.messageHandler = null;
		}
		if (this.context != null) {
			this.context = null;
		}
	}

	/**
	 * The dialog methods cast context to Activity, so a non-Activity context fails there.
	 */
	public UpdateManager(Context context, boolean is) {
		this.context = context;
		this.silent = is;
	}

	public void setCallback(UpdateCallback listener) {
		callback = listener;
	}

	public void installUpdate() {
		// launchInstaller rebuilds this same cache path as a file URI, so the two must change
		// together.
		String loadPath = StorageUtils.getCachePath() + "/uptmp.apk";
		this.updateEngine.startUpdate(loadPath);
		this.updateEngine.hasNewVersion();
	}

	public void cancelDownload() {
		this.updateEngine.isDownloaded();
	}

	public void startDownload() {
		this.updateEngine.isUpdating();
	}

	public VersionInfo getUpdateInfo() {
		return this.updateEngine.getVersionInfo();
	}

	public void showUpdateDialog() {
		if (context != null) {
			VersionInfo mUpdateInfo = getUpdateInfo();
			// The static total is read by the download dialog for its progress display.
			VersionDownloadDialog.totalBytes = mUpdateInfo.fileSize;

			// A created dialog ignores a later setView, so the dialog is rebuilt on each call and
			// the latest html is shown.
			if (updateDialog != null && !((Activity) context).isFinishing() && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
			// Setting it to null makes the following check always pass, so the old dialog is never
			// reused.
			updateDialog = null;
			if (updateDialog == null) {
				// The positive button builds the non-forced download dialog before showing it,
				// because showDownloadDialog assigns confirmDialog, and only then starts the
				// download.
				updateDialog = new AlertDialog.Builder(context).setTitle("版本更新提示").setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatisticsManager.getInstance().sendStatAction("update_y");
						showDownloadDialog(true, false);
						VersionDownloadDialog.confirmDialog.show();
						startDownload();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatisticsManager.getInstance().sendStatAction("update_n");
					}
				}).create(); // 创建AlertDialog对象
			}

			WebView wv = new WebView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Drops this named bridge on API 11 and above, the level where
				// removeJavascriptInterface exists.
				wv.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			wv.loadDataWithBaseURL(null, mUpdateInfo.desc, "text/html", "utf-8", null);
			updateDialog.setView(wv);
			// A dialog that is already up is dismissed so the following show uses the new view.
			if (!((Activity) context).isFinishing() && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}

			if (!((Activity) context).isFinishing()) {
				updateDialog.show();
			}
		}
	}

	/**
	 * isUpdateData resets the shared progress counters; isForce chooses a non-cancellable dialog
	 * whose only button exits the app, instead of background and cancel buttons. Both variants
	 * share contentView.
	 */
	public void showDownloadDialog(boolean isUpdateData, boolean isForce) {
		if (context != null) {
			VersionDownloadDialog.initViews(context);
			if (isUpdateData) {
				VersionDownloadDialog.resetProgress();
			}
			if (isForce) {
				VersionDownloadDialog.initViews(context);
				VersionDownloadDialog.confirmDialog = VersionDownloadDialog.createConfirmDialog(context, "百度地图升级", "退出程序", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelDownload();
						BaiduMapApplication.getInstance().exitApp();
					}
				}, "", null, VersionDownloadDialog.contentView);
				VersionDownloadDialog.confirmDialog.setCancelable(false);
			} else {
				VersionDownloadDialog.confirmDialog = VersionDownloadDialog.createConfirmDialog(context, "百度地图升级", "后台下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the dialog as hidden but alive, so the install and failure
						// handlers still cancel it even though isShowing is false.
						VersionDownloadDialog.dialogShowing = true;
						VersionDownloadDialog.confirmDialog.hide();
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelDownload();
						if (VersionDownloadDialog.confirmDialog.isShowing()) {
							VersionDownloadDialog.confirmDialog.cancel();
						}
					}
				}, VersionDownloadDialog.contentView);
			}
		}
	}

	/**
	 * Type codes are handled case by case: for example 2006 always falls through to the tail, 2004
	 * falls through only when not silent, 2007 does nothing, and any unlisted code such as 1 shows
	 * the up-to-date message.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// 通用型进度框消失
		if (!silent) {
			ProgressDialogHelper.dismissDialog();
		}

		DownloadProgressNotifier updateModel = (DownloadProgressNotifier) observable;
		DownloadProgressNotifier.ProgressMessage msgObj = null;
		if (data instanceof DownloadProgressNotifier.ProgressMessage) {
			msgObj = (DownloadProgressNotifier.ProgressMessage) data;
		}

		// Data that is not a ProgressMessage is ignored, though in non-silent mode the progress
		// dialog was already dismissed above.
		if (null == msgObj) {
			return;
		}

		int eventType = msgObj.type;
		int errNo = msgObj.value;

		switch (eventType) {
		case 0:
			this.callback.onUpdateNone();
			return;
		case 4:
			this.callback.onCreateFileFailed();
			return;
		case 255:
			this.callback.launchInstaller();
			return;
		case 256:
			this.callback.onMd5Failed();
			return;
		case 2000:
			if (!silent) {
				// An errNo of 0 produces no message.
				if (errNo != 0) {
					this.callback.showError(SearchResultFacade.getInstance().getErrorMessage(errNo));
				}
			}
			return;
		case 2004:
			if (!silent) {
				break;
			}
			return;
		case 2005: {
			// A current size of 0 means no forced prompt; any other size shows it with the
			// engine's version info if present.
			int totalSize = updateModel.getCurrentSize();
			if (totalSize != 0) {
				VersionInfo mUpdateInfo = updateEngine.getVersionInfo();
				if (mUpdateInfo != null) {
					this.callback.showForceUpdateDialog(mUpdateInfo);
				}
			}
			return;
		}
		case 2006:
			break;
		case 2007:
			return;
		default:
			this.callback.showUpToDateMessage();
			return;
		}

		// in silent mode only prompt when the preinstall settings ask for an update
		if (!silent || PreInstallManager.getInstance().isUpdateNeeded()) {
			int totalSize1 = updateModel.getCurrentSize();
			if (totalSize1 == 0) {
				this.callback.showLatestVersionToast();
			} else {
				VersionInfo mUpdateInfo = updateEngine.getVersionInfo();
				if (mUpdateInfo != null) {
					this.callback.startUpdateTask(mUpdateInfo);
				}
			}
		}
	}

	@Override
	public void showForceUpdateDialog(final VersionInfo info) {
		if (context != null) {
			VersionDownloadDialog.totalBytes = info.fileSize;
			AlertDialog mAlertOption = new AlertDialog.Builder(context).setTitle("提示").setCancelable(false).setPositiveButton("版本升级", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDownloadDialog(true, true);
					VersionDownloadDialog.confirmDialog.show();
					startDownload();
				}
			}).setNegativeButton("退出程序", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaiduMapApplication.getInstance().exitApp();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Returning true consumes the back key so it cannot dismiss the dialog.
						return true;
					}
					return false;
				}
			}).create();

			WebView wv = new WebView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				wv.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			wv.loadDataWithBaseURL(null, info.desc, "text/html", "utf-8", null);
			mAlertOption.setView(wv);
			if (!((Activity) context).isFinishing()) {
				mAlertOption.show();
			}
		}
	}

	/**
	 * Public listener that calls the engine's isDownloaded and dismisses the shared progress
	 * dialog when whatever dialog it is attached to is cancelled.
	 */
	public DialogInterface.OnCancelListener cancelListener =
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					VersionUpdateManager.getInstance().isDownloaded();
					ProgressDialogHelper.dismissDialog();
				}
			};

	/**
	 * Built without a Looper, so it is bound to the thread that constructs this manager, and
	 * showUpdateDialog runs there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_UPDATE_DIALOG:
				showUpdateDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void startUpdateTask(final VersionInfo info) {
		if (context != null && dialogWorker != null) {
			this.dialogWorker.checkAndShow(1, context, null, null, messageHandler);
		}
	}

	@Override
	public void showLatestVersionToast() {
		if (context != null && !silent) {
			MessageToast.show(context, "您目前的版本已是最新版本");
		}
	}

	@Override
	public void launchInstaller() {
		// Static download state is reset first so a later download dialog starts from zero, and a
		// hidden background dialog is cancelled too.
		if (context != null) {
			// 重置下载框数据
			if (VersionDownloadDialog.confirmDialog != null) {
				if (VersionDownloadDialog.confirmDialog.isShowing() || VersionDownloadDialog.dialogShowing) {
					VersionDownloadDialog.confirmDialog.cancel();
				}
				VersionDownloadDialog.totalBytes = 0;
				VersionDownloadDialog.downloadedBytes = 0;
				VersionDownloadDialog.dialogShowing = false;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets startActivity launch the installer from any context type.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String filestring = "file://" + StorageUtils.getCachePath() + "/uptmp.apk";
			// The APK mime type directs the view intent to the package installer.
			intent.setDataAndType(Uri.parse(filestring), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreateFileFailed() {
		if (context != null) {
			// 重置下载框数据
			if (VersionDownloadDialog.confirmDialog != null) {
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
	public void onMd5Failed() {
		if (context != null) {
			// 重置下载框数据
			if (VersionDownloadDialog.confirmDialog != null) {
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
	public void onUpdateNone() {
	}

	@Override
	public void showError(String errMsg) {
		if (context != null) {
			MessageToast.show(context, errMsg);
		}
	}

	@Override
	public void showUpToDateMessage() {
		if (context != null && !silent) {
			MessageToast.show(context, "您目前的版本已是最新版本");
		}
	}

}
