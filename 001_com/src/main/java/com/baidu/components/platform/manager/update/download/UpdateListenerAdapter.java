/*
 * Splits the stream of statuses into two callbacks, onUpdateSuccess and onFailure. All hooks are
 * empty by default, so subclasses override only what they need.
 */
package com.baidu.components.platform.manager.update.download;

public abstract class UpdateListenerAdapter implements UpdateListener {

    @Override
    public void onStatusChanged(UpdateListener.Status status) {
        // Each status matches at most one branch, so the call order does not matter.
        dispatchFailure(status);
        dispatchSuccess(status);
    }

    private void dispatchSuccess(UpdateListener.Status status) {
        if (status == UpdateListener.Status.UPDATE_SUCCESS) {
            onUpdateSuccess();
        }
    }

    private void dispatchFailure(UpdateListener.Status status) {
        // Unlike Status.isFailure, this list leaves out Error, so Error never reaches onFailure
        // here.
        if (status == UpdateListener.Status.APPLY_FAILED
            || status == UpdateListener.Status.DOWNLOAD_FAILED
            || status == UpdateListener.Status.FILE_NOT_FOUND
            || status == UpdateListener.Status.MD5_NOT_MATCH) {
            onFailure(status);
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    public void onUpdateSuccess() {

    }

    public void onFailure(UpdateListener.Status status) {

    }
}
