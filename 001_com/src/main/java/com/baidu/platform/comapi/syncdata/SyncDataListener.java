/*
 * Receives each sync result text, possibly null, with its result code.
 */
package com.baidu.platform.comapi.syncdata;

public interface SyncDataListener {

    /**
     * 返回请求结果数据
     */
    public void onResult(String strResult, int syncType);
}
