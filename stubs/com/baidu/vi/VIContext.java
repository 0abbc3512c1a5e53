// Stand-in for the native engine's context holder (com.baidu.vi): keeps the application Context.
package com.baidu.vi;

import android.app.Application;
import android.content.Context;

public class VIContext {
    private static Context context;

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }
}
