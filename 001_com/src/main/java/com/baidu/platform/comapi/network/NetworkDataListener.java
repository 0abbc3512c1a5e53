package com.baidu.platform.comapi.network;

/** Receives the text results of the personal-centre requests (resultType 1-4) and their errors. */
public interface NetworkDataListener {
    void onGetNetworkData(String result, int resultType);

    void onGetNetworkError(int iError);
}
