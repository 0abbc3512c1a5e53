/*
 * Map frame layout that inflates the mapframe view and wires up its controls. initLayout creates
 * each controller, starts an ActionBinding for most of them and collects the lifecycle-aware ones
 * in statefulActions in a fixed order. The map view listener is one of those entries:
 * setMapViewListener destroys and removes the current one, falls back to a GuardedOverlay when
 * given null, then adds and creates the new one. setNormalMode switches the shared follow mode and
 * refreshes the view helper.
 */
package com.baidu.baidumaps.common.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.BaseMapViewListener;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.LocationReporter;
import com.baidu.mapframework.common.mapview.SimpleMapLayout;
import com.baidu.mapframework.common.mapview.StateAwareSubscriber;
import com.baidu.mapframework.common.mapview.FollowLocationController;
import com.baidu.mapframework.common.mapview.control.ClearMapButtonBinder;
import com.baidu.mapframework.common.mapview.control.FavoritePoiController;
import com.baidu.mapframework.common.mapview.control.LocationFollowController;
import com.baidu.mapframework.common.mapview.control.MapLayerController;
import com.baidu.mapframework.common.mapview.control.MapStateController;
import com.baidu.mapframework.common.mapview.control.RoadConditionController;
import com.baidu.mapframework.common.mapview.control.ScaleAction;
import com.baidu.mapframework.common.mapview.control.StreetController;
import com.baidu.mapframework.common.mapview.control.ZoomController;
import com.baidu.mapframework.util.acd.ActionBinding;
import com.baidu.mapframework.util.acd.StatefulList;

public class DefaultMapLayout extends SimpleMapLayout {

    public DefaultMapLayout(Context context) {
        super(context, null);
    }

    public DefaultMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DefaultMapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNormalMode() {
        MapViewConfig.getInstance().setFollowMode(MapViewConfig.FollowMode.NORMAL);
        // The refresh makes the map view helper pick up the follow mode just written to
        // MapViewConfig.
        mapViewHelper.refresh();
    }

    @Override
    public void setMapViewListener(BaseMapViewListener mapViewListener) {
        // The old listener is destroyed and taken out of statefulActions first, so the list never
        // holds two listeners.
        if (this.mapViewListener != null) {
            this.mapViewListener.onStateDestroy();
            statefulActions.remove(this.mapViewListener);
        }
        if (mapViewListener == null) {
            mapViewListener = new GuardedOverlay(context);
        }
        this.mapViewListener = mapViewListener;
        statefulActions.add(this.mapViewListener);
        // onStateCreate is called here directly, because a listener swapped in later does not get
        // the list-wide create call.
        this.mapViewListener.onStateCreate();
    }

    @Override
    protected void initLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mapframe, this);

        // statefulActions must exist before setMapViewListener runs, since that method removes
        // from and adds to it.
        statefulActions = new StatefulList();
        // The default listener is a GuardedOverlay, the same fallback setMapViewListener uses for
        // null.
        mapViewListener = new GuardedOverlay(this.context);
        ZoomController zAction = new ZoomController(this);
        new ActionBinding(zAction, this).startBinding();
        mapViewHelper = new MapViewHelper(this);
        new ActionBinding(mapViewHelper, this).startBinding();
        RoadConditionController rAction = new RoadConditionController(this);
        new ActionBinding(rAction, this).startBinding();
        gestureAction = new MapLayerController(this);
        new ActionBinding(gestureAction, this).startBinding();
        locationAction = new StreetController(this);
        new ActionBinding(locationAction, this).startBinding();
        layerAction = new ClearMapButtonBinder(this);
        new ActionBinding(layerAction, this).startBinding();
        LocationButton locationButton = new LocationButton(this);
        new ActionBinding(locationButton, this).startBinding();
        // layerAction is bound but not listed here, while ScaleAction through
        // FollowLocationController are listed but not bound.
        statefulActions.add(mapViewHelper)
        .add(mapViewListener)
        .add(gestureAction)
        .add(zAction)
        .add(locationAction)
        .add(rAction)
        .add(new ScaleAction())
        .add(new FavoritePoiController())
        .add(new MapStateController())
        .add(new LocationReporter())
        .add(new StateAwareSubscriber())
        .add(new LocationFollowController())
        .add(new FollowLocationController())
        .add(locationButton);
    }
}
