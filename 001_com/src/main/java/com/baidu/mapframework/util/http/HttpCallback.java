package com.baidu.mapframework.util.http;

/**
 * Result of an HttpTask, called on the scheduler's thread: resultCode 1 with the HttpResponse on
 * success, 0 with the exception otherwise.
 */
public interface HttpCallback {
    void onHttpResult(HttpTask task, int resultCode, Object data);
}
