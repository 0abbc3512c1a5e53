/*
 * Routes each share-location engine message to one listener method chosen by the message's arg1
 * code. Messages whose what differs from the manager's share-location id are ignored. Every
 * message is also dropped while no listener is set, so results that arrive before setListener are
 * lost. Codes 1, 2, 9 and 10 all go to onStopResult, 1000 goes to onStatusUpdate, and unlisted
 * codes fall to the empty default.
 */
package com.baidu.platform.comapi.sharelocation;

import android.os.Message;

/**
 * @ClassName: ShareLocationDispatcher
 * @Description: 位置共享数据分发器，完成对共享服务异步回调状态的数据分发给调用者
 */

public class ShareLocationDispatcher {
    /**
     * Single receiver: setListener replaces any earlier listener rather than adding another.
     */
    private ShareLocationListener listener = null;

    public void setListener(final ShareLocationListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void dispatch(Message msg) {
        if (msg.what != ShareLocationManager.MESSAGE_SHARELOC) {
            return;
        }

        if (listener == null) {
            return;
        }

        switch (msg.arg1) {
            case 0:
                listener.onDataResult(msg);
                break;
            case 1:
                listener.onStopResult(msg);
                break;
            case 2:
                listener.onStopResult(msg);
                break;
            case 3:
                listener.onStartResult(msg);
                break;
            case 4:
                listener.onAccountResult(msg);
                break;
            case 5:
                listener.onLocationResult(msg);
                break;
            case 6:
                listener.onSessionResult(msg);
                break;
            case 7:
                listener.onShareEvent(msg);
                break;
            case 8:
                listener.onRouteResult(msg);
                break;
            case 9:
                listener.onStopResult(msg);
                break;
            case 10:
                listener.onStopResult(msg);
                break;
            case 1000:
                listener.onStatusUpdate(msg);
                break;
            default:
                break;
        }
    }
}
