/*
 * Builds a new file from an old file and a patch file through a native call, and reports each
 * stage to an optional listener. run checks that both inputs exist and match any expected MD5
 * values. It then clears the output path, applies the patch, and checks the result against the
 * expected update MD5. Each failure sends one status and ends the run, so a listener sees
 * PATCH_APPLYING followed by exactly one final status.
 */
package com.baidu.components.platform.manager.update.applypatch;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.components.platform.manager.update.download.HashUtils;
import com.baidu.components.platform.manager.update.download.UpdateListener;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Md5Util;

public class PatchTask implements Runnable {

    private String oldPath;
    private String updatePath;
    private String patchPath;
    private String oldMd5;
    private String updateMd5;
    private String patchMd5;
    private UpdateListener listener;
    private static final int SUCCESS_CODE = 0; //native 打补丁成功的返回码

    public PatchTask(String oldPath, String updatePath, String patchPath, UpdateListener listener) {
        this(oldPath, updatePath, patchPath, null, listener);
    }

    public PatchTask(String oldPath, String updatePath, String patchPath,
                     String updateMD5Hex, UpdateListener listener) {
        this.oldPath = oldPath;
        this.updatePath = updatePath;
        this.patchPath = patchPath;
        this.updateMd5 = updateMD5Hex;
        this.listener = listener;

        // This fires on the constructing thread, before run, and only when a listener was passed
        // in.
        notifyStatus(UpdateListener.Status.WAIT_PATCH_APPLY);
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        notifyStatus(UpdateListener.Status.PATCH_APPLYING);
        // prepareAndVerify has already reported FILE_NOT_FOUND or MD5_NOT_MATCH, so run only needs
        // to stop here.
        if (!prepareAndVerify()) {
            return;
        }

        // Any file already at the output path is removed first, so the check below only looks at
        // what the native call writes.
        FileUtils.deleteFile(updatePath);
        if (!applyPatchNative()) {
            notifyStatus(UpdateListener.Status.APPLY_FAILED);
        } else {
            // A patch that applies cleanly can still fail here if the rebuilt file's hash differs
            // from updateMd5.
            if (!Md5Util.verifyMd5(updatePath, updateMd5)) {
                notifyStatus(UpdateListener.Status.MD5_NOT_MATCH);
            } else {
                notifyStatus(UpdateListener.Status.UPDATE_SUCCESS);
                // Elapsed time is logged only on success, measured from the start of run and
                // including the verification work.
                Log.i("test", "cast: " + (System.currentTimeMillis() - start));
            }
        }
    }

    private boolean applyPatchNative() {
        // The native call returns an int code, and only SUCCESS_CODE counts as applied; every
        // other value becomes APPLY_FAILED in run.
        return ApplyPatchClient.applyPatch(oldPath, updatePath, patchPath) == SUCCESS_CODE;
    }

    private boolean prepareAndVerify() {
        // Existence is checked before any hashing, so MD5 work never runs on a file that is not
        // there.
        if( !filesExist()){
            notifyStatus(UpdateListener.Status.FILE_NOT_FOUND);
            return false;
        }else if(!md5Match()){
            notifyStatus(UpdateListener.Status.MD5_NOT_MATCH);
            return false;
        }
        return true;
    }

    private void notifyStatus(UpdateListener.Status status) {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    private boolean filesExist() {
        return FileUtils.fileExists(oldPath) && FileUtils.fileExists(patchPath);
    }

    private boolean md5Match() {
        // The && short-circuits, so the patch file is not hashed when the old file already fails.
        return verifyMd5(oldPath, oldMd5)
            && verifyMd5(patchPath, patchMd5);
    }

    private boolean verifyMd5(String path, String md5Hex) {
        // A null or empty expected value skips the check and passes. Otherwise the comparison
        // ignores case, so an expected "AB12…" matches a computed "ab12…".
        return isMd5Empty(md5Hex) ? true : md5Hex.equalsIgnoreCase(Md5Util.computeFileMd5(path));
    }

    private boolean isMd5Empty(String md5Hex) {
        return TextUtils.isEmpty(md5Hex);
    }

    public UpdateListener getListener() {
        return listener;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setOldMd5(String oldMD5Hex) {
        this.oldMd5 = oldMD5Hex;
    }

    public void setPatchMd5(String patchMD5Hex) {
        this.patchMd5 = patchMD5Hex;
    }

    public void setUpdateMd5(String updateMD5Hex) {
        this.updateMd5 = updateMD5Hex;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    public String getPatchPath() {
        return patchPath;
    }

    public String getOldMd5() {
        return oldMd5;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public String getUpdateMd5() {
        return updateMd5;
    }
}
