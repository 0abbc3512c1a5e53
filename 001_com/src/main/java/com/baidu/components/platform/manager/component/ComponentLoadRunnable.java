package com.baidu.components.platform.manager.component;

import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.component.ComponentInitializer.InitStatus;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.FileUtils.UnzipCallback;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.Md5Util;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * Component loading transaction manager, main logic in this class.
 */
public class ComponentLoadRunnable implements ComponentConstants, Runnable {
	public static final String TAG = "LoadComponentRunnable";
	protected LoadCallback callback;
	protected String componentId;
	public boolean md5Check = true;
	protected String filePath;
	protected String md5;
	protected CountDownLatch latch;
	protected boolean internal;

	protected LoadCallback defaultCallback = new LoadCallback() {

		@Override
		public void onMd5Checked(String fileMd5, String jsonMd5) {
			Logger.logWithTag(TAG, "fileMd5 : " + fileMd5);
			Logger.logWithTag(TAG, "jsonMd5 : " + jsonMd5);
		}

		@Override
		public void onUnzipped(String unzipPath) {
			Logger.logWithTag(TAG, unzipPath);

		}

		@Override
		public void onStatusChanged(InitStatus status) {
			Logger.logWithTag(TAG, "status : " + status.toString());

		}

		@Override
		public void onUnzipFailed() {

		}

	};
	/**
	 * Component loading transaction manager.
	 * @param componentId
	 *            : Component id
	 * @param filePath
	 *            : Component file path
	 * @param md5
	 *            : Component MD5
	 * @param isInternalComponent
	 *            : Boolean value for check component is internal component
	 * @param callback
	 *            <p> Load callback; a default logging callback is used if null.
	 * @param doMd5
	 *            Is or not do md5 check.
	 */
	public ComponentLoadRunnable(String componentId, String filePath,
			String md5, boolean isInternalComponent, boolean doMd5,
			LoadCallback callback) {
		this(componentId, filePath, md5, isInternalComponent, doMd5, null, callback);
	}
	
	/**
	 * Component loading transaction manager.
	 * @param componentId
	 *            : Component id
	 * @param filePath
	 *            : Component file path
	 * @param md5
	 *            : Component MD5
	 * @param isInternalComponent
	 *            : Boolean value for check component is internal component
	 * @param callback
	 *            <p> Load callback; a default logging callback is used if null.
	 * @param doMd5
	 *            Is or not do md5 check.
	 */
	public ComponentLoadRunnable(String componentId, String filePath,
			String md5, boolean isInternalComponent, boolean doMd5,
			CountDownLatch latch, LoadCallback callback) {
		// A null callback is replaced by defaultCallback, so this.callback is never null
		// afterwards.
		if (callback != null) {
			this.callback = callback;
		}
		else {
			this.callback = defaultCallback;
		}
		this.componentId = componentId;
		this.filePath = filePath;
		this.md5 = md5;
		this.latch = latch;
		this.internal = isInternalComponent;
		this.md5Check = doMd5;
        // The status is recorded as loading when the task is built, before run() executes.
        ComponentInitializer.recordStatus(componentId,
				InitStatus.loading);
	}

	/**
	 * Always true here. A subclass can return false to skip updateComponent() and check the given
	 * file and md5 as they are.
	 */
	protected boolean shouldUpdate() {
		return true;
	}

	private void updateComponent() {
		try {
			ComponentConfig cominfo =
					new ComponentConfig().loadFromConfig(componentId);
			boolean install = cominfo.installNewVersion();
			if (install) {
				// md5 is replaced with the installed version's value, so the later file check uses
				// this value instead of the constructor argument.
				md5 = cominfo.getCurrentMd5();
				Logger.logWithTag(TAG, "新版组件安装成功" + componentId
						+ "_" + md5);
			}
			else {
				Logger.logWithTag(TAG, "新版组件安装失败" + componentId
						+ "_" + md5);
				// After a failed install the delete task is started, and the log records whether
				// it started.
				boolean delete = cominfo.startDeleteTask();
				Logger.logWithTag(TAG, "新版组件清理：" + delete);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected ComponentConfig getComponentInfo(String componentId)
			throws JSONException {
		return ComponentRegistry.getInstance().findComponent(componentId);
	}

	/**
	 * updateComponent() must come first because it can change md5, and the md5 check and unzip
	 * read that field.
	 */
	@Override
	public void run() {
		if (shouldUpdate()) {
			updateComponent();
		}
		if (!verifyFileMd5()) {
			Logger.logWithTag(TAG, "checkMd5 failed: " + componentId);
			ComponentInitializer.recordStatus(componentId,
					InitStatus.error);
			countDown();
			return;
		}
		if (!unzipComponent()) {
			ComponentInitializer.recordStatus(componentId,
					InitStatus.error);
			Logger.logWithTag(TAG, "update com unzip failed: " + componentId);
			countDown();
			return;	
		}
		ComponentConfig com = null;
		try {
			com = getComponentInfo(componentId);
			// The registry entry takes the md5 that was just verified, so both agree.
			if (! TextUtils.equals(com.getCurrentMd5(), md5)) {
				com.setCurrentMd5(md5);
			}
			applyComponentInfo(com);
			ComponentRegistry.getInstance().addOrReplace(com);
			Logger.logWithTag(TAG, "update com success: " + com.getId());
			ComponentInitializer.recordStatus(componentId,
					InitStatus.success);
			this.callback.onStatusChanged(InitStatus.success);
		} catch (JSONException e) {
			ComponentInitializer.recordStatus(componentId,
					InitStatus.error);
			this.callback.onStatusChanged(InitStatus.error);
			Logger.logWithTag(TAG, "update com failed: " + componentId + ", ex: "
					+ e.getMessage());
			e.printStackTrace();
		}
		// Counted down once the registry step has finished, whether it succeeded or threw
		// JSONException; the md5 and unzip failures above count down too.
		countDown();
		return;
	}

	private void countDown() {
		if (latch != null) {
			latch.countDown();
		}
	}

	private void applyComponentInfo(ComponentConfig com) {
		
	}

	/**
	 * Verify component file md5 with JSON config file.
	 * 
	 * @return True if matches.
	 */
	private boolean verifyFileMd5() {
		String fileMd5 = Md5Util.computeFileMd5(filePath);
		String jsonMd5 = md5;
		// The callback gets both values before md5Check is read, so it is called even when the
		// check is off.
		this.callback.onMd5Checked(fileMd5, jsonMd5);
		if (!md5Check)
			return true;
		// An empty value on either side fails the check. The match ignores case because
		// computeFileMd5 returns lowercase hex.
		if (!TextUtils.isEmpty(jsonMd5) && !TextUtils.isEmpty(fileMd5))
			return fileMd5.equalsIgnoreCase(jsonMd5);
		return false;
	}

	/**
	 * Returns false if the unzip reports failure; onUnzipFailed() is also called in that case.
	 */
	protected boolean unzipComponent() {
		final boolean[] failed = { false };
		FileUtils.unzip(filePath, ComponentRegistry.zipToComPath(filePath),
				new UnzipCallback.Listener() {

					@Override
					public void onSuccess() {
						Logger.logWithTag(TAG, "解压成功" + filePath);
					}

					@Override
					public void onFailure() {
						failed[0] = true;
						ComponentLoadRunnable.this.callback.onUnzipFailed();
					}

				});
		this.callback.onUnzipped(filePath);
		return !failed[0];
	}

	public static interface LoadCallback {

		public void onMd5Checked(String fileMd5, String jsonMd5);

		public void onUnzipped(String unzipPath);

		public void onStatusChanged(InitStatus status);

		public void onUnzipFailed();

	}

}
