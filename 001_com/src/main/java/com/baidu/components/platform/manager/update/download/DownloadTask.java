/*
 * Downloads one file to a path, optionally checks its MD5, and reports a final status. The
 * Downloader reports download progress and failure straight to the same listener, so this class
 * only adds the validation, MD5 and success results.
 */
package com.baidu.components.platform.manager.update.download;

import android.text.TextUtils;

import com.baidu.components.platform.manager.util.Md5Util;

public class DownloadTask implements Runnable {
    private String updatePath;
    private String downloadUrl;
    private String updateMd5;
    private UpdateListener listener;

    public DownloadTask(String filePath, String downloadUrl, String updateMd5Hex,
                        UpdateListener listener) {
        this.updatePath = filePath;
        this.downloadUrl = downloadUrl;
        this.updateMd5 = updateMd5Hex;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!isValid()) {
            notifyStatus(UpdateListener.Status.DOWNLOAD_FAILED);
        } else {
            if (!Downloader.getInstance().download(updatePath, downloadUrl, listener)) {
                // Downloader has already reported DOWNLOAD_FAILED to the listener, so nothing more
                // is sent.
                return;
            }
            // A null expected MD5 skips verification and goes straight to UPDATE_SUCCESS.
            if (updateMd5 != null && !Md5Util.verifyMd5(updatePath, updateMd5)) {
                notifyStatus(UpdateListener.Status.MD5_NOT_MATCH);
                return;
            }
            notifyStatus(UpdateListener.Status.UPDATE_SUCCESS);
        }
    }

    private boolean isValid() {
        return !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(updatePath);
    }

    private void notifyStatus(UpdateListener.Status status) {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }
}
