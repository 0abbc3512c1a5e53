/*
 * Hosts the shared map surface view inside a full-size FrameLayout that is rebuilt for each view
 * lifecycle, and turns map-related bus events into calls on that view. onCreateView creates the
 * stateful handlers, registers for sticky events, takes the view and controller from
 * MapViewManager, reparents the view into the new container and posts a task that initializes the
 * map and starts the engine. onResume takes the view back if another parent owns it, and
 * onDestroyView undoes the registrations and detaches. The event handlers move or animate the
 * camera, switch traffic, apply a custom style file and forward controller results as
 * SuccessEvent.
 */
package com.baidu.baidumaps.common.mapview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.baidumaps.common.event.FileEvent;
import com.baidu.baidumaps.common.event.MapBoundEvent;
import com.baidu.baidumaps.common.event.MapStatusEvent;
import com.baidu.baidumaps.common.event.SuccessEvent;
import com.baidu.baidumaps.common.event.overlay.OverlayBase;
import com.baidu.baidumaps.common.event.overlay.OverlayFeature;
import com.baidu.baidumaps.common.event.overlay.OverlayMarker;
import com.baidu.mapframework.common.overlay.item.Clickable;
import com.baidu.mapframework.common.overlay.item.Selectable;
import com.baidu.mapframework.common.overlay.MapReadyEvent;
import com.baidu.mapframework.common.overlay.item.StubLayerItem;
import com.baidu.mapframework.common.overlay.item.StubMapItem;
import com.baidu.mapframework.common.overlay.item.TypeConstants;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.util.acd.StatefulList;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapControllerListener;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.engine.AppEngine;

import java.io.File;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

public class BaseMapFragment extends Fragment implements MapControllerListener {
    private static final String TAG = BaseMapFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Created in every onCreateView and set to null in onDestroyView, so handlers that may run
     * after teardown check it for null.
     */
    private ViewGroup container;
    private MapRenderDispatcher overlayHelper;
    /** The map view shared through MapViewManager. */
    private MapGLSurfaceView mapView;
    private MapController mapController;
    /**
     * Built once in the constructor, but create() runs in onCreateView and destroy() in
     * onDestroyView, so the handlers are active only while the view exists.
     */
    private StatefulList statefuls;
    private FragmentStateHelper statefulHelper = new FragmentStateHelper();
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Posted to the container so it runs later on the main thread, after onCreateView returns;
     * onDestroyView removes it if it has not run yet.
     */
    private Runnable startEngineTask = new Runnable() {
        @Override
        public void run() {
            MapGLSurfaceView mapView = MapViewManager.getInstance().getMapView();
            // Starting the engine socket process and posting the ready events happen only when
            // initMapView returns true; mapView.onResume runs in both cases.
            if (MapViewManager.getInstance().initMapView(mapView)) {
                String path = DeviceInfo.getInstance().getCachePath();
                AppEngine.StartSocketProc(path);
                // Posted sticky, so later getStickyEvent or registerSticky callers also see it;
                // MapRenderDispatcher reacts by calling EngineStartHandler.onEngineStart.
                EventBus.getDefault().postSticky(new StubLayerItem());
                EventBus.getDefault().post(new MapReadyEvent());
            }
            mapView.onResume();
        }
    };

    public BaseMapFragment() {
        statefuls = new StatefulList();
        statefuls.add(new FirstLocationHandler()).add(new LocationDiscountHandler()).add(new MapPageStateful()).add(new PromoteLoader());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayHelper = new MapRenderDispatcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.currentTimeMillis();
        statefuls.create();
        // registerSticky delivers any sticky event already posted, such as a pending
        // MapStatusEvent, as soon as the view is created.
        eventBus.registerSticky(this);
        statefulHelper.onStateCreate();
        this.container = new FrameLayout(getActivity());
        // -1 is MATCH_PARENT for both width and height.
        this.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        mapView = MapViewManager.getInstance().getMapView();
        mapController = mapView.getMapController();
        // Passes 0 here and 1 in onDestroyView, the same codes the TypeConstants handler uses for
        // attach and detach.
        MapViewManager.getInstance().updateMapParent(this.container, 0);
        overlayHelper.registerEvents();
        // Must come after mapView is assigned, because attachMapView hands mapView to the
        // dispatcher.
        attachMapView();
        return this.container;
    }

    private void attachMapView() {
        // The dispatcher keeps only the first non-null view it is given.
        overlayHelper.setMapView(mapView);
        container.post(startEngineTask);
    }

    @Override
    public void onPause() {
        // mapView is null between onDestroyView and the next onCreateView.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            ViewGroup parent = (ViewGroup) mapView.getParent();
            // The shared view may have been moved to another container while this page was paused,
            // so it is reparented only when its parent differs.
            if (parent == null || !parent.equals(container)) {
                MapViewManager.getInstance().updateMapParent(container, 0);
            }
            mapView.onResume();
        }
        super.onResume();
        PageTimerImpl.getInstance().onPageEnd("BaseMapPG",
                System.currentTimeMillis());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Teardown mirrors onCreateView: handlers, bus subscriptions, dispatcher and pending task are
     * released before the view is detached and the fields are cleared.
     */
    @Override
    public void onDestroyView() {
        statefuls.destroy();
        eventBus.unregister(this);
        overlayHelper.unregisterEvents();
        statefulHelper.onStateDestroy();
        container.removeCallbacks(startEngineTask);
        MapViewManager.getInstance().updateMapParent(container, 1);
        // Clears the controller's listener so onResult callbacks stop reaching this fragment.
        mapController.setListener((MapControllerListener) null);
        container = null;
        mapView = null;
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(TypeConstants event) {
        // 0 attaches the map view to the container, 1 detaches it
        switch (event.type) {
            case 0:
                if (container != null) {
                    container.addView(mapView, new ViewGroup.LayoutParams(-1, -1));
                }
                break;
            case 1:
                if (container != null) {
                    container.removeView(mapView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A positive duration animates, for example 500 gives a 500 ms animation, while 0 or less
     * applies the status at once; the sticky event is removed only when it carried a status, so it
     * is not replayed to the next registerSticky.
     */
    private void onEventMainThread(MapStatusEvent event) {
        MapStatus mapStatus = event.getMapStatus();
        long duration = event.getDuration();
        if (mapStatus != null) {
            if (duration > 0) {
                mapView.animateMapStatus(mapStatus, (int) duration);
            } else {
                mapView.setMapStatus(mapStatus);
            }
            eventBus.removeStickyEvent(MapStatusEvent.class);
        }
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(OverlayBase event) {
        // Selectable turns traffic on and drops the sticky OverlayMarker, Clickable turns it off
        // and drops OverlayFeature; an event implementing both takes the first branch, and one
        // implementing neither changes nothing.
        if (event instanceof Selectable) {
            mapView.setTrafficEnabled(true);
            MapViewConfig.getInstance().setTrafficEnabled(true);
            eventBus.removeStickyEvent(OverlayMarker.class);
            eventBus.post(new StubMapItem());
        } else if (event instanceof Clickable) {
            mapView.setTrafficEnabled(false);
            MapViewConfig.getInstance().setTrafficEnabled(false);
            eventBus.removeStickyEvent(OverlayFeature.class);
            eventBus.post(new StubMapItem());
        }
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(MapBoundEvent event) {
        MapBound mapBound = event.getMapBound();
        MapStatus mapStatus = mapView.getMapStatus();
        // Zoom comes from the bound and the center is the rounded midpoint: x from 100 to 201
        // gives 150.5 + 0.5, so 151; the status from getMapStatus is changed in place and animated
        // over 300 ms.
        mapStatus.level = mapView.calculateZoomLevel(mapBound);
        mapStatus.centerPtX = (int) ((mapBound.leftBottomPt.x + mapBound.rightTopPt.x) / 2.0 + 0.5);
        mapStatus.centerPtY = (int) ((mapBound.leftBottomPt.y + mapBound.rightTopPt.y) / 2.0 + 0.5);
        mapView.animateMapStatus(mapStatus, 300);
    }

    @Override
    public void onResult(boolean isSuccess) {
        // Controller results are forwarded on the bus as a SuccessEvent.
        eventBus.post(new SuccessEvent(isSuccess));
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(FileEvent event) {
        File data = event.getFile();
        if (data != null) {
            // Missing parent directories are created before the view is pointed at the style file.
            File dir = data.getParentFile();
            if ((dir != null) && !dir.exists()) {
                dir.mkdirs();
            }

            if (data != null) {
                mapView.setCustomStylePath(data.getAbsolutePath());
            }
        }
    }

    @SuppressWarnings("unused")
    private void onEvent(SubscriberExceptionEvent event) {
        // Exceptions thrown inside any subscriber reach this handler and have their stack traces
        // printed.
        event.throwable.printStackTrace();
    }
}
