/*
 * Runs a queue of navigation data downloads on top of one DownloadTask engine, where the head
 * entry is the one handed to the engine and the rest wait in order. Public calls (add, pause,
 * resume, delete, stop) edit the queue and report state changes through the Listener. The engine
 * reports its own state changes to the inner DataObserver, which on error, pause or finish drops
 * the head and starts the next entry on a fresh DownloadThread. A one-second ProgressTimerTask is
 * started with the first download, pushes ratio updates while the engine runs, and is cancelled
 * when the queue drains. Progress and state are written through DownloadDbManager on a background
 * executor, and the connected and lastOpt fields decide whether a pause is finished by the caller
 * or by the observer, and whether the queue then advances.
 */
package com.baidu.navi.download.task;

import android.content.Context;
import android.database.DataSetObserver;

import com.baidu.navi.download.info.OfflineResourceUpdater;
import com.baidu.navi.download.util.BackgroundTaskExecutor;
import com.baidu.navi.util.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTaskManager {

    private final static String TAG = DownloadTaskManager.class
            .getSimpleName();

    /**
     * Operation codes passed to runDbAction.
     */
    private final static int ACTION_START = 1;

    private final static int ACTION_PAUSE = 2;

    private final static int ACTION_STOP = 3;

    private final static int ACTION_DELETE = 4;

    private Context context;

    /**
     * One engine shared by every queue entry; it is built in the constructor and its state changes
     * arrive through dataObserver.
     */
    private DownloadTask engine;

    /**
     * The head is the entry given to the engine; later entries wait in order and are marked with
     * state 2 when added by addTask or resumeTask.
     */
    private LinkedList<NavDownloadInfo> queue;

    private int threadCount;

    private String filesPath;

    /**
     * Null whenever no poll is scheduled, so startThread knows to build and schedule a new one;
     * every cancel site also nulls it, because a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask progressTimerTask = null;

    /**
     * One Timer per manager; its thread runs ProgressTimerTask.
     */
    private Timer timer = null;

    /**
     * Set to the head whenever a download is started or progress is polled; the poller stores the
     * latest ratio on it.
     */
    private NavDownloadInfo currentTask;

    private Listener listener = null;

    /**
     * Result of the last engine.pauseDownload call: false means the calling method has already
     * reported and stored the pause, true leaves that work to the PAUSE branch of DataObserver.
     */
    private boolean connected = true;

    /**
     * -1 marks a single-task pause and is set back by pauseTask; stopTasks stores its opt here. In
     * the PAUSE callback it picks the reported status and, when not -1, keeps the queue from
     * advancing.
     */
    private int lastOpt = -1;

    private DataObserver dataObserver = new DataObserver();

    /**
     * Most recently started download thread; startThread interrupts it if it is still alive.
     */
    private DownloadThread downloadThread = null;

    /**
     * Callbacks arrive on several threads: the calling thread, the thread started by deleteTask,
     * the BackgroundTaskExecutor for onQueueEmpty, and the Timer thread for progress.
     */
    public interface Listener {
        void onTaskRemoved(int id);

        void onQueueEmpty();

        void onRatioChanged(int id, int ratio);

        void onStateChanged(int id, int status);

        /**
         * The first argument is one of the fixed codes used by the notify helpers (0, 8, 9 or 11);
         * the second is a task id, or a packed progress code when the code is 8.
         */
        void onActionNotified(int status, int ratio);
    }

    /**
     * Registers the observer right after building the engine and before any download can start, so
     * no engine change is missed; the timer thread exists from here on, but nothing is scheduled
     * until startThread.
     */
    public DownloadTaskManager(Context context, String filesPath, int threadCount) {
        this.context = context;
        this.filesPath = filesPath;
        this.queue = new LinkedList<NavDownloadInfo>();
        this.queue.clear();
        this.threadCount = threadCount;
        this.engine = new DownloadTask(this.context, this.threadCount,
                this.filesPath);
        this.engine.registerObserver(this.dataObserver);
        this.timer = new Timer();
    }

    /**
     * Must be called before any task method, since they all call the listener without a null
     * check.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Announces the id through notifyPaused, then either starts the task at once or queues it as
     * waiting; in both cases a database row is added on the background executor.
     */
    public void addTask(NavDownloadInfo downInfo) {
        Logger.log(TAG, "addTask, mQueue size=" + this.queue.size());
        notifyPaused(downInfo.getId());
        // With an empty queue the new task becomes the head in state 1: its thread is started, it
        // is inserted at the front, and currentTask points at it.
        if (this.queue.isEmpty()) {
            downInfo.setDownState(1);

            Logger.log(TAG,
                    "addTask, mQueue is empty! id ===> " + downInfo.getId()
                            + ",  status ===> " + downInfo.getDownState());
            this.listener.onStateChanged(downInfo.getId(),
                    downInfo.getDownState());

            notifyProgress(downInfo.getId());
            startThread(downInfo.getId(), downInfo.getUrl(),
                    downInfo.getFilePath());
            this.queue.addFirst(downInfo);
            this.currentTask = this.queue.getFirst();
            runDbAction(DownloadTaskManager.ACTION_START, downInfo);
        } else {

            // A waiting task reports its current ratio both directly and as a packed code, so the
            // listener shows the progress it already has.
            downInfo.setDownState(2);
            Logger.log(TAG, "addTask, mQueue is not empty! waiting! id ===> "
                    + downInfo.getId() + ",status ===> "
                    + downInfo.getDownState());

            this.listener.onStateChanged(downInfo.getId(),
                    downInfo.getDownState());

            notifyProgress(downInfo.getId());

            this.listener.onRatioChanged(downInfo.getId(), downInfo.getRatio());
            // id in the high 16 bits, ratio in the low 16 bits
            int lparam = (downInfo.getId() << 16) | (downInfo.getRatio());
            // Example: id 5 and ratio 40 give (5 << 16) | 40 = 327720, which the observer and
            // poller split back with >> 16 and & 0xFFFF; the ratio has to stay within 0..65535 or
            // it spills into the id bits.
            notifyQueued(lparam);

            Logger.log(TAG,
                    "addTask, mQueue is not empty! after action loading called! id ===> "
                            + downInfo.getId() + ", ===> "
                            + downInfo.getDownState());

            this.queue.addLast(downInfo);
            runDbAction(DownloadTaskManager.ACTION_START, downInfo);
        }
    }

    /**
     * Pauses one task: a waiting task is marked and removed here, while the head is paused through
     * the engine and, depending on the engine's answer, finished either here or in the observer's
     * PAUSE branch.
     */
    public void pauseTask(int id, boolean bManual) {
        Logger.log(TAG, "pauseTask");
        if (!this.queue.isEmpty()) {
            // Marks this as a single pause, so the queue moves on to the next task once the head
            // is paused.
            this.lastOpt = -1;
            NavDownloadInfo downInfo = this.queue.getFirst();
            if (downInfo.getId() != id) {
                int pos = -1;
                // Index 0 is the head and is handled in the else branch, so the search starts at
                // 1; an id that is not queued leaves everything unchanged.
                for (int i = 1; i < this.queue.size(); i++) {
                    if (this.queue.get(i).getId() == id) {
                        pos = i;
                        downInfo = this.queue.get(i);
                        break;
                    }
                }

                if (pos != -1) {
                    // bManual chooses state 9 over 3, and the same state is written to the
                    // database.
                    if (!bManual)
                        downInfo.setDownState(3);
                    else
                        downInfo.setDownState(9);

                    this.listener.onStateChanged(downInfo.getId(),
                            downInfo.getDownState());
                    notifyProgress(id);
                    runDbAction(DownloadTaskManager.ACTION_STOP, downInfo);
                    this.queue.remove(downInfo);
                    Logger.log(TAG, "NOT First mQueue.size() = " + this.queue.size());
                }
            } else {

                Logger.log(TAG, "First mQueue.size() = " + this.queue.size());
                // false means the pause is completed right here; true leaves it to DataObserver.
                this.connected = this.engine.pauseDownload(bManual);
                Logger.log(TAG, "pauseTask, isConnected = " + this.connected);
                if (!this.connected) {
                    int id_ = this.engine.getFileId();
                    int status;
                    // For an automatic pause the listener gets the engine's own state, but the
                    // database row in this branch is written with 3; a manual pause uses 9 for
                    // both.
                    if (!bManual)
                        status = this.engine.getState();
                    else
                        status = 9;
                    int ratio = this.engine.getProgress();
                    this.listener.onRatioChanged(id, ratio);
                    notifyQueued(this.engine.getProgressCode());
                    this.listener.onStateChanged(id, status);
                    notifyProgress(id);
                    NavDownloadInfo pauseDownInfo;
                    if (!bManual)
                        pauseDownInfo = new NavDownloadInfo(id_, ratio,
                                3, null, null);
                    else
                        pauseDownInfo = new NavDownloadInfo(id_, ratio,
                                9, null, null);
                    runDbAction(DownloadTaskManager.ACTION_STOP,
                            pauseDownInfo);
                    // Drops the paused head, then promotes the next entry to state 1 and starts
                    // it, or cancels the poller when nothing is left.
                    if (!this.queue.isEmpty())
                        this.queue.removeFirst();

                    if (this.lastOpt == -1) {
                        if (!this.queue.isEmpty()) {
                            this.currentTask = this.queue.getFirst();
                            this.currentTask
                                    .setDownState(1);
                            this.listener.onStateChanged(
                                    this.currentTask.getId(),
                                    this.currentTask.getDownState());
                            notifyProgress(id);
                            startThread(this.currentTask.getId(),
                                    this.currentTask.getUrl(),
                                    this.currentTask.getFilePath());
                        } else if (this.progressTimerTask != null) {
                            this.progressTimerTask.cancel();
                            this.progressTimerTask = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the task at once on an empty queue; otherwise appends it as waiting unless an entry
     * with the same id already waits behind the head. Unlike addTask, it writes nothing to the
     * database.
     */
    public void resumeTask(NavDownloadInfo downInfo, int opt) {

        Logger.log(TAG, "resumeTask, mQueue.size() = " + this.queue.size());
        // A manually paused task (state 9) is not resumed when opt is 2.
        if (downInfo.getDownState() == 9
                && opt == 2)
            return;
        int id = downInfo.getId();

        if (!this.queue.isEmpty()) {
            Logger.log(TAG, "mQueue is not Empty");
            int pos = -1;
            // Only waiting entries, from index 1 on, are compared, so the duplicate check does not
            // look at the head.
            for (int i = 1; i < this.queue.size(); i++) {
                if (this.queue.get(i).getId() == id) {
                    pos = i;
                    break;
                }
            }
            if (pos == -1) {
                downInfo.setDownState(2);
                this.listener.onStateChanged(downInfo.getId(),
                        downInfo.getDownState());
                notifyProgress(id);
                this.queue.addLast(downInfo);
            }

        } else {
            Logger.log(TAG, "mQueue isEmpty");
            downInfo.setDownState(1);
            this.listener.onStateChanged(id, downInfo.getDownState());
            notifyProgress(id);
            startThread(downInfo.getId(), downInfo.getUrl(),
                    downInfo.getFilePath());
            this.queue.addFirst(downInfo);
            this.currentTask = downInfo;
        }
    }

    /**
     * Deleting the engine's files and sending the removal callbacks run on a new thread, while the
     * queue is updated on the caller's thread; the two run at the same time.
     */
    public void deleteTask(final NavDownloadInfo downInfo) {
        Logger.log(TAG, "deleteTask");
        new Thread((new Runnable() {
            @Override
            public void run() {
                DownloadTaskManager.this.engine.deleteDownload(downInfo.getUrl(),
                        downInfo.getFilePath());
                DownloadTaskManager.this.listener.onTaskRemoved(downInfo.getId());
                notifyCompleted(downInfo.getId());
            }
        })).start();
        // This search covers every index, head included.
        int pos = -1;
        for (int i = 0; i < this.queue.size(); i++) {
            if (this.queue.get(i).getId() == downInfo.getId()) {
                pos = i;
                break;
            }
        }
        // Deleting the head pauses the engine and clears connected, so the PAUSE callback does
        // nothing. The next entry is then started, or the engine is reset when the queue is empty.
        if (pos == 0) {
            this.engine.pauseDownload(false);
            this.connected = false;
            if (!this.queue.isEmpty())
                this.queue.removeFirst();

            if (!this.queue.isEmpty()) {
                this.currentTask = this.queue.getFirst();
                this.currentTask.setDownState(1);
                this.listener.onStateChanged(this.currentTask.getId(),
                        this.currentTask.getDownState());
                notifyProgress(this.currentTask.getId());
                startThread(this.currentTask.getId(),
                        this.currentTask.getUrl(),
                        this.currentTask.getFilePath());
            } else {
                this.engine.reset();
            }
        } else if (pos != -1) {
            // A waiting entry is only removed here; its listener notices come from the delete
            // thread.
            this.queue.remove(pos);
        } else {
            Logger.log(TAG, "mQueue not found");
        }
    }

    /**
     * Stops every queued task and empties the queue. Waiting entries are taken from the tail; the
     * head goes through the engine last, as in pauseTask.
     */
    public void stopTasks(int opt, boolean bManual) {
        Logger.log(TAG, "opt = " + opt);
        this.lastOpt = opt;
        int downState = 0;

        // opt is mapped to the state reported for stopped tasks: 0 gives 9, 1 gives 8, 2 gives 7,
        // 3 gives 3, and any other value keeps 0.
        switch (opt) {
        case 0:
            downState = 9;
            break;
        case 1:
            downState = 8;
            break;
        case 2:
            downState = 7;
            break;
        case 3:
            downState = 3;
            break;
        }

        while (!this.queue.isEmpty()) {
            if (this.queue.size() == 1) {
                int id = this.queue.getFirst().getId();

                // A head already in state 9 stays as it is, unreported, when opt is 1, 2 or 3; the
                // loop ends and the queue is cleared below.
                if (this.queue.getFirst().getDownState() == 9
                        && (opt == 1 || opt == 2 || opt == 3))
                    break;
                Logger.log(TAG, "First mQueue.size() = " + this.queue.size());
                this.connected = this.engine.pauseDownload(bManual);
                Logger.log(TAG, "pauseTask, isConnected = " + this.connected);
                if (!this.connected) {
                    int id_ = this.engine.getFileId();
                    int status;
                    // A non-manual stop reports downState to the listener but stores 3 in the
                    // database.
                    if (!bManual)
                        status = downState;
                    else
                        status = 9;
                    int ratio = this.engine.getProgress();
                    this.listener.onRatioChanged(id, ratio);
                    notifyQueued(this.engine.getProgressCode());
                    this.listener.onStateChanged(id, status);
                    notifyProgress(id);
                    NavDownloadInfo pauseDownInfo;
                    if (!bManual)
                        pauseDownInfo = new NavDownloadInfo(id_, ratio,
                                3, null, null);
                    else
                        pauseDownInfo = new NavDownloadInfo(id_, ratio,
                                9, null, null);
                    runDbAction(DownloadTaskManager.ACTION_STOP,
                            pauseDownInfo);
                    if (!this.queue.isEmpty()) {
                        this.queue.removeFirst();
                    }
                    // True only when opt was -1: the next entry is then started and the loop ends.
                    // For any other opt the queue is now empty and the loop ends by its own test.
                    if (this.lastOpt == -1) {
                        if (!this.queue.isEmpty()) {
                            this.currentTask = this.queue.getFirst();
                            this.currentTask
                                    .setDownState(1);
                            this.listener.onStateChanged(
                                    this.currentTask.getId(),
                                    this.currentTask.getDownState());

                            notifyProgress(id);
                            startThread(this.currentTask.getId(),
                                    this.currentTask.getUrl(),
                                    this.currentTask.getFilePath());
                        } else if (this.progressTimerTask != null) {
                            this.progressTimerTask.cancel();
                            this.progressTimerTask = null;
                        }
                        break;
                    }

                } else {
                    // When the engine answers true, the head is left for the PAUSE callback, which
                    // takes its status from lastOpt and leaves the queue alone unless lastOpt is
                    // -1.
                    break;
                }

            } else {
                NavDownloadInfo downInfo = this.queue.getLast();
                // Tail entries already in state 9 are dropped with no notice or database write
                // when opt is 1, 2 or 3.
                if (downInfo.getDownState() == 9
                        && (opt == 1
                                || opt == 2
                                || opt == 3)) {
                    this.queue.removeLast();
                    continue;
                }
                // Other entries get downState, or 9 for a manual stop, and the same value is
                // stored.
                if (!bManual)
                    downInfo.setDownState(downState);
                else
                    downInfo.setDownState(9);
                this.listener.onStateChanged(downInfo.getId(),
                        downInfo.getDownState());
                notifyProgress(downInfo.getId());
                runDbAction(DownloadTaskManager.ACTION_STOP, downInfo);
                this.queue.removeLast();
            }
        }
        // Whatever the loop left, including a head left for the PAUSE callback, is cleared here,
        // and the poller is cancelled.
        this.queue.clear();
        if (this.progressTimerTask != null) {
            this.progressTimerTask.cancel();
            this.progressTimerTask = null;
        }
    }

    /**
     * Resumes saved tasks through resumeTask. It skips tasks in state 4 or 1, ids not listed in
     * GridMapRegistry.CITY_IDS, and partly downloaded tasks whose city version is lower than the
     * remote version.
     */
    public void resumeUpdatedTasks(List<NavDownloadInfo> mNavInfosList, int opt) {

        for (NavDownloadInfo downInfo : mNavInfosList) {

            Logger.log(TAG, "downInfo.getUrl() = " + downInfo.toString());
            if (downInfo.getDownState() == 4
                    || downInfo.getDownState() == 1)
                continue;
            int index = -1;
            // Linear search for the id's position, which is the index getCityVersion takes.
            for (int i = 0; i < GridMapRegistry.CITY_IDS.length; i++) {
                if (downInfo.getId() == GridMapRegistry.CITY_IDS[i]) {
                    index = i;
                    break;
                }
            }
            Logger.log(TAG, "check id " + index + " is update.");
            if (-1 != index) {
                // Example: ratio 30, remote version 5 and city version 4 skip the task; with ratio
                // 0 the versions are not compared and the task is resumed.
                if (downInfo.getRatio() > 0) {
                    if (OfflineResourceUpdater.getInstance(this.context)
                            .getRemoteVersion() > GridMapRegistry
                            .getCityVersion(index)) {
                        Logger.log(TAG,
                                GridMapRegistry.getCityVersion(index)
                                        + " is less than "
                                        + OfflineResourceUpdater
                                                .getInstance(this.context)
                                                .getRemoteVersion());

                        continue;
                    }
                }
                resumeTask(downInfo, opt);
            }
        }
    }

    /**
     * Pauses the engine, empties the queue, then deletes the files of each listed task and reports
     * it as removed. The list passed in is consumed from the front until it is empty, so it must
     * be mutable; the poller is not cancelled here.
     */
    public void restoreTasks(List<NavDownloadInfo> mNavInfosList) {

        this.engine.pauseDownload(false);
        this.queue.clear();
        while (mNavInfosList.size() > 0) {
            int id = mNavInfosList.get(0).getId();
            String url = mNavInfosList.get(0).getUrl();
            String path = mNavInfosList.get(0).getFilePath();
            this.engine.deleteDownload(url, path);
            this.listener.onTaskRemoved(id);
            notifyProgress(id);
            mNavInfosList.remove(0);
        }
    }

    /**
     * Pauses and resets the engine, empties the queue and cancels the poller without any listener
     * callback or database write.
     */
    public void clearAll() {
        this.engine.pauseDownload(false);
        this.queue.clear();
        this.engine.reset();
        if (this.progressTimerTask != null) {
            this.progressTimerTask.cancel();
            this.progressTimerTask = null;
        }
    }

    public boolean hasActiveDownload() {
        if (this.engine.isDownloading())
            return true;
        else
            return false;
    }

    /**
     * Schedules the poller only if none is pending, first after one second and then every second;
     * a fresh ProgressTimerTask is built each time because a cancelled TimerTask cannot be
     * scheduled again.
     */
    private void startThread(int id, String url, String filePath) {
        if (this.progressTimerTask == null) {
            this.progressTimerTask = new ProgressTimerTask();
            this.timer.schedule(this.progressTimerTask, 1000, 1000);
        }
        if (this.downloadThread != null && this.downloadThread.isAlive()) {
            this.downloadThread.interrupt();
        }
        // Each start needs a new thread, since a Java Thread can be started only once.
        this.downloadThread = new DownloadThread(this, id, url, filePath);
        this.downloadThread.start();
    }

    /**
     * Runs engine.start off the caller's thread. It holds the manager through a WeakReference, so
     * the thread alone does not keep the manager reachable; if the manager has been collected, run
     * does nothing.
     */
    private static class DownloadThread extends Thread {
        private WeakReference<DownloadTaskManager> ownerRef;
        private int taskId;
        private String url;
        private String filePath;

        public DownloadThread(DownloadTaskManager outter, int id, String url,
                String path) {
            this.ownerRef = new WeakReference<DownloadTaskManager>(outter);
            this.taskId = id;
            this.url = url;
            this.filePath = path;
        }

        @Override
        public void run() {
            DownloadTaskManager dq = this.ownerRef.get();
            if (null != dq) {
                dq.engine.start(this.taskId, this.url, this.filePath);
            }
        }

    }

    /**
     * Database work runs on the shared BackgroundTaskExecutor, so it completes after the caller
     * returns. START inserts the task; STOP updates its ratio and state by id and then fires
     * onQueueEmpty from that background thread.
     */
    private void runDbAction(final int action, final NavDownloadInfo downInfo) {
        BackgroundTaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger.log(TAG, "navDBoperation, action=" + action);
                switch (action) {
                case ACTION_START:
                    DownloadDbManager.getInstance(DownloadTaskManager.this.context)
                            .addNavInfo(downInfo);
                    break;
                case ACTION_STOP:
                    DownloadDbManager.getInstance(DownloadTaskManager.this.context)
                            .updateNavInfo(downInfo.getId(),
                                    downInfo.getRatio(),
                                    downInfo.getDownState());
                    notifyQueueEmpty();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Each helper forwards its parameter to onActionNotified under a fixed code: 9 here, 8 for
     * packed progress codes, 0 for progress ids and 11 for completion.
     */
    private void notifyPaused(int param) {
        this.listener.onActionNotified(9, param);
    }

    private void notifyQueued(int param) {
        this.listener.onActionNotified(8, param);
    }

    private void notifyProgress(int param) {
        this.listener.onActionNotified(0, param);
    }

    private void notifyCompleted(int param) {
        this.listener.onActionNotified(11, param);
    }

    private void notifyQueueEmpty() {
        this.listener.onQueueEmpty();
    }

    /**
     * Reacts to the engine's state after each change notice. The packed progress code gives the id
     * and ratio, and the ratio held by NavGridMapDataModel (ratioUI) guards database writes: a
     * ratio is stored only when it is below 100 and not below ratioUI.
     */
    private class DataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (DownloadTaskManager.this.engine != null
                    && DownloadTaskManager.this.listener != null) {
                int status = DownloadTaskManager.this.engine.getState();
                int lparam = DownloadTaskManager.this.engine.getProgressCode();
                // Example: a code of 327720 gives id 327720 >> 16 = 5 and ratio 327720 & 0xFFFF =
                // 40.
                int id = lparam >> 16;
                int ratio = lparam & 0xFFFF;
                int ratioUI = NavGridMapDataModel.getInstance(DownloadTaskManager.this.context)
                        .getRatio(id);
                switch (status) {
                // Engine state 5 is logged as a network error and reported to the listener as 6;
                // the head is then dropped and the next entry started. Nothing happens when the
                // queue is already empty.
                case 5: {
                    Logger.log(TAG, "NETWORK_ERROR");

                    if (DownloadTaskManager.this.queue.isEmpty())
                        return;

                    DownloadTaskManager.this.listener.onStateChanged(id, 6);
                    notifyProgress(id);
                    // Example: ratio 40 with ratioUI 45 writes nothing, so the stored value is not
                    // set below what the model shows; ratio 50 would be stored with state 3.
                    if (ratio < 100 && ratio >= ratioUI) {
                        NavDownloadInfo downInfo = new NavDownloadInfo(id,
                                ratio, 3, null, null);
                        runDbAction(DownloadTaskManager.ACTION_STOP,
                                downInfo);
                    }
                    if (!DownloadTaskManager.this.queue.isEmpty())
                        DownloadTaskManager.this.queue.removeFirst();
                    if (!DownloadTaskManager.this.queue.isEmpty()) {
                        DownloadTaskManager.this.currentTask = DownloadTaskManager.this.queue.getFirst();
                        DownloadTaskManager.this.currentTask.setDownState(1);
                        DownloadTaskManager.this.listener.onStateChanged(
                                DownloadTaskManager.this.currentTask.getId(),
                                DownloadTaskManager.this.currentTask.getDownState());
                        notifyProgress(id);
                        startThread(DownloadTaskManager.this.currentTask.getId(),
                                DownloadTaskManager.this.currentTask.getUrl(),
                                DownloadTaskManager.this.currentTask.getFilePath());
                    } else if (DownloadTaskManager.this.progressTimerTask != null) {
                        DownloadTaskManager.this.progressTimerTask.cancel();
                        DownloadTaskManager.this.progressTimerTask = null;
                    }

                    break;
                }
                // Engine state 6 is logged as an I/O error and reported as 7 even when the queue
                // is empty; the queue only advances when there was a head to drop.
                case 6: {
                    Logger.log(TAG, "IO_ERROR");

                    DownloadTaskManager.this.listener.onStateChanged(id, 7);
                    notifyProgress(id);

                    if (ratio < 100 && ratio >= ratioUI) {
                        NavDownloadInfo downInfo = new NavDownloadInfo(id,
                                ratio, 3, null, null);
                        runDbAction(DownloadTaskManager.ACTION_STOP,
                                downInfo);
                    }
                    if (!DownloadTaskManager.this.queue.isEmpty()) {
                        DownloadTaskManager.this.queue.removeFirst();
                        if (!DownloadTaskManager.this.queue.isEmpty()) {
                            DownloadTaskManager.this.currentTask = DownloadTaskManager.this.queue.getFirst();
                            DownloadTaskManager.this.currentTask
                                    .setDownState(1);
                            DownloadTaskManager.this.listener.onStateChanged(
                                    DownloadTaskManager.this.currentTask.getId(),
                                    DownloadTaskManager.this.currentTask.getDownState());
                            notifyProgress(id);
                            startThread(DownloadTaskManager.this.currentTask.getId(),
                                    DownloadTaskManager.this.currentTask.getUrl(),
                                    DownloadTaskManager.this.currentTask.getFilePath());
                        } else if (DownloadTaskManager.this.progressTimerTask != null) {

                            DownloadTaskManager.this.progressTimerTask.cancel();
                            DownloadTaskManager.this.progressTimerTask = null;
                        }
                    }
                    break;
                }
                case 3: {
                    // Acts only when pauseDownload returned true. Otherwise pauseTask, stopTasks or
                    // deleteTask already handled the pause.
                    if (DownloadTaskManager.this.connected) {
                        Logger.log(TAG, "PAUSE");
                        if (ratio < 100 && ratio >= ratioUI) {
                            DownloadTaskManager.this.listener.onRatioChanged(id, ratio);
                            notifyQueued(DownloadTaskManager.this.engine
                                    .getProgressCode());
                            NavDownloadInfo downInfo;
                            // The pause is stored as 9 when the engine reports a manual pause,
                            // otherwise as 3.
                            if (DownloadTaskManager.this.engine.isManualPause())
                                downInfo = new NavDownloadInfo(
                                        id,
                                        ratio,
                                        9,
                                        null,
                                        null);
                            else
                                downInfo = new NavDownloadInfo(
                                        id,
                                        ratio,
                                        3,
                                        null,
                                        null);
                            runDbAction(DownloadTaskManager.ACTION_STOP, downInfo);
                        }
                        // Example mapping: lastOpt -1 or 0 reports 9, 1 reports 8, 2 reports 7, 3
                        // reports 3; any other value keeps the engine state, which is 3 in this
                        // branch.
                        switch (DownloadTaskManager.this.lastOpt) {
                        case -1:
                        case 0:
                            status = 9;
                            break;
                        case 1:
                            status = 8;
                            break;
                        case 2:
                            status = 7;
                            break;
                        case 3:
                            status = 3;
                            break;
                        }

                        DownloadTaskManager.this.listener.onStateChanged(id, status);
                        notifyProgress(id);
                        // Only a single pause advances the queue; after stopTasks the queue is
                        // left for that method to clear.
                        if (DownloadTaskManager.this.lastOpt == -1) {
                            if (!DownloadTaskManager.this.queue.isEmpty())
                                DownloadTaskManager.this.queue.removeFirst();
                            if (!DownloadTaskManager.this.queue.isEmpty()) {
                                DownloadTaskManager.this.currentTask = DownloadTaskManager.this.queue.getFirst();
                                DownloadTaskManager.this.currentTask
                                        .setDownState(1);
                                DownloadTaskManager.this.listener.onStateChanged(
                                        DownloadTaskManager.this.currentTask.getId(),
                                        DownloadTaskManager.this.currentTask.getDownState());
                                notifyProgress(id);
                                startThread(DownloadTaskManager.this.currentTask.getId(),
                                        DownloadTaskManager.this.currentTask.getUrl(),
                                        DownloadTaskManager.this.currentTask.getFilePath());
                            } else if (DownloadTaskManager.this.progressTimerTask != null) {
                                DownloadTaskManager.this.progressTimerTask.cancel();
                                DownloadTaskManager.this.progressTimerTask = null;
                            }
                        }
                    }
                    break;
                }
                // Counts only when the engine confirms it is finished: reports ratio 100 in both
                // forms, stores state 4 with the engine's ratio, then starts the next entry, or
                // resets the engine and cancels the poller when the queue is empty.
                case 4: {
                    Logger.log(TAG, "FINISH");
                    if (DownloadTaskManager.this.engine.isFinished()) {
                        DownloadTaskManager.this.listener.onRatioChanged(id, 100);
                        // For id 5 this gives (5 << 16) | 100 = 327780.
                        lparam = (id << 16) | (100);
                        notifyQueued(lparam);
                        DownloadTaskManager.this.listener.onStateChanged(id,
                                4);
                        notifyProgress(id);
                        NavDownloadInfo downInfo = new NavDownloadInfo(id,
                                ratio, 4, null, null);
                        runDbAction(DownloadTaskManager.ACTION_STOP,
                                downInfo);
                        if (!DownloadTaskManager.this.queue.isEmpty())
                            DownloadTaskManager.this.queue.removeFirst();
                        if (!DownloadTaskManager.this.queue.isEmpty()) {
                            DownloadTaskManager.this.currentTask = DownloadTaskManager.this.queue.getFirst();
                            DownloadTaskManager.this.currentTask
                                    .setDownState(1);
                            DownloadTaskManager.this.listener.onStateChanged(
                                    DownloadTaskManager.this.currentTask.getId(),
                                    DownloadTaskManager.this.currentTask.getDownState());
                            notifyProgress(DownloadTaskManager.this.currentTask
                                    .getId());
                            startThread(DownloadTaskManager.this.currentTask.getId(),
                                    DownloadTaskManager.this.currentTask.getUrl(),
                                    DownloadTaskManager.this.currentTask.getFilePath());
                        } else {
                            DownloadTaskManager.this.engine.reset();
                            if (DownloadTaskManager.this.progressTimerTask != null) {
                                DownloadTaskManager.this.progressTimerTask.cancel();
                                DownloadTaskManager.this.progressTimerTask = null;
                            }
                        }
                    }
                }
                }
            }
        }

        @Override
        public void onInvalidated() {
        }
    }

    /**
     * Runs every second on the Timer thread. It pushes a ratio only when the engine is
     * downloading, the queue has a head, and the engine's ratio differs from the model's; ratio
     * 100 is left to the FINISH branch.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {

            if (DownloadTaskManager.this.listener == null
                    || DownloadTaskManager.this.engine == null
                    || DownloadTaskManager.this.engine.isIdle())
                return;
            // id in the high 16 bits, ratio in the low 16 bits
            int lparam = DownloadTaskManager.this.engine.getProgressCode();
            int id = lparam >> 16;
            int ratio = lparam & 0xFFFF;
            int ratioUI = NavGridMapDataModel.getInstance(
                    DownloadTaskManager.this.context).getRatio(id);
            // Example: an engine ratio of 40 against a model ratio of 35 reports 40 and stores it
            // on the head; equal values send nothing.
            if (ratio != ratioUI) {
                NavDownloadInfo head = DownloadTaskManager.this.queue.peekFirst();
                if (DownloadTaskManager.this.engine.isDownloading()
                        && head != null) {
                    DownloadTaskManager.this.currentTask = head;
                    if (ratio < 100) {
                        DownloadTaskManager.this.listener.onRatioChanged(id, ratio);
                        DownloadTaskManager.this.currentTask.setRatio(ratio);
                        notifyQueued(lparam);
                    }
                }
            }
        }
    }

}
