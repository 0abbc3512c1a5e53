/*
 * Runs patch tasks on a shared pool of five worker threads held by one static instance. Callers
 * either submit paths and a listener through applyPatch, or fill in a Builder with paths, expected
 * MD5 values and a listener, then call start to run it on the same pool or build to take the task
 * for another executor.
 */
package com.baidu.components.platform.manager.update.applypatch;

import android.text.TextUtils;

import com.baidu.components.platform.manager.update.download.UpdateListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PatchExecutor {

    private final Executor executor;
    private static PatchExecutor instance = new PatchExecutor();

    public static PatchExecutor getInstance(){
        return instance;
    }
    protected PatchExecutor() {
        // The pool is created once, with the static instance, and is shared by every applyPatch
        // and Builder.start call.
        executor = Executors.newFixedThreadPool(5);
    }

    public void applyPatch(String oldPath, String updatePath, String patchPath,
                           UpdateListener listener) {
        // The task carries no old or patch MD5, so those checks are skipped; its constructor
        // reports WAIT_PATCH_APPLY on the caller's thread before the task is queued.
        executor.execute(new PatchTask(oldPath, updatePath, patchPath, listener));
    }

    public static class Builder {
        /**
         * Every setter changes this one task, so repeated build calls return the same instance
         * with all settings made so far.
         */
        private PatchTask task;

        public Builder(String oldPath, String updatePath, String patchPath) {
            // The listener is still null when the task is built here, so the WAIT_PATCH_APPLY sent
            // by the PatchTask constructor reaches no one on the Builder path.
            task = new PatchTask(oldPath, updatePath, patchPath, null);
        }

        public void setOldMd5(String oldMD5Hex) {
            task.setOldMd5(oldMD5Hex);
        }

        public void setPatchMd5(String patchMD5Hex) {
            task.setPatchMd5(patchMD5Hex);
        }

        public void setUpdateMd5(String updateMD5Hex) {
            task.setUpdateMd5(updateMD5Hex);
        }

        public void setListener(UpdateListener listener) {
            task.setListener(listener);
        }

        /**
         * Paths are checked in the order old, update, patch, and the first null or empty one
         * throws; MD5 values and the listener stay optional.
         */
        private void validate() {
            if (TextUtils.isEmpty(task.getOldPath())) {
                throw new IllegalArgumentException("old path not set.");
            }

            if (TextUtils.isEmpty(task.getUpdatePath())) {
                throw new IllegalArgumentException("update path not set.");
            }

            if (TextUtils.isEmpty(task.getPatchPath())) {
                throw new IllegalArgumentException("patch path not set.");
            }
        }

        public PatchTask build() {
            validate();
            return task;
        }

        public void start() {
            // Validation runs on the caller's thread, so a missing path throws here before
            // anything is queued.
            instance.executor.execute(build());
        }
    }
}
