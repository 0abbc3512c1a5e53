/*
 * Holds a download's total size, bytes done so far and URL, as returned by
 * DownloadTask.prepareDownload.
 */
package com.baidu.navi.download.task;

public class DownloadInfo {

    public long fileSize;
    public long completeSize;
    public String url;

    public DownloadInfo(long mFileSize, long mCompleteSize, String mUrl){
        fileSize = mFileSize;
        completeSize = mCompleteSize;
        url = mUrl;
    }
}
