/*
 * A single process-wide instance, created on first getInstance, that holds two executors. The
 * execute overloads use one worker thread with no queue limit and run tasks in order. The
 * executeBounded overloads use a small bounded pool. Every runnable runs inside a Task, which
 * lowers the thread priority while it runs and discards any Throwable.
 */
package com.baidu.baidumaps.common.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    private Executor singleExecutor;
    private ThreadPoolExecutor threadPool;

    public static ThreadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ThreadManager() {
        ThreadFactory logThreadFactory = Executors.defaultThreadFactory();
        singleExecutor = Executors.newSingleThreadExecutor(logThreadFactory);
        
        // 2 core threads, at most 3, extra idle threads stop after 5 seconds, and the queue holds
        // 15 tasks. A third thread starts only once the queue is full; beyond that,
        // CallerRunsPolicy runs the task on the submitting thread, which then blocks until it
        // finishes.
        threadPool = new ThreadPoolExecutor(2, 3, 5, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(15),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public void execute(final Runnable run, Object... args) {
        // The args are stored in the Task but not used by this onExecute.
        singleExecutor.execute(new Task(args) {

            @Override
            public void onExecute(Object... args) {
                run.run();
            }
        });
    }

    public void execute(final Runnable run) {
        singleExecutor.execute(new Task() {
            @Override
            public void onExecute(Object... args) {
                run.run();
            }

        });
    }
    
    public void execute(Task run) {
        singleExecutor.execute(run);
    }

    public void executeBounded(final Runnable run) {
        threadPool.execute(new Task() {

            @Override
            public void onExecute(Object... args) {
                run.run();
            }

        });
    }

    public void executeBounded(Task run) {
        threadPool.execute(run);
    }

    /**
     * Class initialization happens on first access, so INSTANCE is created lazily and only once,
     * even across threads.
     */
    static class InstanceHolder {
        static final ThreadManager INSTANCE = new ThreadManager();
    }

    public static abstract class Task implements Runnable {

        private Object[] args;

        public Task(Object... args) {
            this.args = args;
        }

        @Override
        public final void run() {
            // Set on every run and restored afterwards, so under CallerRunsPolicy the caller's
            // own thread priority is only lowered while the task runs.
            int oldPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                // Exceptions and errors from onExecute are dropped with no log or signal, so
                // callers cannot tell that a task failed.
                onExecute(args);
            } catch (Throwable e) {
            } finally {
                android.os.Process.setThreadPriority(oldPriority);
            }
        }

        public abstract void onExecute(Object... args);

    }
}
