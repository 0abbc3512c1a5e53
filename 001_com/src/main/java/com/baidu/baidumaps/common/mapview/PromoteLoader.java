/*
 * onEventMainThread(MapReadyEvent) starts an OperateTask, and the task reports back through
 * callback. The requesting flag stops a second task from starting while one is running, and either
 * callback path clears it. onStateCreate registers with the event bus, and onStateDestroy
 * unregisters only if that registration happened.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.promote.manager.OperateEvent;
import com.baidu.baidumaps.promote.manager.OperateTask;
import com.baidu.baidumaps.promote.manager.ThirdPageId;
import com.baidu.mapframework.common.overlay.MapReadyEvent;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.util.async.ResultCallback;

import de.greenrobot.event.EventBus;

// Pre-loads promotion info once the map is ready.
public class PromoteLoader implements Stateful {
    /**
     * Set when a task starts and cleared by either callback, so a MapReadyEvent that arrives in
     * between starts nothing.
     */
    private boolean requesting;
    /**
     * Guards onStateDestroy so that unregister is only called after onStateCreate has registered.
     */
    private boolean registered;
    private EventBus eventBus = EventBus.getDefault();
    private ResultCallback<OperateEvent> callback = new ResultCallback<OperateEvent>() {

        // A failure only clears the flag; the ThirdPageId event is sent on success, and only
        // when msg reports dataUpdated.
        @Override
        public void onDeliver(OperateEvent msg) {
            resetRequesting(msg);
        }

        @Override
        public void onComplete(OperateEvent msg) {
            handleResult(msg);
        }

        public void handleResult(OperateEvent msg) {
            if (msg != null && msg.dataUpdated) {
                eventBus.post(new ThirdPageId(0));
            }
            requesting = false;

        }
        public void resetRequesting(OperateEvent msg) {
            requesting = false;
        }
    };

    @Override
    public void onStateCreate() {
        eventBus.register(this);
        registered = true;
    }
    private void onEventMainThread(MapReadyEvent event) {
        if (!requesting) {
            requesting = true;
            new OperateTask(callback, 0L).start();
        }
    }
    @Override
    public void onStateDestroy() {
        if (registered) {
            eventBus.unregister(this);
        }
    }
}
