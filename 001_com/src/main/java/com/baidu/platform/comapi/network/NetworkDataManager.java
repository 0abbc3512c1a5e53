package com.baidu.platform.comapi.network;

import java.nio.charset.Charset;

/**
 * Hands the NetworkManager responses keyed 1-4 (the personal-centre result types) to one
 * NetworkDataListener as text, with the key as the result type.
 */
public class NetworkDataManager {
    private static NetworkDataManager instance = null;
    private NetworkDataListener listener = null;

    public static synchronized NetworkDataManager getInstance() {
        if (instance == null) {
            instance = new NetworkDataManager();
        }
        return instance;
    }

    private NetworkDataManager() {
        for (int type = 1; type <= 4; type++) {
            final int resultType = type;
            NetworkManager.getInstance().addListener(new NetworkListener() {
                @Override
                public void onData(byte[] pbResult) {
                    if (listener != null) {
                        listener.onGetNetworkData(pbResult == null ? null : new String(pbResult, Charset.forName("UTF-8")), resultType);
                    }
                }

                @Override
                public void onError(int eventId) {
                    if (listener != null) {
                        listener.onGetNetworkError(eventId);
                    }
                }
            }, resultType);
        }
    }

    public void setListener(NetworkDataListener l) {
        listener = l;
    }

    public void clearListener() {
        listener = null;
    }
}
