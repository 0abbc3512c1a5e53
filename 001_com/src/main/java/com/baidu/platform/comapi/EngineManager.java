/*
 * Wraps the native map engine lifecycle: initEngine starts message handling and passes device
 * parameters plus a cache path to AppEngine, and uninitEngine releases them. engineStarted is
 * static, so every instance shares it.
 */
package com.baidu.platform.comapi;

import android.content.Context;
import android.os.Bundle;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.engine.AppEngine;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.vi.VMsg;

//定义一个初始化引擎的管理类

class EngineManager {
    static boolean engineStarted = false;

    public EngineManager() {
    }

    /**
     * 初始化地图引擎，并传入缓存路径等信息
     *
     * @param context
     * @return true initEngine success; false initEngine fail.
     */
    public boolean initEngine(Context context) {
        // Resets the shared flag so a fresh init begins in the stopped state.
        engineStarted = false;
        // 消息接受
        VMsg.init();
        Bundle phoneInfo = DeviceInfo.getInstance().getCommonParams();
        String appCachePath = context.getCacheDir().getAbsolutePath() + "/";
        // The path ends with a slash, for example the cache directory followed by "/".
        phoneInfo.putString("longlinkpath", appCachePath);
        return AppEngine.InitEngine(context, phoneInfo);
    }

    public boolean onStart() {
        if (!engineStarted) {
            engineStarted = true;
        }
        // onStart returns true whether or not the engine was already started.
        return true;
    }

    public boolean onStop() {
        engineStarted = false;
        return true;
    }

    public Bundle getEngineInfo() {
        Bundle bundle = new Bundle();
        AppEngine.GetFlaxLength(bundle);
        return bundle;
    }

    public void uninitEngine() {
        if (engineStarted) {
            onStop();
        }
        // 释放消息接受
        VMsg.destroy();
        MessageProxy.destory();
        AppEngine.UnInitEngine();
    }
}
