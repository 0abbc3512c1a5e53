/*
 * Drives component startup. init first starts an asynchronous check of whether a WebView delivers
 * JavaScript console messages, then either starts copying components or loads them from external
 * storage with a callback that only logs. Copying is chosen when updates are not allowed, which
 * needs both a stored console-support flag and COMPONENT_DIR to exist, or when this soft version
 * runs for the first time. Because the check reports from a background thread, init reads whatever
 * console flag is stored at that moment. Components that did not load can be read back through the
 * map from ComponentInitializer.getNotSuccess.
 */
package com.baidu.components.platform.manager.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.Map;

public class ComponentInitController implements ComponentConstants {
	private static String TAG = "ComSystemInitController";
	protected static ComponentInitController INSTANCE = new ComponentInitController();
	private ComponentInitializer downloader = new ComponentInitializer();
	/**
	 * Used by registerDefaultCallback; each load event only goes to the log under TAG.
	 */
	private ComponentLoadRunnable.LoadCallback callback = new ComponentLoadRunnable.LoadCallback() {

		@Override
		public void onUnzipped(String path) {
			Logger.logWithTag(TAG, "onUnzipOk:" + path);
		}

		@Override
		public void onUnzipFailed() {
			Logger.logWithTag(TAG, "onUnzipErr:");
		}

		@Override
		public void onStatusChanged(ComponentInitializer.InitStatus status) {
			Logger.logWithTag(TAG, "onFinish" + status);
		}

		@Override
		public void onMd5Checked(String fileMd5, String jsonMd5) {
			Logger.logWithTag(TAG, "onMd5CheckOk fileMd5:" + fileMd5);
			Logger.logWithTag(TAG, "onMd5CheckOk jsonMd5:" + jsonMd5);
		}
	};

	public static ComponentInitController getInstance() {
		return INSTANCE;
	}

	public void init() {
		new ConsoleSupportChecker().checkConsoleSupport();
		if (shouldCopyComponents()) {
			startComponentSetup();
		} else {
			registerDefaultCallback();
		}
	}

	// The first-install flag is only checked (and recorded) when an update is allowed
	private boolean shouldCopyComponents() {
		return !isUpdateAllowed() || isFirstInstallForVersion();
	}

	/**
	 * Returns true once per soft version: the first call stores true under that version's key in
	 * the FirstInstall preferences, so later calls, even after a restart, return false.
	 */
	private static boolean isFirstInstallForVersion() {
		String prefName = "FirstInstall";
		String version = DeviceInfo.getInstance().getSoftVersion();
		SharedPreferences sp = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		boolean hasInstalledSystemBefore = sp.getBoolean(version, false);
		if (hasInstalledSystemBefore)
			return false;
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(version, true);
		e.commit();
		return true;
	}

	private boolean isUpdateAllowed() {
		return ComponentPreferences.getConsoleCache().isSupportConsoleLog() && FileUtils.exists(COMPONENT_DIR);
	}

	private void startComponentSetup() {
		new ComponentCopier().startCopy();
	}

	/**
	 * Synchronized on the controller, so concurrent registrations reach the shared initializer one
	 * at a time.
	 */
	public synchronized void registerCallback(ComponentLoadRunnable.LoadCallback callback) {
		downloader.loadFromSdcard(callback);
	}

	public final synchronized void registerDefaultCallback() {
		registerCallback(callback);
	}

	public boolean isComponentMapEmpty() {
		return ComponentInitializer.getNotSuccess().isEmpty();
	}

	public Map<String, Integer> getComponentMap() {
		return ComponentInitializer.getNotSuccess();
	}

	private class ConsoleSupportChecker {
		private WebView webView;

		@SuppressLint("SetJavaScriptEnabled")
		public void checkConsoleSupport() {
			// Skip the check when a result is already recorded as checked.
			if (ComponentPreferences.getConsoleCache().isChecked())
				return;

			webView = new WebView(appContext);
			webView.loadUrl("javascript:console.log('flag')");
			webView.getSettings().setJavaScriptEnabled(true);
			// Any console message from the page marks console logging as supported.
			webView.setWebChromeClient(new WebChromeClient() {
				@SuppressLint("NewApi")
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					ComponentPreferences.getConsoleCache().setSupportConsoleLog(true);
					return super.onConsoleMessage(consoleMessage);
				}
			});
			new Thread() {
				@Override
				public void run() {
					// Polls every 10 ms for up to 200 rounds, roughly two seconds, and stops as
					// soon as the flag turns true.
					for (int i = 0; i < 200 && !ComponentPreferences.getConsoleCache().isSupportConsoleLog(); i++) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						System.err.println(i + "==" + ComponentPreferences.getConsoleCache().isSupportConsoleLog());
						// Last round without a message: record no support and report the event.
						if (i == 199) {
							ComponentPreferences.getConsoleCache().setSupportConsoleLog(false);
							ActionLogger.getInstance().send("Error.Platform.unSupportConsoleLog");
						}
					}
				}
			}.start();
		}
	}
}
