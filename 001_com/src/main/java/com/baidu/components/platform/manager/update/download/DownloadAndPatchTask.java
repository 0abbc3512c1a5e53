/*
 * Downloads a patch file next to the target path, then hands patching to the shared single-thread
 * patch executor. The task is its own listener for the download. It notes DOWNLOAD_SUCCESS in a
 * flag and forwards every status and progress value to the caller's listener. The flag decides
 * whether patching starts; the download's return value is not used.
 */
package com.baidu.components.platform.manager.update.download;

import android.text.TextUtils;

import com.baidu.components.platform.manager.update.applypatch.PatchExecutor;

public class DownloadAndPatchTask implements UpdateListener, Runnable {

    private String oldPath;
    private String updatePath;
    private String patchUrl;
    private UpdateListener listener;
    private String updateMd5;
    private String patchMd5;

    private static final String PATCH_SUFFIX = ".patch";
    /**
     * Set inside onStatusChanged while download runs synchronously on this same thread, then read
     * right after download returns.
     */
    private boolean patchDownloaded = false;

    public DownloadAndPatchTask(String oldPath, String updatePath, String patchUrl,
                                String updateMd5Hex, String patchMd5Hex, UpdateListener listener) {
        this.oldPath = oldPath;
        this.updatePath = updatePath;
        this.patchUrl = patchUrl;
        this.updateMd5 = updateMd5Hex;
        this.patchMd5 = patchMd5Hex;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!isValid()) {
            onStatusChanged(UpdateListener.Status.DOWNLOAD_FAILED);
        } else {
            // The patch goes beside the target, for example "/data/app.apk" becomes
            // "/data/app.apk.patch".
            String patchPath = buildPatchPath(updatePath);
            Downloader.getInstance().download(patchPath, patchUrl, this);
            if (isPatchDownloaded()) {

                // No old MD5 is set, so PatchTask skips that check. The listener is attached after
                // construction, so no WAIT_PATCH_APPLY is sent for this task.
                PatchExecutor.Builder builder = new PatchExecutor.Builder(oldPath, updatePath,
                    patchPath);
                builder.setPatchMd5(patchMd5);
                builder.setUpdateMd5(updateMd5);
                builder.setListener(listener);
                // The patch executor has one thread, so patches from different tasks run one at a
                // time in submission order.
                ExecutorHolder.patchExecutor.execute(builder.build());
            }
        }
    }

    private boolean isValid() {
        // Any null or empty field makes run report DOWNLOAD_FAILED without touching the network.
        return !TextUtils.isEmpty(oldPath)
                && !TextUtils.isEmpty(patchUrl)
                && !TextUtils.isEmpty(updatePath);
    }

    private String buildPatchPath(String updatePath) {
        StringBuilder builder = new StringBuilder(updatePath);
        builder.append(PATCH_SUFFIX);
        return builder.toString();
    }

    private boolean isPatchDownloaded() {
        return this.patchDownloaded;
    }

    @Override
    public void onStatusChanged(Status status) {
        if (status == Status.DOWNLOAD_SUCCESS) {
            this.patchDownloaded = true;
        }
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
