/*
 * Runs a callback on the main thread once every interval. A background HandlerThread holds the
 * delayed MSG_REMIND message; handleMessage on that thread posts this Runnable to the main
 * handler, and run calls the callback and queues the next message. The order of use is construct,
 * start, then cancel, schedule or reset, and finally release. cancel, schedule and release throw
 * IllegalStateException before start or after release. The flags are read on both threads, and
 * cancel, release and the check in handleMessage synchronize on this object.
 */
package com.baidu.baidumaps.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

public class RtdReminder implements Handler.Callback, Runnable {
    public interface ReminderCallback {
        void onRemind(Context context);
    }

    private static final int MSG_REMIND = 10001;

    private boolean running;
    private long interval;
    private Context context;
    private ReminderCallback callback;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    private boolean started;
    private boolean cancelled;

    public RtdReminder(Context context, ReminderCallback callback, long delay) {
        running = true;
        // The interval must be positive; zero or a negative value throws before any field is set.
        if (delay <= 0) {
            throw new IllegalArgumentException("delay <= 0");
        }
        if (callback == null) {
            throw new NullPointerException("callback is null");
        }

        this.context = context;
        this.callback = callback;
        interval = delay;

        // 初始化mainHandler对象,该handler直接与UI主线程打交道
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStarted() {
        return started;
    }

    public void reset() {
        cancel();
        schedule();
    }

    public synchronized void cancel() {
        checkRunning();
        checkStarted();

        // Removes both the run already posted to the main thread and the message waiting on the
        // worker thread.
        mainHandler.removeCallbacks(this);
        workerHandler.removeMessages(MSG_REMIND);
        cancelled = true;
    }

    public void schedule() {
        checkRunning();
        checkStarted();

        // Queues a message only after a cancel, so calling it while reminders are still pending
        // does not start a second chain.
        if (cancelled) {
            cancelled = false;
            workerHandler.sendEmptyMessageAtTime(MSG_REMIND, SystemClock.uptimeMillis() + interval);
        }
    }

    public void start() {
        checkRunning();

        workerThread = new HandlerThread("", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);

        // The first reminder arrives one interval after start, not at once.
        workerHandler.sendEmptyMessageAtTime(MSG_REMIND, SystemClock.uptimeMillis() + interval);
        cancelled = false;
        started = true;
    }

    public synchronized void release() {
        checkRunning();
        checkStarted();

        // Cancels before quitting the thread. Clearing running makes every later public call
        // throw, and makes any message still delivered do nothing.
        this.cancel();
        workerThread.quit();
        workerThread = null;
        workerHandler = null;
        mainHandler = null;
        callback = null;
        context = null;
        running = false;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (running) {
            switch (msg.what) {
                case MSG_REMIND:
                    synchronized (this) {
                        // Checked again under the lock, because cancel or release may run on
                        // another thread between delivery and this post.
                        if (running && !cancelled && callback != null) {
                            mainHandler.post(this);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        if (running) {
            // Runs on the main thread. The next message is queued only after the callback returns,
            // so the real period is the interval plus the callback's own time.
            callback.onRemind(context);

            if (!cancelled && running) {
                workerHandler.sendEmptyMessageAtTime(MSG_REMIND,
                        SystemClock.uptimeMillis() + interval);
            }
        }
    }

    private void checkRunning() {
        if (!running) {
            throw new IllegalStateException("RTDReminder[0x"
                    + Integer.toHexString(System.identityHashCode(this)) + "] has stopped");
        }
    }

    private void checkStarted() {
        if (!started) {
            throw new IllegalStateException("RTDReminder[0x"
                    + Integer.toHexString(System.identityHashCode(this)) + "] has started");
        }
    }
}
