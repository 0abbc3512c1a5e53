/*
 * Immutable event holding the follow mode in force before a switch; the new mode is not carried.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.mapframework.common.mapview.MapViewConfig.FollowMode;

/** 跟随模式切换，带上一次的模式 */
public class LastStatusHolder {
    private final FollowMode lastStatus;

    public LastStatusHolder(FollowMode lastStatus) {
        this.lastStatus = lastStatus;
    }

    public FollowMode getLastStatus() {
        return lastStatus;
    }
}
