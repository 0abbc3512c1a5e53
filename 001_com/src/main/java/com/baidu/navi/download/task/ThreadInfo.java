/*
 * Mutable record of one download worker: its thread id, start and end positions, completed size,
 * file size, URL and finish flag, each copied from the matching constructor argument.
 */
package com.baidu.navi.download.task;

public class ThreadInfo {

    public int threadId;

    public long startPos;

    public long endPos;

    public long completeSize;

    public long fileSize;

    public String url;

    public int finishFlag;

    public ThreadInfo(int _threadId, long _startPos, long _endPos,
            long _completeSize, long _fileSize, String _url, int _finishFlag) {
        threadId = _threadId;
        startPos = _startPos;
        endPos = _endPos;
        completeSize = _completeSize;
        fileSize = _fileSize;
        url = _url;
        finishFlag = _finishFlag;
    }
}
