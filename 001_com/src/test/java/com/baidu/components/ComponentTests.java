package com.baidu.components;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.components.platform.manager.component.ComponentInitializer;

/** Waits for what the component platform does in the background. */
final class ComponentTests {

    private ComponentTests() {
    }

    /** Until the bundled components are installed and registered (15 s at most). */
    static void waitForComponents() {
        long deadline = System.currentTimeMillis() + 15000;
        while (!(ComponentInitializer.isInitialized() && ComponentInitializer.isAllDone())
                && System.currentTimeMillis() < deadline) {
            AppLauncher.settle();
        }
        AppLauncher.settle();
    }

    /** Until the condition holds (15 s at most), running the app's queued work meanwhile. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            AppLauncher.settle();
        }
    }

    /** Opens the tools page from the main map page and taps the item with the text, as a user does. */
    static void tapTool(Activity activity, int textId) {
        activity.findViewById(R.id.tools).performClick();
        AppLauncher.settle();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.el_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String text = activity.getString(textId);
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View view = adapter.getChildView(group, child, false, null, list);
                if (AppLauncher.texts(view).contains(text)) {
                    list.expandGroup(group);
                    int flat = list.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(group, child));
                    list.performItemClick(view, flat, adapter.getChildId(group, child));
                    AppLauncher.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no tool item " + text);
    }
}
