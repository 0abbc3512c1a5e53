// Stand-in for the native engine's message bus: Java stand-ins post (what, arg1, arg2) to the
// handlers registered for "what".
package com.baidu.platform.comjni.engine;

import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MessageProxy {
    private static final SparseArray<List<Handler>> handlers = new SparseArray<List<Handler>>();

    public static synchronized void registerMessageHandler(int what, Handler handler) {
        List<Handler> list = handlers.get(what);
        if (list == null) {
            list = new ArrayList<Handler>();
            handlers.put(what, list);
        }
        if (handler != null && !list.contains(handler)) {
            list.add(handler);
        }
    }

    public static synchronized void unRegisterMessageHandler(int what, Handler handler) {
        List<Handler> list = handlers.get(what);
        if (list != null) {
            list.remove(handler);
        }
    }

    public static synchronized void destory() {
        handlers.clear();
    }

    public static synchronized void post(int what, int arg1, int arg2) {
        List<Handler> list = handlers.get(what);
        if (list != null) {
            for (Handler h : list) {
                h.obtainMessage(what, arg1, arg2).sendToTarget();
            }
        }
    }
}
