/*
 * Passes each gesture from an Android GestureDetector to every registered listener and ORs their
 * results, so one consuming listener is enough for the event to count as consumed. Fling,
 * confirmed single tap and double tap go to the MapController only when no listener consumed them.
 * Long press goes to every listener first, then to the long-press listener if the controller
 * allows long press. Each dispatch loops over a snapshot of the list, so a listener may add or
 * remove listeners inside its own callback.
 */
package com.baidu.platform.comapi.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图手势分发：先交给注册的手势监听，没有监听消费时由控制器处理单击（底图拾取）、双击和长按。
 */
public class GestureController extends GestureDetector.SimpleOnGestureListener {
    /**
     * Target of the fallbacks for fling, single tap and double tap, and the source of the
     * long-press and map-click switches.
     */
    private final MapController mapController;
    private final List<GestureDetector.SimpleOnGestureListener> listeners =
            new ArrayList<GestureDetector.SimpleOnGestureListener>();
    /**
     * Also receives confirmed single taps that no listener consumed; see onSingleTapConfirmed.
     */
    private LongPressListener longPressListener;

    public GestureController(MapController mapController) {
        this.mapController = mapController;
    }

    public void addGestureListener(GestureDetector.SimpleOnGestureListener l) {
        // Null and already-registered listeners are skipped, so each listener is called at most
        // once per event.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeGestureListener(GestureDetector.SimpleOnGestureListener l) {
        listeners.remove(l);
    }

    public LongPressListener getLongPressListener() {
        return longPressListener;
    }

    public void setLongPressListener(LongPressListener l) {
        longPressListener = l;
    }

    /**
     * Callers iterate this copy rather than the live list, which avoids a
     * ConcurrentModificationException when a callback changes the registrations.
     */
    private List<GestureDetector.SimpleOnGestureListener> copy() {
        return new ArrayList<GestureDetector.SimpleOnGestureListener>(listeners);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean r = false;
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            // Uses |= instead of || so every listener still sees the event after an earlier one
            // has consumed it.
            r |= l.onDown(e);
        }
        return r;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean r = false;
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            r |= l.onSingleTapUp(e);
        }
        return r;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        boolean r = false;
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            r |= l.onScroll(e1, e2, dx, dy);
        }
        return r;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        boolean r = false;
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            r |= l.onFling(e1, e2, vx, vy);
        }
        // Short-circuit: the controller is asked only when no listener consumed the fling, and
        // handleFling returns false, so the result is just the listeners' OR.
        return r || mapController.handleFling(e1, e2, vx, vy);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            l.onLongPress(e);
        }
        // Listeners get the long press even when long press is disabled; only the long-press
        // listener depends on the switch.
        if (longPressListener != null && mapController.isLongPressEnabled()) {
            longPressListener.onMotionEvent(e);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean r = false;
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            r |= l.onSingleTapConfirmed(e);
        }
        // A consumed tap skips base-map picking completely, so MapConfig gets no click callbacks
        // for it.
        if (!r) {
            mapController.handleSingleTap(e);
        }
        // 单击只交给当前掌管地图的页面（其地图监听即长按监听，或长按监听不是地图监听）
        if (!r && longPressListener != null && mapController.isMapClickEnable()
                && (mapController.getMapConfig() == longPressListener || !(longPressListener instanceof MapConfig))) {
            longPressListener.onSingleTapUp(e);
        }
        return r;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean r = false;
        for (GestureDetector.SimpleOnGestureListener l : copy()) {
            r |= l.onDoubleTap(e);
        }
        if (!r) {
            mapController.handleDoubleTap(e);
        }
        // Returns true even when nothing consumed the double tap, because the controller has
        // already zoomed in or chosen not to.
        return true;
    }
}
