/*
 * Page shown during a car-unit session. It keeps its live instance in a static field, set in
 * onCreate and cleared in onDestroy, so other code can find and close it. Its view is a single
 * TextView.
 */
package com.baidu.test.ford;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.components.platform.api.ComBasePage;

/** Page shown on the phone while the car unit drives the app; its activity also places calls. */
public class LockScreenPage extends ComBasePage {
    private static LockScreenPage instance;

    public static LockScreenPage getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("已连接车机，请在车机上操作");
        return text;
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points to this page, so a newer page that has already
        // replaced it stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
