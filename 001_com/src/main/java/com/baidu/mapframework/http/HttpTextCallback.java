package com.baidu.mapframework.http;

/** The text reply of a MapHttpClient request, or its failure, on the main thread. */
public abstract class HttpTextCallback {
    public abstract void onResponse(String response);

    public abstract void onFailure(Throwable error, String content);
}
