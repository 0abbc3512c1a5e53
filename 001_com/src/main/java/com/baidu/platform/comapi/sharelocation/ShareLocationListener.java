/*
 * Callback interface the share-location dispatcher calls with the raw engine Message, grouped by
 * result code, so implementations read arg1 and any payload from the Message themselves.
 */
package com.baidu.platform.comapi.sharelocation;

import android.os.Message;

/**
 * @ClassName: ShareLocationListener
 * @Description: 位置共享服务引擎接口监听器，完成对共享服务异步回调状态的处理
 */

public interface ShareLocationListener {
    public void onStartResult(Message message);

    public void onStopResult(Message message);

    public void onAccountResult(Message message);

    public void onLocationResult(Message message);

    public void onSessionResult(Message message);

    public void onShareEvent(Message message);

    public void onDataResult(Message message);

    public void onRouteResult(Message message);

    public void onStatusUpdate(Message message);
}
