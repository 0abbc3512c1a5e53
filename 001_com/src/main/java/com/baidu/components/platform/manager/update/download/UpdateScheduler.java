/*
 * Single entry point that queues plain downloads or download-then-patch jobs on the two-thread
 * download pool. It reports CREATED on the caller's thread before queueing.
 */
package com.baidu.components.platform.manager.update.download;

public class UpdateScheduler {
    private static UpdateScheduler instance = new UpdateScheduler();

    private UpdateScheduler(){

    }

    public static UpdateScheduler getInstance(){
        return instance;
    }

    public void scheduleDownload(String filePath, String downloadUrl,String md5Hex,UpdateListener listener){
        notifyCreated(listener);
        ExecutorHolder.downloadExecutor.execute(new DownloadTask(filePath,downloadUrl,md5Hex,listener));
    }

    public void schedulePatch(String oldPath, String updPath, String patchUrl,
                              UpdateListener listener){
        notifyCreated(listener);
        // Both expected MD5 values are passed as null, so the patch MD5 check in PatchTask is
        // skipped.
        ExecutorHolder.downloadExecutor.execute(
            new DownloadAndPatchTask(oldPath,updPath,patchUrl,null,null,listener));
    }

    /**
     * Runs synchronously before the task is queued, so CREATED always comes before any status from
     * the worker thread.
     */
    private void notifyCreated(UpdateListener listener){
        if(listener!=null){
            listener.onStatusChanged(UpdateListener.Status.CREATED);
        }
    }
}
