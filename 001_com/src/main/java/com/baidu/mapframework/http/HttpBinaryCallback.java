package com.baidu.mapframework.http;

/** The bytes of a MapHttpClient download, on the main thread. */
public abstract class HttpBinaryCallback {
    public abstract void onData(byte[] data);
}
