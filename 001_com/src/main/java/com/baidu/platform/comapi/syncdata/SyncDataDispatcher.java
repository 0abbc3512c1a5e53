/*
 * Turns sync-engine messages with what 521 into listener calls, passing arg1 through as the sync
 * type. For codes 1 and 2 it first pulls the engine's cached result text through the manager.
 * Codes 3 to 5 report null, and any other code is dropped, as is every message while no listener
 * is set.
 */
package com.baidu.platform.comapi.syncdata;

import android.os.Message;

class SyncDataDispatcher {

    private SyncDataListener listener = null;
    private SyncDataManager syncData = null;

    void setSyncData(SyncDataManager data) {
        syncData = data;
    }

    void clearSyncData() {
        syncData = null;
    }

    public void setListener(SyncDataListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void dispatch(Message msg) {
        if (msg.what != 521) {
            return;
        }

        if (listener == null) {
            return;
        }

        switch (msg.arg1) {
            case 1:
                // Requires setSyncData to have been called, which the manager does right after
                // registering its handler.
                String result = syncData.getCachedResult();
                listener.onResult(result, msg.arg1);
                break;
            case 2:
                String result2 = syncData.getCachedResult();
                listener.onResult(result2, msg.arg1);
                break;
            case 3:
                listener.onResult(null, msg.arg1);
                break;
            case 4:
                listener.onResult(null, msg.arg1);
                break;
            case 5:
                listener.onResult(null, msg.arg1);
                break;
        }
    }

}
