/*
 * Holds one chat row, and the constructor chosen sets its kind. The three-argument constructor
 * builds a time separator, and the five- and six-argument ones build a finished message. The one
 * taking an int time builds this device's own right-side message, still in progress. Callers then
 * change sending and status as the send goes on.
 */
package com.baidu.baidumaps.sharelocation.object;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;

/**
 * One chat row: a time separator, a received message (left) or this device's own message. Times
 * are in seconds; a new outgoing message starts as sending and is sent when first bound.
 */
public class ChatMessage {
    public enum Status { CHAT_IN_PROGRESS, CHAT_SUCCESS, CHAT_ERROR }

    public String deviceId;
    public String nick;
    public String text;
    public boolean isLeft;
    public long time;
    public int key;
    private boolean timeOnly;
    private boolean sending;
    private Status status = Status.CHAT_SUCCESS;

    public ChatMessage(String deviceId, String nick, long time) {
        this.deviceId = deviceId;
        this.nick = nick;
        this.time = time;
        this.timeOnly = true;
        // The separator text is formatted once, relative to the clock at construction, so it does
        // not update later.
        this.text = ShareUtils.formatChatTime(ShareUtils.toMillis(time), System.currentTimeMillis());
    }

    public ChatMessage(String deviceId, String nick, String content, boolean isLeft, long time) {
        this(deviceId, nick, content, isLeft, time, 0);
    }

    public ChatMessage(String deviceId, String nick, String content, boolean isLeft, long time, int key) {
        this.deviceId = deviceId;
        this.nick = nick;
        this.text = content;
        this.isLeft = isLeft;
        this.time = time;
        this.key = key;
    }

    /**
     * Takes content before nick, the reverse of the other message constructors; the int seconds
     * widen to the long time field.
     */
    public ChatMessage(String deviceId, String content, String nick, int timeSec, int key) {
        this(deviceId, nick, content, false, timeSec, key);
        this.sending = true;
        this.status = Status.CHAT_IN_PROGRESS;
    }

    public boolean isTimeOnly() { return timeOnly; }
    public boolean isSending() { return sending; }
    public void setSending(boolean sending) { this.sending = sending; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }

    public int getAvatarRes() {
        return R.drawable.chat_photo2;
    }
}
