package com.baidu.baidumaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.dialog.TaskExecutor;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does to start the app, and what a user does on the first-run screens: the
 * launcher intent goes to the launcher activity, each started activity is created in turn, and the
 * first-run dialogs' positive buttons and the guide's skip button are tapped.
 */
public final class AppLauncher {

    /** The titles of the first-run dialogs accepted by the last launch, in order. */
    public static final List<String> accepted = new ArrayList<String>();

    /** The controller of the activity started last. */
    public static ActivityController<? extends Activity> controller;

    private AppLauncher() {
    }

    /** Starts the launcher activity with the intent and follows the app until it rests. */
    public static Activity launch(Intent intent) {
        try {
            host.LocalServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("the local server for the app's hosts did not start", e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // the route map, made once a process, draws on this process's map view
        org.robolectric.util.ReflectionHelpers.setField(
                com.baidu.baidumaps.route.util.RouteMapController.getInstance(), "mapView",
                com.baidu.mapframework.common.mapview.MapViewManager.getInstance().getMapView());
        // As a device does, the map's surface is given the view's size once it is laid out anew.
        com.baidu.mapframework.common.mapview.MapViewManager.getInstance().getMapView().addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        if (r - l != or - ol || b - t != ob - ot) {
                            com.baidu.platform.comapi.map.MapGLSurfaceView map = (com.baidu.platform.comapi.map.MapGLSurfaceView) v;
                            map.surfaceChanged(map.getHolder(), android.graphics.PixelFormat.RGB_565, r - l, b - t);
                        }
                    }
                });
        accepted.clear();
        intent.setClassName(app, WelcomeScreen.class.getName());
        // Android's host: a mounted card with 2 GB free, and the app's task as the running one (base: the launcher's).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = intent.getComponent();
        shadowOf((android.app.ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        controller = Robolectric.buildActivity(WelcomeScreen.class, intent).setup();
        Activity current = controller.get();
        for (int step = 0; step < 50; step++) {
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (current instanceof WelcomeScreen && dialog instanceof AlertDialog && dialog.isShowing()) {
                accepted.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                continue;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && current instanceof GuideScreen) {
                current.findViewById(R.id.guide_button_ok).performClick();
                continue;
            }
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info == null) {
                    System.out.println("not started, no activity for " + next);
                    continue;
                }
                next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            // As Android does, the activity left behind is paused and stopped (and destroyed when it finished).
            controller.pause().stop();
            if (current.isFinishing()) {
                controller.destroy();
            }
            current = start(next);
        }
        settle();
        String[] position = System.getProperty("start.location", "").split(",");
        if (position.length == 2) {
            handPosition(Double.parseDouble(position[0].trim()), Double.parseDouble(position[1].trim()));
        }
        return current;
    }

    /** The host's GPS gives the device a fix (wgs84 degrees), and the app runs until it rests. */
    public static void handPosition(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /**
     * Ends the app's process after a test: the last activity is destroyed, and as Robolectric keeps
     * the app's static fields from test to test, the process-wide executor that the first resume
     * shuts down is made anew for the next test's application.
     */
    public static void endProcess() {
        try {
            if (controller != null && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        } finally {
            try {
                // the location SDK client and the last fix belong to the ended process too
                setStatic(com.baidu.mapframework.location.LocationManager2.class, "instance", null);
                setStatic(com.baidu.mapframework.location.LocationManager2.class, "currentLocation",
                        new com.baidu.mapframework.location.LocationManager2.LocationInfo());
                // and so does a guidance session
                setStatic(com.baidu.navi.NaviSession.class, "instance", null);
                // and the push settings, which read the ended process's preferences (push is turned off during guidance)
                setStatic(com.baidu.baidumaps.push.PushSettings.class, "instance", null);
                executorField().set(null, new java.util.concurrent.ScheduledThreadPoolExecutor(2));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // the page history and the map view of the ended process go with it
            TaskManagers.get().clearHistory();
            com.baidu.mapframework.common.mapview.MapViewManager.getInstance().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the step while the app's servers answer only https (plain http on port 80 is off), then http again. */
    public static <T> T httpsOnly(java.util.concurrent.Callable<T> step) throws Exception {
        java.lang.reflect.Field server = host.LocalServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) server.get(null)).stop(0);
        try {
            return step.call();
        } finally {
            server.set(null, null);
            try {
                host.LocalServer.start();
            } catch (java.net.BindException e) {
                // the https server still holds port 443; the plain one is back on 80
            }
        }
    }

    /**
     * Runs what the main thread has queued, and waits (10 s at most) until the app's background
     * executor has no task running, a few rounds over.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        for (int i = 0; i < 20 || (executor().getActiveCount() > 0
                && System.currentTimeMillis() < deadline); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static java.lang.reflect.Field executorField() throws ReflectiveOperationException {
        java.lang.reflect.Field field = TaskExecutor.class.getDeclaredField("executor");
        field.setAccessible(true);
        return field;
    }

    private static java.util.concurrent.ThreadPoolExecutor executor() {
        try {
            return (java.util.concurrent.ThreadPoolExecutor) executorField().get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page on top of the history. */
    public static String topPage() {
        HistoryRecord record = TaskManagers.get().peekRecord();
        return record == null ? null : record.pageName;
    }

    /** The texts of the shown text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
