/*
 * Bridges ShareLocationManager callbacks to java.util.Observable. Each callback copies the
 * Message's arg1 and arg2 into a MessageEvent's wParam and lParam and notifies every observer. The
 * instance is created lazily by getInstance, and its constructor registers it as the manager's
 * listener. The account and session callbacks first look up an "updated" alert for arg2 through
 * ShareLocationController and send nothing when none exists.
 */
package com.baidu.baidumaps.sharelocation.event;

import android.os.Message;

import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.platform.comapi.sharelocation.ShareLocationListener;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;

import java.util.Observable;

public class ShareMessageHub extends Observable implements
        ShareLocationListener {
    /**
     * 单例模式
     */
    private static ShareMessageHub instance = null;

    /**
     * A call after unregister creates a fresh instance, which registers itself again but starts
     * with no observers.
     */
    public static ShareMessageHub getInstance() {
        if (instance == null) {
            instance = new ShareMessageHub();
        }
        return instance;
    }

    /**
     * 解注册监听消息
     */
    public void unregister() {
        // Detaches from the manager and drops all observers. The next getInstance call builds
        // and registers a new instance.
        ShareLocationManager.getInstance().clearListener(this);
        this.deleteObservers();
        instance = null;
    }

    /**
     * 注册监听消息
     */
    private ShareMessageHub() {
        ShareLocationManager.getInstance().setListener(this);
    }

    @Override
    public void onStatusUpdate(Message message) {
        // The plain callbacks send no result, so observers get only the two codes.
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so each event needs its own setChanged.
        setChanged();
        notifyObservers(event);
    }

    @Override
    public void onRouteResult(Message message) {
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        setChanged();
        notifyObservers(event);
    }

    @Override
    public void onAccountResult(Message message) {
        // Code 4 (activity refreshed): an event is sent only if an "updated" alert exists for
        // arg2; otherwise the callback is dropped. The result carries the BasicInfo for that
        // alert's aid, which the code-4 consumers read.
        AlertInfo alertInfo = ShareLocationController.getInstance()
                .fetchMessage("updated", message.arg2);
        if (alertInfo != null) {
            // The BasicInfo is looked up by the alert's aid, not by arg2.
            BasicInfo result = ShareLocationController.getInstance()
                    .fetchShareInfo(alertInfo.aid);
            MessageEvent event = new MessageEvent(message.arg1, message.arg2,
                    result);
            setChanged();
            notifyObservers(event);
        }

    }

    @Override
    public void onLocationResult(Message message) {
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        setChanged();
        notifyObservers(event);
    }

    @Override
    public void onSessionResult(Message message) {
        // Uses the same "updated" filter as onAccountResult, but the result is the AlertInfo
        // itself.
        AlertInfo alertInfo = ShareLocationController.getInstance()
                .fetchMessage("updated", message.arg2);
        if (alertInfo != null) {
            // The AlertInfo itself becomes the event's result.
            MessageEvent event = new MessageEvent(message.arg1, message.arg2,
                    alertInfo);
            setChanged();
            notifyObservers(event);
        }

    }

    @Override
    public void onShareEvent(Message message) {
        // This is the same pass-through as onStatusUpdate, with a null result.
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        setChanged();
        notifyObservers(event);
    }

    @Override
    public void onStartResult(Message message) {
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        setChanged();
        notifyObservers(event);
    }

    @Override
    public void onStopResult(Message message) {
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        setChanged();
        notifyObservers(event);
    }

    @Override
    public void onDataResult(Message message) {
        // This is the same pass-through, with a null result.
        MessageEvent event = new MessageEvent(message.arg1, message.arg2, null);
        setChanged();
        notifyObservers(event);
    }

}
