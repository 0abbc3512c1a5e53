package com.baidu.baidumaps.common.hotwords;

/**
 * Told by HotWordsLoader when a hot words request ends.
 */
public interface HotWordsCallback {

    void onFetchSuccess(HotWordsResult result);

    void onFetchFail(int errorno);
}
