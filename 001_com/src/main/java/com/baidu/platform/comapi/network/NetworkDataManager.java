package com.baidu.platform.comapi.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.personalcenter.PersonalCenterClient;

/**
 * Singleton around the native personal-centre client. Result types: 1 common places (keyword
 * search), 3 hot theme maps, 4 theme map details. The engine answers with message 524, arg1 = result
 * type, arg2 = error code (0 = ok); the JSON of that type is then read with getPersonalResult and
 * handed to the one NetworkDataListener. If create() fails every request returns false.
 */
public class NetworkDataManager {
    private static final int MSG_PERSONAL_CENTER = 524;
    private static NetworkDataManager instance = null;
    private PersonalCenterClient client = new PersonalCenterClient();
    private NetworkDataListener listener = null;

    public static synchronized NetworkDataManager getInstance() {
        if (instance == null) {
            instance = new NetworkDataManager();
        }
        return instance;
    }

    private NetworkDataManager() {
        if (client.create() == 0) {
            client = null;
            return;
        }
        MessageProxy.registerMessageHandler(MSG_PERSONAL_CENTER, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (listener == null) {
                    return;
                }
                if (msg.arg2 != 0) {
                    listener.onGetNetworkError(msg.arg2);
                } else {
                    listener.onGetNetworkData(client.getPersonalResult(msg.arg1), msg.arg1);
                }
            }
        });
    }

    public boolean requestCommonPlace(Bundle params) {
        return client != null && client.requestCommonPlace(params);
    }

    public boolean requestThemeMapHotList(Bundle params) {
        return client != null && client.requestThemeMapHotList(params);
    }

    public boolean requestThemeMapDetails(Bundle params) {
        return client != null && client.requestThemeMapDetails(params);
    }

    public void cancelRequest() {
        if (client != null) {
            client.cancelCommonPlaceRequest();
        }
    }

    public void setListener(NetworkDataListener l) {
        listener = l;
    }

    public void clearListener() {
        listener = null;
    }
}
