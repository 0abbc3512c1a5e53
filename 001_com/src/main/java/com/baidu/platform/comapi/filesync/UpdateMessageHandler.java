/*
 * Receives native message codes 2012 and 2013 through MessageProxy and passes them on to the
 * UpdateCallbacks registered via OnlineUpdater. Code 2012 ends an update query: on success the
 * handler reads the JSON reply from the updater and passes parsed PlaceUpdaterItems, otherwise it
 * passes EMPTY. Code 2013 ends a package download and is reported as true or false.
 */
package com.baidu.platform.comapi.filesync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.platform.comapi.filesync.OnlineUpdater.UpdateCallback;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * 用来接受下载完成的状态的 Handler，同时管理在线离线数据更新回调的消息监听器
 *
 */
class UpdateMessageHandler extends Handler {
    private static final int CMD_DOWNLOAD_DONE = 2012;
    private static final int CMD_UPDATE_DONE = 2013;

    private OnlineUpdater updater;
    private Set<UpdateCallback> callbacks = new HashSet<UpdateCallback>();

    /**
     * Registration happens at construction, so the handler receives both codes until unregister is
     * called.
     */
    UpdateMessageHandler(OnlineUpdater mOnlineUpData) {
        updater = mOnlineUpData;
        MessageProxy.registerMessageHandler(CMD_DOWNLOAD_DONE, this);
        MessageProxy.registerMessageHandler(CMD_UPDATE_DONE, this);
    }

    /**
     * Backed by a HashSet, so adding a callback twice returns false and it is still notified once
     * per message; the notification order is unspecified.
     */
    public boolean addCallback(UpdateCallback callback) {
        return callbacks.add(callback);
    }

    public boolean removeCallback(UpdateCallback callback) {
        return callbacks.remove(callback);
    }

    public void unregister() {
        MessageProxy.unRegisterMessageHandler(CMD_DOWNLOAD_DONE, this);
        MessageProxy.unRegisterMessageHandler(CMD_UPDATE_DONE, this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Iterates over a copy, so a callback can unregister itself or another callback while
        // being notified without breaking the loop.
        Set<UpdateCallback> targets = new HashSet<UpdateCallback>(callbacks);
        switch (msg.what) {
            case CMD_DOWNLOAD_DONE:
                // An arg1 of 0 signals success.
                if (msg.arg1 == 0) {
                    Bundle bundle = new Bundle();
                    updater.getOnlineInfo(bundle);
                    // Missing or empty reply text keeps EMPTY instead of being parsed.
                    String json = bundle.getString("updatainfo");

                    PlaceUpdaterItem[] items = PlaceUpdaterItem.EMPTY;
                    if (!TextUtils.isEmpty(json)) {
                        items = PlaceUpdaterItem.parseItems(json);
                    }

                    for (UpdateCallback cb : targets) {
                        cb.onUpdateResult(items);
                    }
                } else {
                    for (UpdateCallback cb : targets) {
                        cb.onUpdateResult(PlaceUpdaterItem.EMPTY);
                    }
                }
                break;
            case CMD_UPDATE_DONE:
                if (msg.arg1 == 0) {
                    for (UpdateCallback cb : targets) {
                        cb.onDownloadResult(true);
                    }
                } else {
                    for (UpdateCallback cb : targets) {
                        cb.onDownloadResult(false);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
