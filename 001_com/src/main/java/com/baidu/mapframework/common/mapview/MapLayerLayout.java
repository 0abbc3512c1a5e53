/*
 * Panel of switches for the map's layers: indoor and favourite toggles, plus three buttons for
 * satellite, 2D and 3D. The toggles write their state to AppPrefs and post an EventBus event. The
 * layer buttons update MapViewConfig, the map view's satellite flag and its tilt.
 * onAttachedToWindow restores every button from stored settings, and only then attaches the change
 * listener to the layer buttons, so the restore does not log or animate. ActionBinding routes taps
 * on the two text labels to onClick, which toggles the matching check box.
 */
package com.baidu.mapframework.common.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.overlay.item.ClickableGenericItem;
import com.baidu.mapframework.common.overlay.item.ClickableLayerItem;
import com.baidu.mapframework.common.overlay.item.MultiLayerItem;
import com.baidu.mapframework.common.overlay.item.SelectableGenericItem;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.ActionBinding;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;

import de.greenrobot.event.EventBus;

public class MapLayerLayout extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, Binder {

    private MapGLSurfaceView mapView;

    private CompoundButton indoorCheck;
    private CompoundButton favCheck;

    private CompoundButton satelliteCheck;
    private CompoundButton layer2dCheck;
    private CompoundButton layer3dCheck;

    public MapLayerLayout(Context context) {
        this(context, null);
    }

    public MapLayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapLayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflation must come first, because the findViewById calls below look up ids from that
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.map_layer, this);

        mapView = MapViewManager.getInstance().getMapView();
        indoorCheck = (CompoundButton) findViewById(R.id.check_indoor);
        favCheck = (CompoundButton) findViewById(R.id.check_fav);

        satelliteCheck = (CompoundButton) findViewById(R.id.layer_satellite);
        layer2dCheck = (CompoundButton) findViewById(R.id.layer_2d);
        layer3dCheck = (CompoundButton) findViewById(R.id.layer_3d);

        // Binds the @Binding-annotated onClick below to the two text views.
        new ActionBinding(this, this).startBinding();
    }

    @Binding({ @Id(R.id.text_indoor),@Id(R.id.text_fav)})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_indoor:
                ActionLogger.getInstance().send("BaseMapPG.inDoorButton");
                indoorCheck.toggle();
                break;

            case R.id.text_fav:
                ActionLogger.getInstance().send("BaseMapPG.showFavoriteButton");
                favCheck.toggle();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs global = AppPrefs.getInstance();
        switch (buttonView.getId()) {
            case R.id.check_indoor:
                global.setIndoorLayerSwitch(isChecked);
                EventBus.getDefault().post(
                        isChecked ? new SelectableGenericItem() : new ClickableGenericItem());
                break;

            case R.id.check_fav:
                AppPrefs.getInstance().setFavouriteLayerSwitch(isChecked);
                EventBus.getDefault().post(isChecked ? new MultiLayerItem() : new ClickableLayerItem());
                break;

            default:
                if ( ! isChecked) {
                    break;
                }

                MapStatus ms = mapView.getMapStatus();
                switch (buttonView.getId()) {
                    case R.id.layer_satellite:
                        ActionLogger.getInstance().send("BaseMapPG.satelliteLayButton");
                        MapViewConfig.getInstance().setMapLayerType(MapViewConfig.MapLayerType.SATELLITE);
                        mapView.setSatelliteEnabled(true);
                        break;

                    case R.id.layer_2d:
                        ActionLogger.getInstance().send("BaseMapPG.2dLayButton");
                        MapViewConfig.getInstance().setMapLayerType(MapViewConfig.MapLayerType._2D);
                        mapView.setSatelliteEnabled(false);
                        ms.overlooking = 0;
                        mapView.animateMapStatus(ms, 300);
                        break;

                    case R.id.layer_3d:
                        ActionLogger.getInstance().send("BaseMapPG.3dLayButton");
                        MapViewConfig.getInstance().setMapLayerType(MapViewConfig.MapLayerType._3D);
                        mapView.setSatelliteEnabled(false);
                        ms.overlooking = -45;
                        mapView.animateMapStatus(ms, 300);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs before the layer listeners are attached below, so restoring the saved type does not
        // log an action or animate.
        switch (MapViewConfig.getInstance().getMapLayerType()) {
            case SATELLITE:
                satelliteCheck.setChecked(true);
                break;

            case _2D:
                layer2dCheck.setChecked(true);
                break;

            case _3D:
                layer3dCheck.setChecked(true);
                break;

            default:
                break;
        }

        AppPrefs global = AppPrefs.getInstance();
        // These two listeners are attached before setChecked. A stored value that differs from the
        // box's state runs onCheckedChanged, which writes the same value back and posts the
        // matching event. An unchanged value fires nothing.
        favCheck.setOnCheckedChangeListener(this);
        indoorCheck.setOnCheckedChangeListener(this);

        favCheck.setChecked(global.isFavouriteLayerSwitch());
        indoorCheck.setChecked(global.isIndoorLayerSwitch());

        satelliteCheck.setOnCheckedChangeListener(this);
        layer2dCheck.setOnCheckedChangeListener(this);
        layer3dCheck.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only the layer buttons lose their listener here; the indoor and favourite listeners stay
        // attached.
        satelliteCheck.setOnCheckedChangeListener(null);
        layer2dCheck.setOnCheckedChangeListener(null);
        layer3dCheck.setOnCheckedChangeListener(null);
    }

    @Override
    public void onBinded() {
        
    }
}
