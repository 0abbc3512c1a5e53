/*
 * Waits for an Observable to notify it with data, computes a result on a pool thread and hands it
 * to a callback on the main thread. start() moves the state from INIT to BEFORE and posts
 * startTask to the main looper, which runs prepare(), submits runTask and optionally posts
 * timeoutTask. runTask blocks on a one-shot latch that either the observer or cancel() opens.
 * Cancellation, including a fired timeout, ends in the interrupt steps, which call onTimeout and
 * detach the observer; cancel() has no effect once the state reaches AFTER.
 */
package com.baidu.mapframework.util.async;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 基础异步命令类。
 *
 * @param <T>
 */
public abstract class AsyncCommand<T> {

    /**
     * 线程池（工作线程）。
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * 异步命令数据交付阻塞锁。
     */
    private CountDownLatch latch = new CountDownLatch(1);

    /**
     * Observable：数据来源。
     */
    private final Observable observable;

    /**
     * Observer：接收数据来源的通知，将数据交付给挂起的异步命令。
     */
    private Observer observer = new Observer() {
        // Runs on whatever thread notified the observable. Accepted data or a cancel releases the
        // latch, and a cancelled command ignores data.
        @Override
        public void update(Observable observable, Object data) {
            // Data rejected by shouldHandle leaves the latch closed, so the command keeps waiting
            // for a later notification.
            if (AsyncCommand.this.shouldHandle(observable, data)) {
                if (timeoutScheduled && !cancelled) {
                    // Removing the pending timeout stops it from cancelling a command that already
                    // has its data.
                    mainHandler.removeCallbacks(timeoutTask);
                }
                if (!cancelled) {
                    AsyncCommand.this.data = data;
                    // Opens the latch for runTask; a later accepted notification before unobserve
                    // still overwrites data, while a second countDown does nothing.
                    latch.countDown();
                }
            }
        }
    };

    /**
     * 启动此异步命令。
     */
    private Runnable startTask = new Runnable() {
        // Runs on the main thread because start() posts it through mainHandler, which is why
        // prepare() runs there too.
        public void run() {
            // 检查是否已经取消
            if (cancelled) {
                executor.submit(interruptTask);
            } else {
                prepare();
                // Checked again because a cancel may happen while prepare() runs.
                if (cancelled) {
                    executor.submit(interruptTask);
                } else {
                    AsyncCommand.this.state = CommandState.RUN;
                    executor.submit(runTask);
                    // 调度超时任务
                    if (AsyncCommand.this.timeout > 0) {
                        // A timeout of 0, which includes negatives clamped by the constructor,
                        // schedules nothing; 5000 posts timeoutTask 5 seconds later on the main
                        // thread.
                        mainHandler.postDelayed(timeoutTask, AsyncCommand.this.timeout);
                        timeoutScheduled = true;
                    }
                }
            }
        }
    };

    /**
     * 用于提供给回调用的主线程消息循环。
     */
    private final static android.os.Handler mainHandler = new android.os.Handler(Looper
            .getMainLooper());

    /**
     * 用于交付计算结果的回调函数。
     */
    private final ResultCallback<T> callback;

    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread and reads result as stored by runTask before posting.
            callback.onComplete(result);
        }
    };

	/* 以下属性不能有线程可见性问题 */

    /**
     * 实际数据（子线程）。
     */
    private volatile Object data;

    /**
     * 计算结果（子线程）。
     */
    private volatile T result;

    /**
     * 状态（子线程）。
     */
    private volatile CommandState state;

    /**
     * 超时（子线程，该子线程只起读取作用）。
     */
    private long timeout;

    /**
     * 超时回调是否调度过了。
     */
    private volatile boolean timeoutScheduled;

    /**
     * 是否超时（子线程，该子线程只起读取作用）。
     */
    private volatile boolean timedOut;

    /**
     * 是否已经取消。
     */
    private volatile boolean cancelled;

    /**
     * 计算及超时的执行体。
     */
    private Runnable runTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Blocks a pool thread until the observer delivers data or the command is cancelled.
                // The pool creates threads without bound, so a waiting command never holds up
                // another one.
                latch.await();
                // The latch was opened by cancel() instead of by data.
                if (cancelled) {
                    interruptTask.run();
                    return;
                }
                // Detaching before compute keeps further notifications from reaching a command
                // that is already computing.
                unobserve();
                // From AFTER on, cancel() no longer sets cancelled, so a timeout firing during
                // compute cannot stop delivery.
                AsyncCommand.this.state = CommandState.AFTER;
                result = compute(data);
                // Catches a cancel that set the flag before the state became AFTER.
                if (!cancelled) {
                    AsyncCommand.this.state = CommandState.END;
                    mainHandler.post(notifyTask);
                } else {
                    interruptTask.run();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is handled with the same steps as interruptTask.
                AsyncCommand.this.state = CommandState.INTERRUPT;
                onTimeout(timedOut);
                unobserve();
                AsyncCommand.this.state = CommandState.END;
            }
        }
    };

    /**
     * 中断操作执行体。
     */
    private Runnable interruptTask = new Runnable() {
        @Override
        public void run() {
            AsyncCommand.this.state = CommandState.INTERRUPT;
            onTimeout(timedOut);
            unobserve();
            AsyncCommand.this.state = CommandState.END;
        }
    };

    /**
     * 超时任务，在主线程中执行：标记为已超时并取消此异步命令。
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Set before cancel() so the interrupt steps pass true to onTimeout.
            timedOut = true;
            // If the state is already AFTER this does nothing, yet isTimedOut() still reports
            // true.
            cancel();
        }
    };

    /**
     * 生成一个异步命令。
     *
     * @param observable 观察的目标对象，也就是数据提供者或来源。
     * @param timeout    异步命令的超时时间，如果小于零（负数）则不超时。
     */
    public AsyncCommand(Observable observable, ResultCallback<T> callback, long timeout) {
        if (observable == null) {
            throw new NullPointerException();
        }
        this.observable = observable;
        // Negative timeouts become 0, which disables the timeout.
        this.timeout = timeout < 0 ? 0 : timeout;
        this.state = CommandState.INIT;
        this.callback = callback;
        // Registering here means a notification arriving before start() is kept: data is stored
        // and the latch opened, so runTask later proceeds without waiting.
        observable.addObserver(observer);
    }

    public final void deliver(final T msg) {
        // The command is cancelled first, which has no effect after AFTER; msg then reaches
        // onDeliver on the main thread, posted when called from another thread and called directly
        // otherwise.
        this.cancel();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDeliver(msg);
                }
            });
        } else {
            callback.onDeliver(msg);
        }
    }

    /**
     * 返回此异步命令是否已经超时。
     *
     * @return 如果已经超时，则返回 true，否则返回 false。
     */
    public final boolean isTimedOut() {
        return timedOut;
    }

    /**
     * 返回此异步命令是否已经取消。
     *
     * @return 如果已经取消，则返回 true。
     */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * 返回异步命令的原始数据。
     *
     * @return 如果未完成准备阶段，则返回 null。
     */
    public final Object getData() {
        return data;
    }

    /**
     * 取消执行此异步命令。
     */
    public final void cancel() {
        // compareTo follows the enum's declaration order, so only states declared before AFTER can
        // be cancelled.
        if (state.compareTo(CommandState.AFTER) < 0) {
            cancelled = true;
            // Wakes a waiting runTask; before start(), the flag instead makes start() submit
            // interruptTask.
            latch.countDown();
        }
    }

    /**
     * 返回异步命令的执行阶段。
     *
     * @return 返回 CommandState 枚举值中的一个。
     */
    public final CommandState getState() {
        return state;
    }

    /**
     * 开始执行此异步命令。
     */
    public final void start() {
        // Any state other than INIT throws, so a second start() fails.
        if (state != CommandState.INIT) {
            throw new IllegalStateException("AsyncCommand can only start once.");
        }
        // 检查此命令是否已经被取消
        if (cancelled) {
            // A command cancelled before start still runs the interrupt steps on a pool thread, so
            // onTimeout is called.
            executor.submit(interruptTask);
        } else {
            state = CommandState.BEFORE;
            // Posted even when start() is called on the main thread, so prepare() runs on a later
            // pass of the looper.
            mainHandler.post(startTask);
        }
    }

    /**
     * 执行异步命令的准备操作。
     * <p>
     * 注意：此方法将在 UI 线程中执行。
     */
    protected void prepare() {
    }

    /**
     * 将异步命令的数据计算为异步命令的结果。
     * <p>
     * 此方法将在子线程中执行。
     *
     * @param data 异步命令的数据。
     * @return 异步命令的计算结果。
     */
    protected T compute(Object data) {
        return null;
    }

    /**
     * 子线程回调，当异步命令被取消或超时时调用此回调。
     *
     * @param timedOut 是否为超时取消。
     */
    protected void onTimeout(boolean timedOut) {

    }

    /**
     * 子线程调用，返回 true 将表示对指定的数据进行处理，否则丢弃数据。
     *
     * @param observable 已经被通知的观察对象。
     * @param data       传入进来的数据。
     * @return 如果需要处理，则返回 true，否则返回 false。
     */
    protected boolean shouldHandle(Observable observable, Object data) {
        return true;
    }

    /**
     * 从观察对象中删除观察者。
     */
    private void unobserve() {
        // Several paths call this, sometimes more than once; removing an observer that is no
        // longer registered has no effect.
        observable.deleteObserver(observer);
    }
}
