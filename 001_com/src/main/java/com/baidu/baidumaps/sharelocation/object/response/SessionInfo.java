/*
 * Three integers, count, key and status, fixed at construction, describing a session such as the
 * one an AlertInfo carries.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

public class SessionInfo implements ResponseModel {

    public final int count;
    public final int key;
    public final int status;

    public SessionInfo(int count, int key, int status) {
        this.count = count;
        this.key = key;
        this.status = status;
    }
}
