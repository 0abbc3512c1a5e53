/*
 * Gates startup before MapsActivity. On a first launch it shows a FlowHintDialog and waits for the
 * answer; otherwise it compares the stored and installed version codes to pick the guide screen or
 * the map, then finishes at once. Dialog answers travel as messages to one static MessageHandler
 * on the main looper, which acts only for screens still in its set, added in onCreate and removed
 * in onDestroy. Accepting clears the first-launch flag and continues like an upgrade, while
 * declining keeps the flag set, clears the task history and kills the process.
 */
package com.baidu.baidumaps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.baidumaps.common.startup.StartupHelper;
import com.baidu.baidumaps.common.dialog.FlowHintDialog;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;

import java.util.HashSet;

public class WelcomeScreen extends Activity {
	private static final int MSG_SHOW_GUIDE = 1;
	private static final int MSG_LOGIN_OK = 2;
	private static final int MSG_LOGIN_CANCEL = 3;
	/**
	 * Public so that other code can send it to the shared handler, which then finishes every
	 * tracked screen and exits the app.
	 */
	public static final int MSG_FINISH_ALL = 100;
	/**
	 * Static and bound to the main looper, so it outlives each screen; the set of pages decides
	 * which screens a message may still reach.
	 */
	public static final MessageHandler handler = new MessageHandler(Looper.getMainLooper());

	private FlowHintDialog privacyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before checkFirstLaunch, because dialog messages carrying this screen are
		// dropped unless it is in the set.
		handler.addPage(this);
		checkFirstLaunch();
	}

	/**
	 * 判断是否第一次安装启动应用 1.首次启动，提示清单 2.升级后启动，进入引导页 3.后续启动，进入应用
	 */
	private void checkFirstLaunch() {
		
		boolean bFirstLaunch = AppPrefs.getInstance().isFirstLaunch();
		
		if (!bFirstLaunch) {
			int lastVersionCode = AppPrefs.getInstance().getAppVersionCode();
			int curVersionCode = 0;

			PackageManager manager = BaiduMapApplication.getInstance()
					.getApplicationContext().getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(BaiduMapApplication
						.getInstance().getApplicationContext().getPackageName(), 0);
				// If the lookup throws, curVersionCode stays 0, so the guide is shown only when
				// the stored code is below zero.
				curVersionCode = info.versionCode;
			} catch (Exception e) {}
			
			//版本升级后，才展示引导页
			if(curVersionCode > lastVersionCode){
				showGuide();
			} else {
				startMainActivity();
			}
			finish();
		} else {
			privacyDialog = new FlowHintDialog();
			// The dialog is shown from a worker thread that posts to the UI thread, and this
			// screen stays open until the answer arrives.
			new DialogThread().start();
		}
	}

	/**
	 * 从桌面启动时展示引导界面，否则进入主界面
	 */
	private void showGuide() {
		if (isMainAction()) {
			/**
			 * 跳转到引导页GuideScreen 
			 */
			Intent intent = new Intent();
			// The guide is shown only for an ACTION_MAIN start; other intents go straight to the
			// map.
			intent.setClass(WelcomeScreen.this, GuideScreen.class);
			startActivity(intent);
		} else {
			startMainActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removePage(this);
	}

	@Override
	public void onBackPressed() {
		// pressing back button is not allowed.
	}

	private void startMainActivity() {
		// Reuses the incoming intent so its action and extras reach MapsActivity; REORDER_TO_FRONT
		// brings an existing instance forward instead of stacking a new one.
		Intent intent = getLaunchIntent().setClassName(this, MapsActivity.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private Intent getLaunchIntent() {
		return getIntent() == null ? new Intent() : getIntent();
	}

	private boolean isMainAction() {
		Intent intent = getIntent();
		return intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_MAIN);
	}

	private class DialogThread extends Thread {
		public void run() {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On accept the first-launch flag is cleared before the message is sent, so
					// the next start skips the dialog.
					AppPrefs.getInstance().setFirstLaunch(false);
					Message msg = handler.obtainMessage();
					msg.what = MSG_LOGIN_OK;
					msg.obj = WelcomeScreen.this;
					msg.sendToTarget();
				}
			};

			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On decline the flag stays true, so the dialog appears again on the next
					// start.
					AppPrefs.getInstance().setFirstLaunch(true);
					Message msg = handler.obtainMessage();
					msg.what = MSG_LOGIN_CANCEL;
					msg.obj = WelcomeScreen.this;
					msg.sendToTarget();
				}
			};

			WelcomeScreen.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Skips the dialog if the screen began finishing while this thread ran.
					if (!isFinishing()) {
						privacyDialog.checkAndShow(0, WelcomeScreen.this,
								okButtonListener, cancelButtonListener, handler);			
					}
				}
			});
		}
	}

	private static class MessageHandler extends Handler {

		private HashSet<WelcomeScreen> pages = new HashSet<WelcomeScreen>();

		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void addPage(WelcomeScreen page) {
			if (page != null) {
				pages.add(page);
			}
		}

		public void removePage(WelcomeScreen page) {
			if (page != null) {
				pages.remove(page);
			}
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_FINISH_ALL) {
				for (WelcomeScreen w : pages) {
					w.finish();
				}
				BaiduMapApplication.getInstance().exitApp();
				return;
			}

			// Messages whose obj is a screen already destroyed, or not a screen at all, fall
			// through here and are ignored.
			if (pages.contains(msg.obj)) {
				WelcomeScreen holder = (WelcomeScreen) msg.obj;
				switch (msg.what) {
				case MSG_SHOW_GUIDE:
					holder.startMainActivity();
					holder.finish();
					return;
				case MSG_LOGIN_OK:
					holder.showGuide();
					StartupHelper.onStartupComplete(holder);
					holder.finish();
					return;
				case MSG_LOGIN_CANCEL:
					// History is cleared before the process is killed; killProcess normally ends
					// the process, and System.exit is a second way to end it.
					TaskManagers.get().clearHistory();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					return;
				default:
					return;
				}
			}
		}

	}
}
