/*
 * Shows short toasts from any thread. A caller already on the main thread shows the toast at once,
 * and any other caller posts the same call to a handler bound to the main looper. The resource-id
 * overloads and the aliases all end in the string form.
 */
package com.baidu.mapframework.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class MessageToast {
    /**
     * The handler is bound to the main looper when the class loads, so posted toasts run on the UI
     * thread whichever thread first touches the class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String text) {
        // Comparing loopers tells whether the caller is the UI thread. A background thread without
        // a looper gets null here and takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        // The string is looked up on the calling thread, before any posting.
        show(context, context.getString(resId));
    }

    /**
     * These aliases add no behaviour: each forwards its arguments to show.
     */
    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
