/*
 * Map frame view that inflates the map layout and wires its controllers to the views with
 * ActionBinding. It drives a StatefulList of controllers through create and destroy as the view
 * attaches and detaches. A BaseMapViewListener can be swapped in at any time and is created
 * immediately, whether or not the view is attached. Touch events are forwarded to the EventBus,
 * and the visibility of MapLayerController's layer window decides whether the layout consumes
 * them.
 */
package com.baidu.mapframework.common.mapview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.mapview.MapViewHelper;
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

import de.greenrobot.event.EventBus;

public class SimpleMapLayout extends RelativeLayout {

    protected BaseMapViewListener mapViewListener;
    
    protected MapLayerController gestureAction;
    protected StreetController locationAction;
    protected ClearMapButtonBinder layerAction;

    protected StatefulList statefulActions;
    protected MapViewHelper mapViewHelper;

    protected Context context;

    protected boolean created = false;

    public SimpleMapLayout(Context context) {
        this(context, null);
    }

    public SimpleMapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleMapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    protected void initLayout(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.mapframe, this);

        statefulActions = new StatefulList();

        ZoomController zoomAction = new ZoomController(this);
        // Each ActionBinding binds a controller to views in this layout, so the inflate call must
        // come first.
        new ActionBinding(zoomAction, this).startBinding();

        RoadConditionController roadConditionAction = new RoadConditionController(this);
        new ActionBinding(roadConditionAction, this).startBinding();

        gestureAction = new MapLayerController(this);
        new ActionBinding(gestureAction, this).startBinding();

        locationAction = new StreetController(this);
        new ActionBinding(locationAction, this).startBinding();

        layerAction = new ClearMapButtonBinder(this);
        new ActionBinding(layerAction, this).startBinding();

        // Four of the five bound controllers are registered here, all but layerAction, together
        // with seven objects created inline. These eleven are what create and destroy run over.
        statefulActions.add(gestureAction)
            .add(zoomAction)
            .add(locationAction)
            .add(roadConditionAction)
            .add(new ScaleAction())
            .add(new FavoritePoiController())
            .add(new MapStateController())
            .add(new LocationReporter())
            .add(new StateAwareSubscriber())
            .add(new LocationFollowController())
            .add(new FollowLocationController());
    }

    public BaseMapViewListener getMapViewListener() {
        return mapViewListener;
    }

    public void setMapViewListener(BaseMapViewListener mapViewListener) {
        // The previous listener is destroyed and unregistered before the new one is stored, so
        // only one listener is in the list. Passing the same instance again destroys it and adds
        // it back, but its own created guard stops onStateCreate from running again.
        if (this.mapViewListener != null) {
            this.mapViewListener.onStateDestroy();
            statefulActions.remove(this.mapViewListener);
        }

        this.mapViewListener = mapViewListener;

        statefulActions.add(this.mapViewListener);
        this.mapViewListener.onStateCreate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is posted first, so subscribers see touches even when the layer window
        // consumes them.
        EventBus.getDefault().post(event);
        return isGestureActive() ? true : super.onTouchEvent(event);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The created flag stops a second attach from creating the list again while it is still
        // created.
        if (!created) {
            statefulActions.create();
            created = true;
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (created) {
            // Street mode is turned off before the controllers are destroyed.
            if (locationAction != null && locationAction.isStreetActive()) {
                locationAction.disableStreet();
            }
            created = false;
            statefulActions.destroy();
        }
    }

    public void stopGesture() {
        gestureAction.hideLayerWindow();
    }

    public boolean isGestureActive() {
        return gestureAction.isLayerWindowVisible();
    }

    public boolean isListenerActive() {
        // False when no listener is set.
        return mapViewListener != null && mapViewListener.isActive();
    }

    public void locateMe() {
        if (locationAction != null) {
            locationAction.enableStreet();
        }
    }

    public void setLayerVisible(boolean visible) {
        layerAction.setVisible(visible);
    }

    public void attachActivity(Activity activity) {
        if(locationAction != null) {
            locationAction.setActivity(activity);
        }
    }
}
