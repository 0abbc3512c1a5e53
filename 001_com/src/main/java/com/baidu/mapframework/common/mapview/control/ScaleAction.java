/*
 * A Stateful whose create and destroy callbacks are both empty, so it keeps no state.
 */
package com.baidu.mapframework.common.mapview.control;

import com.baidu.mapframework.util.acd.Stateful;

/** 比例尺动作；比例尺数字由 ZoomController 随级别更新，这里没有自己的状态 */
public class ScaleAction implements Stateful {
    @Override
    public void onStateCreate() {
    }

    @Override
    public void onStateDestroy() {
    }
}
