/*
 * Downloads one remote file with several threads, each fetching its own byte range with an HTTP
 * Range request into a shared temp file, then renames that file to the save path. start resets
 * state, sets the paths and calls prepareDownload. That method either probes the server for the
 * size and splits it into ranges saved through DownloadDbManager, or reloads saved ranges to
 * resume. startThreads then runs one DownloadThread per range; threads add to the shared
 * completeSize and store per-block progress. State changes are posted to the main looper, which
 * calls onChanged on each registered DataSetObserver still alive.
 */
package com.baidu.navi.download.task;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NetworkUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTask {

    // 下载线程结果标识
    private static final int RESULT_NORMAL = 0;
    /**
     * RESULT_NETWORK_ERROR makes a thread retry its block, RESULT_FAILED ends it, and
     * RESULT_TEMP_DELETED makes it restart the block without using a retry.
     */
    private static final int RESULT_NETWORK_ERROR = -1;
    private static final int RESULT_FAILED = -2;
    private static final int RESULT_TEMP_DELETED = -3;
    
    public static final int STATE_UNKNOWN = 0;
    /**
     * A block record carrying this flag is skipped by its thread, which exits without connecting.
     */
    public static final int FLAG_FINISHED = 1;

    /**
     * Sizes under 4096 bytes, whether probed or restored from records, are treated as a failed
     * probe and give STATE_NETWORK_ERROR.
     */
    public static final int SMALL_FILE_THRESHOLD = 4 * 1024;

    public static final int STATE_READY = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_NETWORK_ERROR = 5;
    public static final int STATE_ERROR = 6;

    public static final String TEMP_SUFFIX = ".temp";

    public static final int MAX_RETRY_COUNT = 5;

    private static final String LOG_TAG = DownloadTask.class.getSimpleName();

    /**
     * One entry per block; null until prepareDownload succeeds, and startThreads does nothing
     * while it is null.
     */
    private List<ThreadInfo> threadInfos;

    /**
     * savePath plus ".temp"; every block writes into this one file at its own offset.
     */
    private String tempPath;

    private volatile long fileSize;

    /**
     * Sum of bytes written by all blocks; threads change it inside synchronized on this task,
     * while reset and prepareDownload assign it directly.
     */
    private volatile long completeSize;
    
    private volatile int progressPercent = 0;

    private volatile int  threadCount;
    
    private Context context;

    private volatile int state = STATE_READY;

    /**
     * Counts complete blocks, including those restored as finished; a thread that sees it equal
     * threadCount finishes the task.
     */
    private AtomicInteger finishedThreads = new AtomicInteger(0);
    /**
     * Counts threads that stopped after a pause or error; once stopped plus finished equals
     * threadCount, observers are told and it is zeroed.
     */
    private AtomicInteger stoppedThreads = new AtomicInteger(0);

    /**
     * True once the file size is known from a probe or from saved records.
     */
    private volatile boolean initialized = false;
    /**
     * Set when a block's response stream opens; only reset clears it.
     */
    private volatile boolean downloading = false;
    /**
     * Limits the network-error notification from threads to one per run.
     */
    private volatile boolean errorNotified = false;

    private volatile boolean manualPause = false;

    private String url;

    private String savePath;

    private String storageDir;

    private ArrayList<DownloadThread> threads =
            new ArrayList<DownloadThread>();

    /**
     * Guards start, reset, scheduleNotify and the final rename; it must be reentrant because start
     * holds it while calling reset, and the finishing thread holds it while calling
     * scheduleNotify.
     */
    private final ReentrantLock stateLock = new ReentrantLock();

    /**
     * Weak references, so registering does not keep an observer alive; cleared entries are dropped
     * while notifying.
     */
    private ArrayList<WeakReference<DataSetObserver>> observers =
            new ArrayList<WeakReference<DataSetObserver>>();

    private ObserverHandler observerHandler = new ObserverHandler(this);

    /**
     * Placed in the bits above 16 of getProgressCode.
     */
    private int fileId;
    
    /**
     * numThreads must be at least 1, since prepareDownload divides the file size by it.
     */
    public DownloadTask(Context context, int numThreads, String storageDir) {
        this.context = context;
        this.threadCount = numThreads;
        this.storageDir = storageDir;
    }

    public void registerObserver(final DataSetObserver o) {
        WeakReference<DataSetObserver> obs =
                new WeakReference<DataSetObserver>(o);
        observers.add(obs);
    }

    /**
     * Runs on the main thread through ObserverHandler; walks backwards so removing a cleared
     * reference does not shift entries still to be visited.
     */
    private void notifyObservers() {
        ArrayList<WeakReference<DataSetObserver>> obs = observers;
        for (int i = obs.size() - 1; i >= 0; --i) {
            WeakReference<DataSetObserver> ref = obs.get(i);
            DataSetObserver observer = ref.get();
            if (observer != null) {
                observer.onChanged();
            } else {
                obs.remove(i);
            }
        }
    }

    /**
     * Posts message 0 to the main-looper handler rather than calling observers here, so observer
     * code runs on the main thread; each post gives one round of onChanged calls.
     */
    private void scheduleNotify() {
        final ReentrantLock lock = this.stateLock;
        lock.lock();
        try {
            observerHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "notify observers failed!", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does not wait for the threads to end, and DownloadThread.interrupt does nothing once the
     * task is finished.
     */
    private void interruptThreads() {
        for (DownloadThread thread : threads) {
            thread.interrupt();
        }

        threads.clear();
    }

    /**
     * Returns the task to STATE_READY with zero counters and no blocks; url, paths and fileId stay
     * until setFileInfo replaces them.
     */
    public void reset() {
        final ReentrantLock lock = this.stateLock;
        lock.lock();
        try {
            Logger.debug(LOG_TAG, "reset");
            interruptThreads();
            state = STATE_READY;
            completeSize = 0;
            fileSize = 0;
            progressPercent = 0;
            stoppedThreads.set(0);
            finishedThreads.set(0);
            threadInfos = null;
            initialized = false;
            downloading = false;
            errorNotified = false;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "reset failed!", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs reset, setFileInfo, prepareDownload and startThreads in that order under stateLock;
     * errors in these steps are only logged.
     */
    public void start(int fileId, String url, String savePath) {
        final ReentrantLock lock = this.stateLock;
        try {
            lock.lockInterruptibly();
            try {
                reset();
                setFileInfo(fileId, url, savePath);
                prepareDownload();
                startThreads();
            } catch (Exception e) {
                Logger.error(LOG_TAG, "reset failed!", e);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            Logger.error(LOG_TAG, "start download interrupt!", e);
            // lockInterruptibly throws before taking the lock, so the lock is normally not held
            // here; the check keeps unlock from throwing.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
            // Restores the caller's interrupt flag unless this runs on the main thread.
            if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void setFileInfo(int fileId, String url, String savePath) {
        Logger.debug(LOG_TAG, "SetFileInfo");
        this.fileId = fileId;
        this.url = url;
        this.savePath = savePath;
        // Example: savePath "/sdcard/a.dat" gives "/sdcard/a.dat.temp".
        this.tempPath = this.savePath + TEMP_SUFFIX;
    }

    public boolean isIdle() {
        return (state == STATE_READY);
    }

    public boolean isDownloading() {
        return (state == STATE_DOWNLOADING);
    }

    public boolean isFinished() {
        return (state == STATE_FINISHED);
    }

    public boolean isPaused() {
        return (state == STATE_PAUSED);
    }

    public int getState() {
        return state;
    }

    public static final int STATE_FINISHED = 4;

    /**
     * Picks a fresh download or a resume by whether DownloadDbManager has a record for url.
     * Returns null when the size could not be learned, or when a restored record is empty or too
     * small.
     */
    public DownloadInfo prepareDownload() {
        Logger.debug(LOG_TAG, "getDownloaderInfos");
        DownloadInfo downloadInfo = null;

        if (isNewDownload(url)) {
            Logger.debug(LOG_TAG, "DB add");
            probeRemoteFile();

            if (initialized) {
                // Example: fileSize 10000 and threadCount 3 give range 3333 and blocks 0-3332,
                // 3333-6665 and 6666-9999; the last block takes any remainder up to fileSize-1.
                int range = (int) (fileSize / threadCount);

                threadInfos = new ArrayList<ThreadInfo>();

                for (int mCount = 0; mCount < threadCount - 1; mCount++) {
                    ThreadInfo info = new ThreadInfo(mCount, mCount * range,
                            (mCount + 1) * range - 1, 0, fileSize, url, 0);
                    threadInfos.add(info);
                }

                ThreadInfo info =
                        new ThreadInfo(threadCount - 1, (threadCount - 1)
                                * range, fileSize - 1, 0, fileSize, url, 0);
                threadInfos.add(info);
                // Saved before any thread starts, so a later start with the same url resumes from
                // these records instead of probing again.
                DownloadDbManager.getInstance(context).saveInfos(threadInfos);

                downloadInfo = new DownloadInfo(fileSize, 0, url);
                completeSize = 0;
            }
        }

        else {
            Logger.debug(LOG_TAG, "DB recover");
            // On resume the size comes from the saved records, so no request is sent to the
            // server.
            initialized = true;
            threadInfos = DownloadDbManager.getInstance(context)
                    .getDownloadInfos(url);

            if (threadInfos.size() != 0) {
                Logger.debug(LOG_TAG, "mInfos.size() = " + threadInfos.size());

                // Sums bytes done and counts blocks already flagged finished; their threads exit
                // at once but still count toward completion.
                int compeleteSize = 0;
                for (ThreadInfo info : threadInfos) {
                    compeleteSize += info.completeSize;

                    if (info.finishFlag == 1) {
                        finishedThreads.incrementAndGet();
                    }
                }

                // Each row of one download stores the same total, so the first row gives it.
                fileSize = threadInfos.get(0).fileSize;

                // A restored size under the threshold sets STATE_NETWORK_ERROR, which stops
                // startThreads from starting threads.
                if (isSmallFile(fileSize)) {
                    Logger.debug(LOG_TAG, "init NETWORK_ERROR");
                    state = STATE_NETWORK_ERROR;
                    scheduleNotify();
                    initialized = false;
                } else {
                    completeSize = compeleteSize;

                    Logger.debug(LOG_TAG, "NavDownDBManager mTotalCompleteSize = "
                            + completeSize);

                    downloadInfo = new DownloadInfo(fileSize, compeleteSize, url);
                }
            }
        }

        return downloadInfo;
    }

    /**
     * Sends a GET to learn the size from Content-Length; on success sets initialized and makes
     * sure the temp file exists. A failure, or a size below the threshold, sets
     * STATE_NETWORK_ERROR and notifies observers.
     */
    private void probeRemoteFile() {
        HttpURLConnection connection = null;
        try {
            Logger.debug(LOG_TAG, "mUrl = " + url);
            URL mUrl = new URL(url);
            connection =
                    (HttpURLConnection) mUrl.openConnection();
            Logger.debug(LOG_TAG, "openConnection");
            connection.setConnectTimeout(2000);
            Logger.debug(LOG_TAG, "setConnectTimeout");
            connection.setRequestMethod("GET");
            Logger.debug(LOG_TAG, "setRequestMethod");
            int cnt = 5;
            // Only a 200 reply with unknown length (-1) makes it reconnect, up to five tries in
            // all; a non-200 reply leaves fileSize at the 0 from reset, which ends the loop and
            // then fails the small-file test.
            while (cnt-- > 0)
            {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    for (String key : connection.getHeaderFields().keySet()) {
                        for (String val : connection.getHeaderFields().get(key)) {
                            Logger.debug(LOG_TAG, key + ":" + val);
                        }
                    }
                    Logger.debug(LOG_TAG, "HTTP_OK");
                    fileSize = connection.getContentLength();
                    Logger.debug(LOG_TAG, "fileSize = " + fileSize);

                    // These header reads only feed the log.
                    String sFileSize =
                            connection.getHeaderField("Content-Length");
                    Logger.debug(LOG_TAG, "sFileSize = " + sFileSize);
                    int tempFileSize =
                            connection.getHeaderFieldInt("Content-Length", 2);
                    Logger.debug(LOG_TAG, "tempFileSize = " + tempFileSize);
                }
                if (fileSize != -1)
                    break;
                connection.disconnect();
                connection = (HttpURLConnection) mUrl.openConnection();
                connection.setConnectTimeout(2000);
                connection.setRequestMethod("GET");
            }

            Logger.debug(LOG_TAG, "fileSize = " + fileSize);

            // Example: a 200 reply with Content-Length 1000 is under 4096 and is refused like a
            // failed connection.
            if (fileSize == -1 || isSmallFile(fileSize)) {
                Logger.debug(LOG_TAG, "init NETWORK_ERROR");
                state = STATE_NETWORK_ERROR;
                scheduleNotify();
                initialized = false;
                return;
            }

            initialized = true;

            File fileTemp = new File(tempPath);

            // An existing temp file of another length is replaced by an empty one; one of exactly
            // fileSize is kept as it is.
            if (!fileTemp.exists()) {
                fileTemp.createNewFile();
            } else if (fileTemp.length() != fileSize) {
                fileTemp.delete();
                fileTemp.createNewFile();
            }

            // Opened and closed straight away; this does not set the file's length.
            RandomAccessFile mAccessFile =
                    new RandomAccessFile(fileTemp, "rwd");

            mAccessFile.close();
            connection.disconnect();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "", e);
            // An exception after initialized is set leaves the state unchanged.
            if (!initialized) {
                state = STATE_NETWORK_ERROR;
                scheduleNotify();
            }
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private boolean isNewDownload(String url) {
        return !DownloadDbManager.getInstance(context).hasDownloadRecord(url);
    }

    /**
     * Does nothing without blocks, while already downloading, or after STATE_NETWORK_ERROR;
     * otherwise starts one thread per block with its stored progress.
     */
    private void startThreads() {
        if (threadInfos != null) {
            Logger.debug(LOG_TAG, "mState = " + state);
            if (state != STATE_DOWNLOADING && state != STATE_NETWORK_ERROR) {
                state = STATE_DOWNLOADING;

                for (ThreadInfo info : threadInfos) {
                    DownloadThread thread = new DownloadThread(
                            info.threadId, info.startPos, info.endPos,
                            info.completeSize, info.url, info.finishFlag);
                    threads.add(thread);
                    thread.start();
                }
            }
        }
    }

    /**
     * Without the records, the next start for this URL probes the server again.
     */
    public void removeRecord(String downUrl) {
        DownloadDbManager.getInstance(context).deleteDownloadInfo(downUrl);
    }

    /**
     * Removes the records, the finished file and the temp file; failed deletes are ignored and
     * running threads are not stopped.
     */
    public void deleteDownload(String downUrl, String filePath) {
        DownloadDbManager.getInstance(context).deleteDownloadInfo(downUrl);

        File file = new File(filePath);
        file.delete();

        File fileTemp = new File(filePath + TEMP_SUFFIX);
        fileTemp.delete();
    }

    /**
     * Sets STATE_PAUSED, which running threads check after each chunk. Because canPause returns
     * false, every call also interrupts all threads and returns false.
     */
    public boolean pauseDownload(boolean bManual) {
        Logger.debug(LOG_TAG, "pause");
        boolean flag = true;

        manualPause = bManual;

        if (!initialized) {
            flag = false;
            Logger.debug(LOG_TAG, "isInitConnected = " + initialized);
        } else if (!downloading) {
            for (DownloadThread thread : threads) {
                thread.interrupt();
                Logger.debug(LOG_TAG, "thread.interrupt()");
            }

            flag = false;
            Logger.debug(LOG_TAG, "isDownConnected = " + downloading);
        }

        state = STATE_PAUSED;

        if (!canPause()) {
            for (DownloadThread thread : threads) {
                thread.interrupt();
                Logger.debug(LOG_TAG, "thread.interrupt()");
            }

            return false;
        }
        return flag;
    }

    /**
     * Returning false makes pauseDownload interrupt the threads on every call.
     */
    public boolean canPause() {
        return false;
    }

    public boolean isManualPause() {
        return manualPause;
    }

    /**
     * Only changes the state; the temp file is not renamed here.
     */
    public void markFinished() {
        state = STATE_FINISHED;
    }

    public List<ThreadInfo> getThreadInfos() {
        return threadInfos;
    }
    
    /**
     * Example: fileId 3 with 2500 of 10000 bytes gives 3<<16 | 25 = 196633; a zero fileSize gives
     * percent 0.
     */
    public int getProgressCode() {
        int percent = 0;
        if (fileSize == 0) {
            percent = 0;
            progressPercent = percent;
            return fileId << 16 | percent;
        }
        float ratio = (float) completeSize / (float) fileSize;
        percent = (int) (100 * ratio);
        progressPercent = percent;
        return fileId << 16 | percent;
    }
    
    /**
     * Reports 100 once finished regardless of counted bytes; otherwise truncates, so 9999 of 10000
     * gives 99.
     */
    public int getProgress() {
        int percent = 0;
        if (fileSize == 0) {
            percent = 0;
        } else if (state == STATE_FINISHED) {
            percent = 100;
            progressPercent = percent;
        } else {
            float ratio = (float) completeSize / (float) fileSize;
            percent = (int) (100 * ratio);
            progressPercent = percent;
        }
        return percent;
    }
    
    public int getFileId() {
        return this.fileId;
    }

    public void onIdle() {
    }

    private boolean isSmallFile(long fileSize) {
        return (fileSize < SMALL_FILE_THRESHOLD);
    }

    /**
     * Holds the task weakly so a pending message does not keep it alive; handles only message 0,
     * on the main looper.
     */
    private static class ObserverHandler extends Handler {

        private WeakReference<DownloadTask> outerRef;

        public ObserverHandler(DownloadTask outer) {
            super(Looper.getMainLooper());
            outerRef = new WeakReference<DownloadTask>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTask outer = outerRef.get();
            if (outer == null)
                return;

            switch (msg.what) {
            case 0:
                outer.notifyObservers();
                break;
            }
        }
    }

    /**
     * Downloads one block [startPos, endPos] into the temp file, resuming at
     * startPos+completedBytes. Network failures are retried up to MAX_RETRY times, and any data
     * received restores that budget.
     */
    public class DownloadThread extends Thread {

        private static final int MAX_RETRY = 30;

        private int retryCount;

        /**
         * Cleared by interrupt and checked before connecting and after each read, so a stop takes
         * effect at the next chunk.
         */
        private volatile boolean keepRunning = true;

        private HttpURLConnection connection = null;

        private boolean receivedData = false;

        // 每条线程下载的大小
        private long startPos;
        private long endPos;
        private long completedBytes;
        private int threadId;
        private int finishFlag;
        private String blockUrl;

        public DownloadThread(int threadId, long startPos,
                              long endPos, long compeleteSize, String urlstr,
                              int finishFlag) {
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.completedBytes = compeleteSize;
            this.blockUrl = urlstr;
            this.finishFlag = finishFlag;
        }

        /**
         * Ignored once the task is finished.
         */
        @Override
        public void interrupt() {
            if (state != STATE_FINISHED) {
                keepRunning = false;
                super.interrupt();
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Logger.debug(LOG_TAG, "Thread Run: Thread ID = " + threadId);

            // A block restored as finished was already counted in prepareDownload, so it leaves
            // the counters alone.
            if (finishFlag == FLAG_FINISHED || !keepRunning) {
                return;
            }            

            retryCount = MAX_RETRY;
            
            int ret = RESULT_NORMAL;
            // Retry the block while the network fails
            while (retryCount > 0) {
                if (isBlockDone()) {
                    finishedThreads.incrementAndGet();
                } else {
                    ret = downloadBlock();
                }
                
                // RESULT_TEMP_DELETED matches neither branch, so the loop runs again without using
                // a retry.
                if (ret == RESULT_NORMAL || ret == RESULT_FAILED) {
                    Logger.debug(LOG_TAG, "NETWORK_NORMAL, NOT try again! ");
                    break;
                } else if (ret == RESULT_NETWORK_ERROR) {
                    try {
                        // An interrupt during the sleep is swallowed; the next downloadBlock then
                        // sees keepRunning false and returns RESULT_NORMAL, which ends the loop.
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                    }
                    retryCount--;
                    Logger.debug(LOG_TAG, "NETWORK ERROR, try again! ");
                }
            }
            
            switch (ret) {
            case RESULT_FAILED:
                if (state != STATE_ERROR) {
                    state = STATE_ERROR;
                    scheduleNotify();
                }
                break;
            case RESULT_TEMP_DELETED:
                break;
            case RESULT_NETWORK_ERROR:
                // errorNotified keeps several failing threads from each sending a notification.
                if (state != STATE_NETWORK_ERROR && !errorNotified) {
                    errorNotified = true;
                    state = STATE_NETWORK_ERROR;
                    scheduleNotify();
                }
                break;
            case RESULT_NORMAL:
                // All threads finished
                if (finishedThreads.get() == threadCount && keepRunning) {
                    final ReentrantLock lock = stateLock;
                    lock.lock();
                    try {
                        state = STATE_FINISHED;
                        File oldFile = new File(tempPath);
                        if (oldFile.exists()) {
                            File newFile = new File(savePath);
                            oldFile.renameTo(newFile);
                            DownloadDbManager.getInstance(context)
                                    .updateCompleteSize(threadId,
                                            completedBytes, blockUrl, 1L);
                            // Stores the renamed file's length under fileId so later size lookups
                            // use the real file.
                            FileSizeCache.getInstance().updateSize(fileId,
                                    newFile.length());
                        }
                        scheduleNotify();
                        DownloadDbManager.getInstance(context).deleteDownloadInfo(blockUrl);
                        finishedThreads.set(0);
                    } catch (Exception e) {
                        Logger.error(LOG_TAG,
                                "error when do final opt!", e);
                    } finally {
                        lock.unlock();
                    }
                }
                break;
            }
        }

        /**
         * A block counts as done when the complete file already exists at savePath, when
         * completedBytes reaches endPos - startPos + 1, or when it is flagged finished.
         */
        private boolean isBlockDone() {
            boolean ret = false;
            File fileOld = new File(savePath);
            // File.length is 0 for a missing file, so this holds only when a file of exactly
            // fileSize is already at savePath.
            if (fileOld.length() == fileSize) {
                ret = true;
            } else 
            if (completedBytes >= (endPos - startPos + 1)) {
                ret = true;
            } else if (finishFlag == FLAG_FINISHED) {
                ret = true;
            }
            return ret;
        }
        
        /**
         * If the temp file is gone, takes this block's bytes back out of the shared total and
         * restarts the block at zero; returns whether the file existed.
         */
        private boolean checkTempFileExists() {
            boolean ret = false;
            File fileTemp = new File(tempPath);
            if (!fileTemp.exists()) {
                synchronized (DownloadTask.this) {
                    completeSize -= completedBytes;
                }
                completedBytes = 0;
                Logger.debug(LOG_TAG, "temp file deleted!total com = "
                        + completeSize);
            } else {
                ret = true;
            }
            return ret;
        }

        /**
         * Sends a Range request for the rest of the block, writes each chunk at the matching
         * offset and saves progress per chunk. Connect, timeout, socket, not-found and
         * unknown-host errors return RESULT_NETWORK_ERROR for a retry; other I/O errors return
         * RESULT_FAILED.
         */
        private int downloadBlock() {
            // Reset the block progress if the temp file was deleted
            checkTempFileExists();
            InputStream is = null;
            boolean isStreamOpen = false;
            RandomAccessFile accessFile = null;
            boolean isFileOpen = false;

            final Context context = DownloadTask.this.context;
            
            int retVal = RESULT_NORMAL;
            try {
                URL url = new URL(blockUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                // Example: block 3333-6665 with 1000 bytes done asks for "bytes=4333-6665".
                connection.setRequestProperty("Range", "bytes="
                        + (startPos + completedBytes) + "-" + endPos);
                Logger.debug(LOG_TAG, "startPos = " + startPos + ", endPos = "
                        + endPos);

                // 连接已经断开，则退出
                if (!keepRunning) {
                    return RESULT_NORMAL;
                }

                connection.connect();

                // A full-file answer cannot be written from a nonzero offset.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        && startPos + completedBytes > 0) {
                    return RESULT_FAILED;
                }

                accessFile = new RandomAccessFile(tempPath, "rwd");
                isFileOpen = true;
                accessFile.seek(startPos + completedBytes);

                is = connection.getInputStream();
                isStreamOpen = true;

                // Reaching the stream restores the full retry budget, so only failures in a row
                // use it up.
                retryCount = MAX_RETRY;

                downloading = true;

                byte[] buffer = new byte[NetworkUtil.getBufferSize(context)];
                
                int length = -1;

                // 读取数据
                while ((length = is.read(buffer)) != -1 && keepRunning) {
                    retryCount = MAX_RETRY;
                    receivedData = true;

                    // A vanished temp file ends this attempt with RESULT_TEMP_DELETED, and the
                    // next attempt starts the block over from startPos.
                    if (!checkTempFileExists()) {
                        retVal = RESULT_TEMP_DELETED;
                        break;
                    }
                    
                    // 写入文件
                    accessFile.write(buffer, 0, length);
                    Logger.debug(LOG_TAG, "length = " + length);

                    // 更新数据库中的下载信息
                    completedBytes += length;
                    synchronized (DownloadTask.this) {
                        completeSize += length;
                    }
                    // Flag 0 keeps the record open; only the finishing thread writes 1.
                    DownloadDbManager.getInstance(context).updateCompleteSize(
                            threadId, completedBytes, blockUrl, 0L);

                    // 下载被停止, 回调通知
                    if (state == STATE_PAUSED ||
                            state == STATE_NETWORK_ERROR || state == STATE_ERROR) {
                        // Wait until all threads stopped
                        stoppedThreads.incrementAndGet();
                        // Observers hear of the stop once, from the thread that brings stopped
                        // plus finished up to threadCount.
                        if (stoppedThreads.get() + finishedThreads.get() == threadCount && 
                                state != STATE_FINISHED) {
                            scheduleNotify();
                            stoppedThreads.set(0);
                        }
                        break;
                    }
                }

                // A block's length is endPos - startPos + 1, for example 3333 for 3333-6665; this
                // also runs after a pause break.
                if (completedBytes >= (endPos - startPos + 1)) {
                    finishedThreads.incrementAndGet();
                }
            } catch (ConnectException e) {
                retVal = RESULT_NETWORK_ERROR;
            } catch (SocketTimeoutException e) {
                retVal = RESULT_NETWORK_ERROR;
            } catch (SocketException e) {
                retVal = RESULT_NETWORK_ERROR;
            } catch (FileNotFoundException e) {
                retVal = RESULT_NETWORK_ERROR;
            } catch (UnknownHostException e) {
                retVal = RESULT_NETWORK_ERROR;
            } catch (EOFException e) {
                retVal = RESULT_FAILED;
            } catch (IOException e) {
                retVal = RESULT_FAILED;
            } catch (Exception e) {
                // Other failures keep the current result
            } finally {
                try {
                    if (isStreamOpen)
                        is.close();

                    if (connection != null)
                        connection.disconnect();

                    if (isFileOpen)
                        accessFile.close();
                } catch (Exception e) {
                }
            }

            return retVal;
        }

        public boolean hasReceivedData() {
            return receivedData;
        }
    }

}
