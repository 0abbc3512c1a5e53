/*
 * Async command that fetches promotion data for the last located city and turns PromoteManager's
 * notification code into an OperateEvent. prepare registers the network listener and then sends
 * the request. buildEvent expects the Integer codes that PromoteManager passes to notifyObservers,
 * and reads the manager's in-memory result and its on-disk copy. A result whose version differs
 * from the cache is written to disk and flagged as updated. Failures are handed to deliver and
 * compute returns null; on a timeout the pending network request is cancelled.
 */
package com.baidu.baidumaps.promote.manager;

import com.baidu.baidumaps.promote.model.OperateResult;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.util.async.AsyncCommand;
import com.baidu.mapframework.util.async.ResultCallback;
import com.baidu.platform.comapi.network.NetworkManager;

public class OperateTask extends AsyncCommand {
    @Override
    protected Object compute(Object data) {
        return buildEvent(data);
    }

    public OperateTask(ResultCallback<OperateEvent> callback, long timeout) {
        super(PromoteManager.getInstance(), callback, timeout);
    }

    @Override
    protected void prepare() {
        // The listener is added before the request is sent, so a fast reply cannot arrive while no
        // listener is registered. register ignores repeat calls.
        PromoteManager.getInstance().register();
        PromoteManager.getInstance().requestForCity(AppPrefs.getInstance().getLastLocCityId());
    }

    protected OperateEvent buildEvent(Object data) {
        OperateEvent event;
        if (data instanceof Integer) {
            int type = (Integer)data;
            switch (type) {
                case OperateEventType.TYPE_SUCCESS:
                    OperateResult tempResult = PromoteManager.getInstance().getCurrentResult();
                    // A success code with no parsed result is reported as a failure through
                    // deliver instead of being returned.
                    if (tempResult == null) {
                        event = new OperateEvent();
                        event.succeeded = false;
                        event.errorMessage = "OperateResult null.";
                        deliver(event);
                        return null;
                    }
                    // The cache is read before saveResult overwrites the file. Reversing the order
                    // would compare the new version with itself and never flag an update.
                    OperateResult cacheResult = PromoteManager.getInstance().getCachedResult();
                    event = new OperateEvent();
                    event.succeeded = true;
                    event.result = tempResult;
                    // Only persist and flag an update when the version differs from the cached one
                    if (cacheResult == null
                            || cacheResult.operateList.version != tempResult.operateList.version) {
                        // For example, cached version 5 and new version 6 rewrites the file and
                        // sets dataUpdated to true. If both are 6, nothing is written and
                        // dataUpdated stays false.
                        PromoteManager.getInstance().saveResult();
                        event.dataUpdated = true;
                    }
                    return event;
                case OperateEventType.TYPE_ERROR:
                    event = new OperateEvent();
                    event.succeeded = false;
                    event.errorMessage = "Network data error.";
                    deliver(event);
                    return null;
            }
        } else {
            // Any payload that is not an Integer, including null, is reported as a type error.
            event = new OperateEvent();
            event.succeeded = false;
            event.errorMessage = "Type data error.";
            deliver(event);
        }
        // An Integer other than the two codes ends up here without any event being delivered.
        return null;
    }

    @Override
    protected void onTimeout(boolean isTimeout) {
        NetworkManager.getInstance().cancelRequest();
    }
}
