package com.baidu.mapframework.util.http;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request to run on an HttpScheduler and the callback that gets its result.
 */
public class HttpTask {
    final HttpUriRequest request;
    final HttpCallback callback;

    public HttpTask(HttpUriRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }
}
