/*
 * Singleton that uploads the home and company shortcut locations once per process. sync does
 * nothing after a success. If the SIM is ready, sync requests at once. Otherwise it registers on
 * EventBus, and each EmptyEvent retries when the SIM is ready. fetchShortcutGeo allows only one
 * request at a time. It sets a UserSession listener, reads both locations from shared preferences,
 * submits them with a login token (an empty one when not logged in), and starts the sync. The
 * listener clears the in-flight flag. On error 0 it marks the data synced and unregisters; on any
 * other result it registers again to retry. In both cases it then forwards the result to the
 * optional sync listener.
 */
package com.baidu.baidumaps.sync;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.event.EmptyEvent;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.session.SessionListener;
import com.baidu.platform.comapi.session.UserSession;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;

/**
 * ShortcutSyncManager.
 * 快捷键数据同步方案：
 * 如果SIM未就绪，收到 {@link EmptyEvent} 尝试同步。
 */
public class ShortcutSyncManager {

    /**
     * Set only when the session result is 0 and never cleared, so a success ends all further sync
     * attempts.
     */
    private volatile boolean synced;
    /**
     * Cleared only in onResult2. Until the session answers, further fetch calls return at once.
     */
    private volatile boolean requesting;
    /**
     * Keeps register and unregister paired, so the bus never holds this object twice.
     */
    private volatile boolean eventRegistered;

    private SessionListener syncListener;

    /**
     * 单例
     *
     * @return 实例
     */
    public static ShortcutSyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, through the holder class.
         */
        private static final ShortcutSyncManager INSTANCE = new ShortcutSyncManager();
    }

    /**
     * 私有化构造
     */
    private ShortcutSyncManager() {
    }

    /**
     * 发起同步
     */
    public void sync() {
        if (!synced) {
            if (NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
                // 可以同步
                fetchShortcutGeo();
            } else {
                // 等待sim就绪，同步
                registerEventBus();
            }
        }
    }

    public void setSyncListener(SessionListener listener) {
        // Only one listener is kept. A new one replaces the old one.
        this.syncListener = listener;
    }

    public void clearSyncListener() {
        this.syncListener = null;
    }

    private void registerEventBus() {
        if (!synced && !eventRegistered) {
            // Skipped once synced is true, so a late failure after a success cannot register
            // again.
            de.greenrobot.event.EventBus.getDefault().register(this);
            eventRegistered = true;
        }
    }

    private void unregisterEventBus() {
        if (eventRegistered) {
            // The flag is cleared before unregistering, so calling this twice calls unregister
            // only once.
            eventRegistered = false;
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 处理事件
     *
     * @param event 事件
     */
    private void onEventMainThread(EmptyEvent event) {
        // SIM就绪且尚未同步时尝试同步
        if (NetworkUtils.isSimReady(SdkBootstrap.getContext()) && !synced) {
            // A second EmptyEvent during a request does not start another one, because
            // fetchShortcutGeo checks requesting.
            fetchShortcutGeo();
        }
    }

    /**
     * 同步请求
     */
    private void fetchShortcutGeo() {
        if (!requesting) {
            requesting = true;

            // The session listener is set before the upload starts, so the result of this request
            // goes to it.
            UserSession.getInstance().setListener(new SessionListener() {
                @Override
                public void onResult2(int errNo, int bdState) {
                    // 请求结果
                    requesting = false;
                    if (errNo == 0) {
                        synced = true;
                        // 将监听销毁掉
                        unregisterEventBus();
                    } else {
                        // 如果同步失败，再重新监听事件
                        registerEventBus();
                    }
                    if (syncListener != null) {
                        // Forwarded after this object has updated its own flags and registration.
                        syncListener.onResult2(errNo, bdState);
                    }
                }
            });

            // 读出本地的快捷地址
            SharedPrefs pretest = SharedPrefs.getDefault(
                    BaiduMapApplication.getInstance().getApplicationContext());
            // Either value is null if that shortcut was never saved. It is passed on as it is.
            final String loc_h = pretest.getString("shortcut_home_geo", null);
            final String loc_c = pretest.getString("shortcut_company_geo", null);

            // 上传快捷地址
            if (BDAccountManager.getInstance().isLogin()) {
                BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                    @Override
                    public void onResult(String strBduss) {
                        // The token comes back asynchronously, so the submit and the sync start
                        // run later, inside this callback.
                        UserSession.getInstance().submitUserInfo(strBduss, loc_h, loc_c);
                        UserSession.getInstance().startSync();
                    }

                }, null);
            } else {
                // When not logged in, the locations are submitted with an empty token string.
                UserSession.getInstance().submitUserInfo("", loc_h, loc_c);
                UserSession.getInstance().startSync();
            }
        }
    }

}
