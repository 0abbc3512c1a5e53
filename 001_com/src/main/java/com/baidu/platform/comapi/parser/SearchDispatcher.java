/*
 * Routes engine message 2000 to two listener lists according to the search type in arg1. Type 16
 * goes to the progress listeners, while other types go to the search sinks, and each successful
 * type fetches its result string from the manager once per sink. Dispatch needs setSearchManager
 * to be called first, because after release, or before the manager is set, every message is
 * dropped.
 */
package com.baidu.platform.comapi.parser;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索结果分发：消息2000的arg1为检索类型，arg2非0为错误码。结果串按类型交给SearchParamSink的对应方法，
 * 类型16(当前城市)交给ProgressListener。arg1为501/502的2000消息属于升级模块，这里不处理。
 */
class SearchDispatcher {
    private SearchManager manager;
    private final List<SearchParamSink> searchListeners = new ArrayList<SearchParamSink>();
    private final List<ProgressListener> routeListeners = new ArrayList<ProgressListener>();

    void setSearchManager(SearchManager searchManager) {
        manager = searchManager;
    }

    /**
     * Null and duplicate listeners are ignored, so adding the same sink twice still delivers each
     * result once.
     */
    void addSearchListener(SearchParamSink l) {
        if (l != null && !searchListeners.contains(l)) {
            searchListeners.add(l);
        }
    }

    void addRouteListener(ProgressListener l) {
        if (l != null && !routeListeners.contains(l)) {
            routeListeners.add(l);
        }
    }

    /** 结果持有者释放时调用：去掉检索结果监听者 */
    void start() {
        searchListeners.clear();
    }

    /** 城市加载器销毁时调用：去掉当前城市监听者 */
    void stop() {
        routeListeners.clear();
    }

    void release() {
        searchListeners.clear();
        routeListeners.clear();
        manager = null;
    }

    void dispatchMessage(Message msg) {
        int type = msg.arg1;
        // Messages are dropped when the what code is wrong, when no manager is set, or when the
        // type belongs to 501 or 502.
        if (msg.what != 2000 || manager == null || type == 501 || type == 502) {
            return;
        }
        if (type == 16) {
            // On an error the progress listeners get a null string together with the nonzero code,
            // and no result is read.
            String json = msg.arg2 == 0 ? manager.getNearestResult(type) : null;
            // Iterating over a copy lets a listener add or remove listeners during the callback
            // without a ConcurrentModificationException.
            for (ProgressListener l : new ArrayList<ProgressListener>(routeListeners)) {
                l.onProgress(json, msg.arg2);
            }
            return;
        }
        for (SearchParamSink sink : new ArrayList<SearchParamSink>(searchListeners)) {
            // An error does not go to any of the type setters; each sink gets setPageRange with
            // the type and the error code instead.
            if (msg.arg2 != 0) {
                sink.setPageRange(type, msg.arg2);
                continue;
            }
            // Fetched again for each sink, so with three sinks and type 1 the manager is asked
            // three times before three setQuery calls.
            String json = manager.getNearestResult(type);
            switch (type) {
            case 1: sink.setQuery(json); break;
            case 2: sink.setRegion(json); break;
            case 3: sink.setCategory(json); break;
            case 4: sink.setFilter(json); break;
            case 5: sink.setSort(json); break;
            case 6: sink.setTag(json); break;
            case 7: sink.setSource(json); break;
            case 8: sink.setLanguage(json); break;
            case 9: sink.setScope(json); break;
            case 10: sink.setKeyword(json); break;
            case 11: sink.setFormat(json); break;
            case 12: sink.setSite(json); break;
            case 13: sink.setDomain(json); break;
            case 14: sink.setPath(json); break;
            case 15: sink.setExtra(json); break;
            case 17: sink.setToken(json); break;
            // Types 0, 16, 18 and above reach no setter and are silently ignored here.
            default: break;
            }
        }
    }
}
