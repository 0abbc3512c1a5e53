/*
 * Static helpers that let the tools tests act as a user of the app under Robolectric. launch makes
 * sure a start from the launcher ends on MapsActivity, and openTool, tap, tapRow and tapListRow
 * find views by menu id or exact text, click them, then call AppLauncher.settle so queued
 * main-thread work runs before the caller checks anything. Activities built by startNext are kept
 * in the shared started list until endProcess destroys them. endProcess also calls
 * AppLauncher.endProcess and resets singletons by reflection, so each test must call it at the
 * end. waitFor polls a condition while moving the main looper's clock forward.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.common.event.MenuItem2;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What a user of the tools part does in the tests: start, open a tool, tap texts, wait. */
final class ToolsRun {
    /** The activities the tests started as Android would. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> started =
            new java.util.ArrayList<>();
    /**
     * No instances; all members are static.
     */
    private ToolsRun() {
    }

    static Activity launch() {
        Activity activity = AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Any other activity means the start did not reach the map, and the error shows where it
        // ended and with what intent.
        if (!(activity instanceof com.baidu.baidumaps.MapsActivity)) {
            throw new AssertionError("the start ended on " + activity + " " + activity.getIntent());
        }
        return activity;
    }

    /** Taps the row of the list that shows the text, as the list makes it. */
    static void tapListRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each index, so the row that
            // gets clicked is one the adapter made, not one taken from the list.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                row.performClick();
                AppLauncher.settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** Taps the map's tools button, then the tools item with the id. */
    static void openTool(Activity activity, int id) {
        // The tools page is opened first, so the activity must be showing the map with its tools
        // button.
        activity.findViewById(R.id.tools).performClick();
        AppLauncher.settle();
        Fragment page = page(activity);
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.el_list);
        // Every group and every child is searched, and each child is a MenuItem2 whose id is
        // compared with the one asked for.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (((MenuItem2) list.getExpandableListAdapter().getChild(g, c)).getId() == id) {
                    // performItemClick expects a flat position, so the packed group and child
                    // position is converted first.
                    list.performItemClick(null, list.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    AppLauncher.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no tools item " + id);
    }

    static Fragment page(Activity activity) {
        // The fragment now in page_container is the page on top; the cast requires a
        // FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /** The shown view under the root whose text is the text. */
    static View find(View root, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, and children are searched
        // depth-first, so the first exact match in child order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with the text, or the nearest one around it that takes taps. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppLauncher.texts(root));
        }
        // Climbs until it reaches a view with a click listener; if none has one, the topmost view
        // reached is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppLauncher.settle();
    }

    /** The first shown view of the class under the root. */
    static <T extends View> T first(View root, Class<T> cls) {
        // The root itself is checked before its children, and visibility plays no part here.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list row (the list's child) that shows the text. */
    static void tapRow(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppLauncher.texts(root));
        }
        // The text must sit inside an AdapterView, because the climb stops only at that view's
        // direct child, which is the row.
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppLauncher.settle();
    }

    /**
     * Ends the process as Android does: besides AppLauncher's end, the singletons of this part that
     * outlive a test under Robolectric are dropped.
     */
    static void endProcess() throws Exception {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : started) {
            // Activities already destroyed are skipped, and the rest go through pause, stop and
            // destroy in lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Clearing the list means the next test starts with no tracked activities.
        started.clear();
        AppLauncher.endProcess();
        for (String name : new String[] {"com.baidu.baidumaps.base.local.DownloadTaskManager",
                "com.baidu.baidumaps.base.local.OfflineNotifier", "com.baidu.platform.comapi.stats.StatisticsManager",
                "com.baidu.platform.comapi.statistics.StatisticsManager"}) {
            // Each named class must have a static field named instance; setting it to null makes
            // its next getInstance build a new object.
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        freshTips();
        Object sync = com.baidu.baidumaps.sync.ShortcutSyncManager.getInstance();
        // For the sync manager only two flags are set back to false, and the instance itself is
        // kept.
        for (String name : new String[] {"synced", "requesting"}) {
            java.lang.reflect.Field field = sync.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(sync, false);
        }
    }

    /** The start tips' queue as a new process has it: stopped and empty. */
    static void freshTips() throws Exception {
        com.baidu.baidumaps.common.dialog.TipQueue tips = com.baidu.baidumaps.common.dialog.TipQueue.getInstance();
        // The queue is stopped before it is emptied, and the clearing holds the queue object's own
        // lock.
        tips.stop();
        java.lang.reflect.Field queue = tips.getClass().getDeclaredField("queue");
        queue.setAccessible(true);
        synchronized (queue.get(tips)) {
            ((java.util.Queue<?>) queue.get(tips)).clear();
        }
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; null stands for none or one already closed, so
        // callers can test dialog() == null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown dialog whose texts hold the text, or null. */
    static AlertDialog dialogWith(String text) {
        // Every shown dialog is searched, not only the latest, because the wanted one may not be
        // the last opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && AppLauncher.texts(dialog.getWindow().getDecorView()).toString().contains(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String dialogTexts() {
        Dialog dialog = dialog();
        // With no dialog the result is "", so startsWith and contains checks simply fail.
        return dialog == null ? "" : AppLauncher.texts(dialog.getWindow().getDecorView()).toString();
    }

    static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        AppLauncher.settle();
    }

    /** Settles, letting the app's clock run on, until the condition holds (20 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while each round moves the looper's clock 500 ms; an
        // app delay of 3 s is met after 6 rounds with little real waiting.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("waited in vain; dialog " + dialogTexts() + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            AppLauncher.settle();
        }
    }

    /** Starts the activity the app asked for last, as Android would, and returns it. */
    static Activity startNext(Activity from) {
        // Takes the intent off the recorded queue and returns null when the app asked for none.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // An intent with no component is resolved through the package manager to a concrete
        // activity class.
        if (next.getComponent() == null) {
            android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
            next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls, next).setup();
            // The controller is kept so that endProcess destroys it.
            started.add(controller);
            AppLauncher.settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
