package com.baidu.components;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.common.dialog.TipQueue;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.component.ComponentInitializer;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.launch.ApkLoader;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.mapframework.location.LocationManager2;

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

    /**
     * What a new process starts from, for the component platform: Robolectric keeps the app's
     * static fields from test to test, so the platform's singletons are made anew (not yet
     * initialised, no components registered or loaded, preference caches re-read), and the car-unit
     * component's controller, connection and proxy, the search results' holder with its observers,
     * the start tips' queue, and the location holder (whose client talks to the old app's location
     * service) with them.
     */
    static void newProcess() {
        try {
            set(ComponentManager.class, ComponentManager.getInstance(), "initialized", false);
            set(ComponentInitializer.class, null, "initialized", false);
            set(ComponentInitializer.class, null, "initListener", null);
            set(ComponentInitializer.class, null, "pendingCount", 0);
            ((java.util.Map<?, ?>) get(ComponentInitializer.class, "statusMap")).clear();
            set(ComponentRegistry.class, null, "instance", newInstance(ComponentRegistry.class));
            set(ApkLoader.class, null, "instance", newInstance(ApkLoader.class));
            set(ComponentPreferences.class, null, "jsonCache", null);
            set(ComponentPreferences.class, null, "consoleCache", null);
            set(com.baidu.test.ford.ViewController.class, null, "instance", null);
            com.baidu.baidumaps.car.ford.FordCommander.getInstance().setConnected(false);
            set(com.ford.syncV4.proxy.SyncProxyALM.class, null, "current", null);
            java.lang.reflect.Method holder = Class.forName("com.baidu.mapframework.search.result."
                    + "SearchResultHolder").getDeclaredMethod("getInstance");
            holder.setAccessible(true);
            java.lang.reflect.Method release = holder.getReturnType().getDeclaredMethod("release");
            release.setAccessible(true);
            release.invoke(holder.invoke(null));
            TipQueue tips = TipQueue.getInstance();
            tips.stop();
            ((java.util.Queue<?>) get(tips, "queue")).clear();
            set(LocationManager2.class, null, "instance", null);
            set(LocationManager2.class, null, "currentLocation", new LocationManager2.LocationInfo());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object get(Object target, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value)
            throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
