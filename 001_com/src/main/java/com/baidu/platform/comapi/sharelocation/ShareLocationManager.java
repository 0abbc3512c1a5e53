/*
 * Process-wide front end to the share-location client: it creates and initialises the engine and
 * exposes one request method per engine call. Asynchronous results come back through a Handler
 * registered with MessageProxy under MESSAGE_SHARELOC, then pass through ShareLocationDispatcher
 * to the listener set with setListener. getInstance builds the single instance on first use, and
 * the Handler created then binds to that thread's Looper, so results arrive on that thread.
 * release unregisters the handler, frees the engine and drops the instance so the next getInstance
 * starts over.
 */
package com.baidu.platform.comapi.sharelocation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.sharelocation.ShareLocationClient;

/**
 * @ClassName: ShareLocationManager
 * @Description: 位置共享服务总线，完成对服务引擎的访问
 */

public class ShareLocationManager {

    /**
     * Message id shared by registration, unregistration and the dispatcher's what check; all three
     * must use this same value or results are dropped.
     */
    final static int MESSAGE_SHARELOC = 65306;
    private ShareLocationClient engine = null;
    private ShareLocationDispatcher dispatcher = null;
    private Handler handler = null;
    private static ShareLocationManager instance = null;

    private ShareLocationManager() {
        super();
    }

    /**
     * Runs initEngine only when the instance is first created; the instance is kept even if
     * initEngine fails, and later calls do not retry, so a failed start stays in effect until
     * release.
     */
    public static ShareLocationManager getInstance() {
        if (instance == null) {
            instance = new ShareLocationManager();
            instance.initEngine();
        }
        return instance;
    }

    /**
     * Passes the device's secondary cache directory to engine.init with a trailing slash added
     * when missing, e.g. "/data/cache" becomes "/data/cache/" while "/data/cache/" is passed
     * unchanged; returns false when there is no engine.
     */
    private boolean setAppCachePath() {
        boolean bSucceed = false;
        if (engine == null) {
            return bSucceed;
        }
        String str = DeviceInfo.getInstance().getSecondCache();
        if (!str.endsWith("/")) {
            str += "/";
        }
        bSucceed = engine.init(str);
        return bSucceed;
    }

    /**
     * A create() result of 0 counts as failure and discards the client. If init then fails, the
     * client is kept but no dispatcher or handler is built, so request methods still reach the
     * engine while setListener does nothing and no results are delivered. An existing engine makes
     * this return true at once.
     */
    private boolean initEngine() {
        boolean bSucceed = false;
        if (engine == null) {
            engine = new ShareLocationClient();
            int nRet = engine.create();
            if (nRet == 0) {
                engine = null;
                return bSucceed;
            }
            bSucceed = setAppCachePath();
            if (bSucceed) {
                dispatcher = new ShareLocationDispatcher();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (dispatcher != null) {
                            dispatcher.dispatch(msg);
                            super.handleMessage(msg);
                        }
                    }
                };
                // Registration comes after the dispatcher exists, so the handler's null check only
                // matters for messages still queued after release has cleared the dispatcher.
                MessageProxy.registerMessageHandler(MESSAGE_SHARELOC, handler);
                // Forwards to the engine's syncActivities; initEngine's own result depends only on
                // init.
                isInitialized();
            }
        } else {
            bSucceed = true;
        }

        return bSucceed;
    }

    /**
     * 设置位置共享类的回调函数监听
     */
    public void setListener(final ShareLocationListener listener) {
        if (dispatcher != null)
            dispatcher.setListener(listener);
    }

    /**
     * 清除位置共享类的回调函数监听
     */
    public void clearListener(final ShareLocationListener listener) {
        // The argument is ignored: whatever listener is currently set is cleared, not only the one
        // passed in.
        if (dispatcher != null)
            dispatcher.clearListener();
    }

    /**
     * 释放ShareLocationManager类
     */
    public static void release() {
        // The handler is unregistered before the engine is released so MessageProxy stops
        // delivering first; if engine creation had failed, only the instance reference is dropped.
        if (instance != null) {
            if (instance.engine != null) {
                if (instance.handler != null) {
                    MessageProxy.unRegisterMessageHandler(MESSAGE_SHARELOC,
                            instance.handler);
                    instance.handler = null;
                }
                instance.engine.release();
                instance.engine = null;
                instance.dispatcher = null;
            }
            instance = null;
        }
    }

    /**
     * 启动位置共享服务
     */
    public boolean startShare(final Bundle bundle) {
        // Like each bundle-taking request method below, returns false without a call when there is
        // no engine and otherwise returns the engine's own result; this one forwards the bundle to
        // the engine's getAccountCfg.
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getAccountCfg(bundle);
        }
        return bSucceed;
    }

    /**
     * 停止位置共享服务
     */
    public boolean stopShare(final Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivityMsgBody(bundle);
        }
        return bSucceed;
    }

    /**
     * 查询是否在位置共享中
     */
    public boolean queryShare(final Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.updateLocation(bundle);
        }
        return bSucceed;
    }

    /**
     * 设置登录账号信息
     */
    public boolean loginAccount(final Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.updateAccountCfg(bundle);
        }
        return bSucceed;
    }

    public boolean isInitialized() {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.syncActivities();
        }
        return bSucceed;
    }

    /**
     * 更新用户位置点
     */
    public boolean sendLocationPoint(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.modifyActivity(bundle);
        }
        return bSucceed;
    }

    /**
     * 请求用户当前位置
     */
    public boolean requestLocation(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.createActivity(bundle);
        }
        return bSucceed;
    }

    /**
     * 取消自己的位置共享
     */
    public boolean cancelShare(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.removeActivity(bundle);
        }
        return bSucceed;
    }

    public boolean sendRouteInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.respondActivity(bundle);
        }
        return bSucceed;
    }

    public boolean sendSessionInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivities(bundle);
        }
        return bSucceed;
    }

    public boolean sendGroupInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivity(bundle);
        }
        return bSucceed;
    }

    public boolean sendMemberInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.setActivityStatus(bundle);
        }
        return bSucceed;
    }

    public boolean sendTrackInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.asyncActivity(bundle);
        }
        return bSucceed;
    }

    public boolean sendStatusInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivitySession(bundle);
        }
        return bSucceed;
    }

    public boolean sendPositionInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivityPartners(bundle);
        }
        return bSucceed;
    }

    public boolean sendRangeInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivityInvitees(bundle);
        }
        return bSucceed;
    }

    public boolean sendNoticeInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getActivityLabels(bundle);
        }
        return bSucceed;
    }

    public boolean setSession(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.commitSessionText(bundle);
        }
        return bSucceed;
    }

    public boolean sendLogInfo(Bundle bundle) {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.getRecentContacts(bundle);
        }
        return bSucceed;
    }

    /**
     * 停止所有请求
     */
    public void stopEngine() {
        if (engine != null) {
            engine.cancelRequest();
        }
    }

    /**
     * 当前引擎是否在工作
     */
    public boolean isRunning() {
        // False when there is no engine, otherwise the engine's isActive flag.
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.isActive();
        }
        return bSucceed;
    }

}
