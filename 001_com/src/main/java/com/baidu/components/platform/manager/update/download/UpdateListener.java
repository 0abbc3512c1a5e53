/*
 * Callback contract for update tasks: they report stage changes as Status values and report
 * download progress as an int.
 */
package com.baidu.components.platform.manager.update.download;

public interface UpdateListener {
    void onStatusChanged(UpdateListener.Status status);

    void onProgress(int progress);

    enum Status {
        Error,
        NeedToUpdate, NoNeedToUpdate,
        CREATED,
        DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCESS,
        WAIT_PATCH_APPLY, PATCH_APPLYING,
        FILE_NOT_FOUND, APPLY_FAILED, MD5_NOT_MATCH, UPDATE_SUCCESS;

        public boolean isSuccess() {
            return this == UPDATE_SUCCESS;
        }

        public boolean isFailure() {
            // Error counts as a failure here along with the four task-level failure statuses.
            return this == Error
                || this == APPLY_FAILED
                || this == DOWNLOAD_FAILED
                || this == FILE_NOT_FOUND
                || this == MD5_NOT_MATCH;
        }

    }
}
