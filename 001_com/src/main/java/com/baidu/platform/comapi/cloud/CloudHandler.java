/*
 * Android Handler that MessageProxy feeds messages with what 522 and that fans the event in arg1
 * out to registered CloudListeners. CloudControl registers it on init and unregisters it on
 * destroy. Listeners live in a HashSet, so one added twice is stored once and callback order is
 * not defined.
 */
package com.baidu.platform.comapi.cloud;

import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.HashSet;
import java.util.Set;

class CloudHandler extends Handler {

    public static final int EVENT_START = 0;
    public static final int EVENT_READY = 1;
    public static final int EVENT_ERROR = 2;
    public static final int MSG_CLOUD_CONTROL = 522;

    final static String TAG = CloudHandler.class.getSimpleName();

    private Set<CloudListener> listeners = new HashSet<CloudListener>();

    public void register() {
        MessageProxy.registerMessageHandler(MSG_CLOUD_CONTROL, this);
    }

    public void unregister() {
        MessageProxy.unRegisterMessageHandler(MSG_CLOUD_CONTROL, this);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CLOUD_CONTROL) {
            dispatch(msg);
        } else {
            // Messages with any other what get the default Handler behaviour.
            super.handleMessage(msg);
        }
    }

    public void addListener(CloudListener listener) {
        // Null listeners are ignored on add and remove.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(CloudListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void dispatch(Message msg) {
        // Iterates over a copy so a callback may add or remove listeners without a
        // ConcurrentModificationException on the shared set.
        Set<CloudListener> listeners = new HashSet<CloudListener>(this.listeners);
        // arg1 picks the event: 0 start, 1 ready, 2 error; any other value is dropped without a
        // callback.
        switch (msg.arg1) {
            case EVENT_READY:
                for (CloudListener listener : listeners) {
                    listener.onCloudDataReady();
                }
                break;
            case EVENT_ERROR:
                for (CloudListener listener : listeners) {
                    listener.onCloudError();
                }
                break;
            case EVENT_START:
                for (CloudListener listener : listeners) {
                    listener.onCloudStart();
                }
                break;
            default:
                break;
        }
    }
}
