package com.baidu.baidumaps.setting.update;

import com.baidu.platform.comapi.result.VersionInfo;

/**
 * Update events. UpdateManager and UpdateDialogManager each handle their own set, so every
 * event has an empty default.
 */
public interface UpdateCallback {
	default void onUpdateNone() {}
	default void onCreateFileFailed() {}
	default void launchInstaller() {}
	default void onMd5Failed() {}
	default void showError(String errMsg) {}
	default void showForceUpdateDialog(VersionInfo info) {}
	default void showLatestVersionToast() {}
	default void startUpdateTask(VersionInfo info) {}
	default void showUpToDateMessage() {}
	default void onUpdateFound(VersionInfo info) {}
	default void onDownloadNeeded(VersionInfo info) {}
	default void onNoNewVersion() {}
	default void onMd5CheckFailed() {}
	default void onDownloadComplete() {}
	default void onNotify() {}
	default void onError(String error) {}
	default void showLatestToast() {}
}
