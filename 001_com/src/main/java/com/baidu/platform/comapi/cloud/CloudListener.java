/*
 * Callbacks CloudHandler invokes for the start, ready and error events.
 */
package com.baidu.platform.comapi.cloud;

/**
 * 云控回调
 */
public interface CloudListener {

    void onCloudStart();

    void onCloudDataReady();

    void onCloudError();
}
