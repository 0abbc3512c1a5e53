package com.baidu.mapframework.http;

import org.apache.http.Header;

/** Receives the outcome of an AsyncHttpClient request on the main thread; ignores it by default. */
public class ResponseHandler {

    void onResponse(int statusCode, Header[] headers, String body) {
    }

    void onError(Throwable error) {
    }

    public void onFinish() {
    }
}
