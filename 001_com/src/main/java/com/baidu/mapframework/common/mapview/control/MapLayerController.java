/*
 * Shows and hides a layer-picker panel over the map and applies the stored map layer mode. A click
 * on the layers button toggles the panel. Showing it dims the shared layer container; on first use
 * it also adds a header row holding a close button above a MapLayerWindowFragment, and later it
 * only re-shows that fragment. Hiding it clears the dimming and hides the fragment. Event-bus
 * handlers hide the panel on touch events, show or hide the layers button on VisibilityFlag, and
 * apply the configured satellite, 3D or 2D mode once on the first StubLayerItem. onStateCreate
 * registers for these events, and onStateDestroy unregisters and hides the panel.
 */
package com.baidu.mapframework.common.mapview.control;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.ClickableGenericItem;
import com.baidu.mapframework.common.overlay.item.ClickableLayerItem;
import com.baidu.mapframework.common.overlay.item.MultiLayerItem;
import com.baidu.mapframework.common.overlay.item.SelectableGenericItem;
import com.baidu.mapframework.common.overlay.item.StubLayerItem;
import com.baidu.mapframework.common.overlay.item.VisibilityFlag;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.widget.MapLayerWindowFragment;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;

import de.greenrobot.event.EventBus;

/**
 * 地图图层控制器
 * 
 * 管理地图图层管理按钮的弹出/关闭，以及地图图层的切换。
 * 
 */
public class MapLayerController implements Binder, Stateful {
    /** 事件总线 */
    private EventBus eventBus = EventBus.getDefault();

    /** 地图图层管理按钮 */
    private ImageButton layersButton;

    /** 与Activity的关联 */
    private FragmentActivity activity;

    /* 缓存 */
    private LinearLayout layerContainer;
    private MapGLSurfaceView mapView;
    private MapLayerWindowFragment layerFragment;
    private View closeButtonView;
    /**
     * True once the header row and fragment have been added to the container; later shows reuse
     * them through FragmentTransaction.show instead of adding them again.
     */
    private boolean layerAdded = false;
    
    /**
     * Static, so it is shared by every instance: the map mode is applied only for the first
     * StubLayerItem handled after the class is loaded, not once per controller.
     */
    private static boolean mapStatusSynced;

    public MapLayerController(final View parent) {
        // The root view's context is cast to FragmentActivity, so the parent must sit in a
        // FragmentActivity window or the constructor throws ClassCastException.
        activity = (FragmentActivity) parent.getRootView().getContext();
        layerContainer = (LinearLayout) activity.findViewById(R.id.map_layer_container);

        layersButton = (ImageButton) parent.findViewById(R.id.map_layers);

        mapView = MapViewManager.getInstance().getMapView();

        layerFragment = new MapLayerWindowFragment();

        // The close button is inflated once with no parent and then reused; showLayerWindow
        // attaches it to the header row the first time the panel opens.
        closeButtonView = LayoutInflater.from(activity).inflate(R.layout.maplayer_close_btn, null);
        ImageView btn = (ImageView) closeButtonView.findViewById(R.id.map_layers_close);
        btn.setOnClickListener(closeClickListener);

    }

    @Binding(@Id(R.id.map_layers))
    private void onMapLayersClick(View view) {
        ActionLogger.getInstance().send("BaseMapPG.layerManButton");
        // The fragment's own visibility decides the toggle, so a fragment that was added and then
        // hidden leads to showLayerWindow.
        if (null != layerFragment && layerFragment.isVisible()) {
            hideLayerWindow();
        } else {
            showLayerWindow();
        }
    }

    /**
     * Returns the distance from the top of the visible window frame to the bottom of the layers
     * button. For example, a button top at y 300 in the window, a frame top of 50 and a button
     * height of 80 give 300 - 50 + 80 = 330. This value becomes the header row's height, so the
     * fragment appears just below the button.
     */
    private int computeLayerTop() {
        // 计算图层浮窗的top
        int top = 0;
        int statusHeight = 0;

        Rect rect = new Rect();
        Window win = activity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        statusHeight = rect.top;

        final int[] location = new int[2];
        layersButton.getLocationInWindow(location);

        top = location[1] - statusHeight + layersButton.getHeight();
        return top;
    }

    private void onEventMainThread(final StubLayerItem item) {
    	if (!mapStatusSynced) {
    		mapStatusSynced = true;
        	applyMapMode();
    	}
    }

    /**
     * A hidden button uses GONE, so it also gives up its layout space; any visible flag restores
     * it.
     */
    private void onEventMainThread(final VisibilityFlag flag) {
        if (!flag.isVisible()) {
            layersButton.setVisibility(View.GONE);

        } else {
            layersButton.setVisibility(View.VISIBLE);

        }
    }
    
    /**
     * Every mode except satellite turns satellite off before the tilt is animated. The 3D case
     * sets overlooking on the current status to -45 and the 2D case sets it to 0, each animated
     * over 300 ms, while satellite mode keeps the current tilt. Afterwards two events tell
     * overlays, based on AppPrefs, whether layers are multi-layer or clickable and whether generic
     * items are selectable or clickable.
     */
    private void applyMapMode() {
    	
        MapStatus mapStatus = mapView.getMapStatus();
       
        switch (MapViewConfig.getInstance().getMapLayerType()) {
            case SATELLITE:
                mapView.setSatelliteEnabled(true);
                break;

            case _3D:
            	mapView.setSatelliteEnabled(false);
                mapStatus.overlooking = -45;
                mapView.animateMapStatus(mapStatus, 300);
                break;

            case _2D:
                mapView.setSatelliteEnabled(false);
                mapStatus.overlooking = 0;
                mapView.animateMapStatus(mapStatus, 300);
                break;

            default:
                break;
        }
        
        final AppPrefs globalConfig = AppPrefs.getInstance();
        EventBus.getDefault().post(globalConfig.isMultiLayerEnabled() ? new MultiLayerItem()
                : new ClickableLayerItem());
        EventBus.getDefault().post(globalConfig.isGenericSelectable() ? new SelectableGenericItem()
                : new ClickableGenericItem());
    }

    public boolean isLayerWindowVisible() {
        return (null != layerFragment && layerFragment.isVisible());
    }

    private void showLayerWindow() {
        closeButtonView.setVisibility(View.VISIBLE);
        layerContainer.setClickable(true);
        // 设置半透明黑色背景
        layerContainer.setBackgroundColor(0xff000000);
        // An alpha of 100 out of 255 on the black background gives the translucent dimming behind
        // the panel.
        layerContainer.getBackground().setAlpha(100);

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.layer_pop_in, R.anim.layer_pop_out);

        // The header row and fragment are added only on the first show; removeAllViews clears
        // whatever the container held before the header row goes in.
        if (!layerAdded) {
            LinearLayout v = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, computeLayerTop());
            v.setLayoutParams(params);
            v.addView(closeButtonView);

            layerContainer.removeAllViews();
            layerContainer.addView(v);
            // Tapping the dimmed container outside the panel closes it through the same listener
            // as the close button.
            layerContainer.setOnClickListener(closeClickListener);

            ft.add(R.id.map_layer_container, layerFragment);
            layerAdded = true;
        } else {
            ft.show(layerFragment);
        }

        // Plain commit, unlike commitAllowingStateLoss in hideLayerWindow, throws if the activity
        // has already saved its state.
        ft.commit();
    }

    /**
     * Resets the container to transparent and non-clickable even when the fragment is already
     * hidden, so touches reach the map again; the fragment transaction runs only while the
     * fragment is visible.
     */
    public void hideLayerWindow() {
        layerContainer.setClickable(false);
        layerContainer.setBackgroundColor(Color.TRANSPARENT);
        closeButtonView.setVisibility(View.GONE);

        if (null != layerFragment && layerFragment.isVisible()) {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.layer_pop_in, R.anim.layer_pop_out);
            ft.hide(layerFragment);
            // commitAllowingStateLoss lets this run from onStateDestroy or from touch events even
            // after the activity state has been saved.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * @see Binder#onBinded()
     */
    @Override
    public void onBinded() {

    }

    /**
     * @see Stateful#onStateCreate()
     */
    @Override
    public void onStateCreate() {
        // 注册事件总线
        eventBus.registerSticky(this);
    }

    /**
     * @see Stateful#onStateDestroy()
     */
    @Override
    public void onStateDestroy() {
        // 注销事件总线
        eventBus.unregister(this);

        // 隐藏图层
        hideLayerWindow();

    }

    /**
     * Shared by the close button and the dimmed container background, so both dismiss the panel
     * the same way.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideLayerWindow();
        }
    };

    /**
     * 收到触摸事件时隐藏图层
     * 
     * @param event
     */
    private void onEventMainThread(final MotionEvent event) {

        // Any MotionEvent delivered through the bus closes the panel, whatever its action or
        // position.
        hideLayerWindow();
    }

}
