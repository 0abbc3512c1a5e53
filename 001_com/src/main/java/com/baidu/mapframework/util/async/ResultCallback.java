package com.baidu.mapframework.util.async;

/**
 * Main-thread callbacks of an AsyncCommand: onComplete with the computed result, onDeliver with a
 * message handed over through deliver.
 */
public interface ResultCallback<T> {
    void onComplete(T result);

    void onDeliver(T msg);
}
