/*
 * Pairs a ComponentCallback with an int type so that SearchResultObserver can hold one waiting
 * listener; registerCallback fills in both, and the observer reads only the callback.
 */
package com.baidu.components.platform.message.api.model;

import com.baidu.components.platform.api.ComponentCallback;

public class CallbackHolder {
    private int type;
    private ComponentCallback callback;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ComponentCallback getCallback() {
        return callback;
    }

    public void setCallback(ComponentCallback callback) {
        this.callback = callback;
    }

}
