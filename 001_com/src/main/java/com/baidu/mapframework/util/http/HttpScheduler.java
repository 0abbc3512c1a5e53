/*
 * Queues HTTP tasks onto a fixed-size thread pool that shares one client from HttpClientFactory.
 * Each queued run executes the request on a worker thread and reports to the task's callback once,
 * with either the response or the exception.
 */
package com.baidu.mapframework.util.http;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs HttpTasks on up to poolSize background threads and hands each result to its callback.
 */
public class HttpScheduler {
    private final HttpClient client;
    private final ThreadPoolExecutor executor;

    public HttpScheduler(Context context, int poolSize) {
        client = HttpClientFactory.createHttpClient(context);
        // Core and maximum sizes are both poolSize and the queue has no bound, so extra tasks wait
        // in order instead of starting more threads or being rejected.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Even core threads exit after 30 idle seconds, so an idle scheduler keeps no threads
        // alive.
        executor.allowCoreThreadTimeOut(true);
    }

    public void addTask(final HttpTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = client.execute(task.request);
                } catch (Exception e) {
                    // Any exception from execute, including a time-out from the client's params,
                    // is passed as data with code 0 and ends this run.
                    task.callback.onHttpResult(task, 0, e);
                    return;
                }
                // The success callback sits outside the try, so an exception thrown by the
                // callback itself is not reported as a failed request.
                task.callback.onHttpResult(task, 1, response);
            }
        });
    }
}
