/*
 * Removes an installed component on a pool thread in three steps: first its registry entry, then
 * its entry in the cached preference json, then its directory on disk. Each step is reported to an
 * UninstallCallback. uninstall wraps uninstallAsync with a callback that only logs. Both methods
 * return true as soon as the task is queued, not when the removal is done.
 */
package com.baidu.components.platform.manager.uninstall;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Logger;

import java.io.File;

public class ComponentUninstaller implements ComponentConstants {
    private static String TAG = "ComponentUninstallController";
	private static ComponentUninstaller INSTANCE;

    static {
		// Created eagerly in the static block, so getInstance never returns null.
		INSTANCE = new ComponentUninstaller();
	}

	public static ComponentUninstaller getInstance() {
		return INSTANCE;
	}

	protected ComponentUninstaller() {

	}

	public boolean uninstallAsync(String componentId,
			UninstallCallback callback) {
		UninstallTask dRunnable = new UninstallTask(componentId, callback);
		// The task calls the callback without a null check, so callers must pass one.
		THREAD_POOL.execute(dRunnable);

		return true;
	}

	private class UninstallTask implements Runnable {
		private String componentId;
		private UninstallCallback callback;

		UninstallTask(String componentId, UninstallCallback callback) {
			this.componentId = componentId;
			this.callback = callback;
		}

		@Override
		public void run() {

			// 1删除组件信息
			boolean infoDeleted = ComponentRegistry
					.getInstance().removeComponent(componentId);
			// The steps run in this order on one thread, and each callback call follows its own
			// step, so onFilesDeleted is always the last call.
			callback.onInfoDeleted(infoDeleted);
			// 2删除组件配置信息
			String json = deletePreference(componentId);
			callback.onPreferenceDeleted(json);
			// 3删除组件文件
			deleteFiles(componentId, callback);

		}
	}

	public boolean uninstall(String componentId) {
		UninstallCallback callback = new UninstallCallback() {

            @Override
            public void onInfoDeleted(boolean deleted) {
                Logger.logWithTag(TAG, "onComponentInfoDelete() : " + deleted);
            }

            @Override
            public void onPreferenceDeleted(String json) {
                Logger.logWithTag(TAG, "onPerfenceDelete() : " + json);
            }

            @Override
            public void onFilesDeleted(boolean deleted) {
                Logger.logWithTag(TAG, "onComFilesDelete() : " + deleted);
            }

        };
		uninstallAsync(componentId, callback);
		return true;
	}

	private boolean deleteFiles(String componentId, UninstallCallback callback) {
		String fileDir = ComponentRegistry
				.getInstance().getComDir(componentId);
		File fDir = new File(fileDir);
		if (fDir.exists()) {
			FileUtils.deleteRecursive(fDir);
			// A false report means the directory did not exist; the parent cleanup below still
			// runs.
			callback.onFilesDeleted(true);

		} else {
			callback.onFilesDeleted(false);
		}
		// After the component directory is gone, its parent is also deleted if nothing else is
		// left in it, for example when the last component under that parent is uninstalled.
		File parentDir = new File(fDir.getParent());
		if (parentDir.exists()
				&& parentDir.list().length == 0)
			parentDir.delete();

		return true;
	}

	/**
	 * Returns the preference json as read after the removeComponent call.
	 */
	public String deletePreference(String componentId) {		
		ComponentPreferences.getJsonCache().removeComponent(componentId);
		// Read after the removal, so the returned text is what remains in the cache.
		String json = ComponentPreferences.getJsonCache().getComponents();
		return json;
	}


	
	public interface UninstallCallback {

		void onPreferenceDeleted(String string);

		void onInfoDeleted(boolean b);

		void onFilesDeleted(boolean b);

	}

}
