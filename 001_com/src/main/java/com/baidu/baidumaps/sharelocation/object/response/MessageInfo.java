/*
 * Record of one message, fixed at construction: sender nick, text, timestamp, status, device id,
 * index, type and key.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Store the message info.
 */
public class MessageInfo implements ResponseModel{
    public final int index;
    public final String nick;   // 发送方昵称
    public final String message;
    public final int timestamp;
    public final int status;
    public final String deviceId;
    public final int type;
    public final String key;

    /**
     * The parameter order differs from the field order. Index is the sixth argument, after
     * deviceId, so callers must pass it in that position.
     */
    public MessageInfo(String nick, String message, int timestamp, int status,
            String deviceId, int index, int type, String key) {
        this.index = index;
        this.nick = nick;
        this.message = message;
        this.timestamp = timestamp;
        this.status = status;
        this.deviceId = deviceId;
        this.type = type;
        this.key = key;
    }
}
