/*
 * Map item carrying a single success flag fixed at construction.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class SuccessEvent extends BaseMapItem {

    private boolean success;

    public SuccessEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

}
