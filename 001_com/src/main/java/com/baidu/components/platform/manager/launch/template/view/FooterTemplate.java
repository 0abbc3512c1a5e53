/*
 * Footer template backed by a PlaceBottomBar. bind first fills in missing coordinates from the
 * POI's geo string, then wraps the data under "param" and hands the JSON text to the bar. The bar
 * is created lazily, so createView, which runs during base construction, and bind share one
 * instance.
 */
package com.baidu.components.platform.manager.launch.template.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.baidumaps.poi.widget.PlaceBottomBar;
import com.baidu.platform.comjni.tools.JNITools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FooterTemplate.
 */
public class FooterTemplate extends BaseTemplate {

    private PlaceBottomBar bottomBar;

    private void ensureBar() {
        if (bottomBar == null) {
            bottomBar = new PlaceBottomBar(appContext);
        }
    }

    /* (non-Javadoc)
     * @see com.baidu.components.platform.manager.launch.template.view.BaseTemplate#onViewCreated(android.view.View)
     */
    @Override
    protected void onViewCreated(View rootView) {
    }

    @Override
    public void bind(JSONObject data, String callBack) {

        ensureBar();
        // fillGeoLocation edits the given object in place and returns that same object.
        JSONObject newData = fillGeoLocation(data);

        try {
            JSONObject object = new JSONObject();
            // With null data, put removes the key, so the bar receives an empty object.
            object.put("param", newData);

            bottomBar.setDataJson(object.toString());
            bottomBar.updateFavorButton();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // 没有坐标时，从geo字符串中解析出坐标并写回数据
    private JSONObject fillGeoLocation(JSONObject data) {
        if (data != null) {
            String poix = data.optString("poi_loc_x", "0");
            String poiy = data.optString("poi_loc_y", "0");

            // Either coordinate being absent or "0" triggers conversion; for example, x "0" with y
            // "512" gets both values overwritten from poi_geo.
            if (poix.equals("0") || poiy.equals("0")) {
                String geoString = data.optString("poi_geo", "");
                if (!TextUtils.isEmpty(geoString)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("strkey", geoString);
                    JNITools.TransGeoStr2Pt(bundle);

                    // Bundle.getInt gives 0 when the native call set no value, so a failed
                    // conversion writes "0" back.
                    int poiXInt = bundle.getInt("ptx");
                    int poiYInt = bundle.getInt("pty");


                    try {
                        data.put("poi_loc_x", String.valueOf(poiXInt));
                        data.put("poi_loc_y", String.valueOf(poiYInt));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return data;
    }

    @Override
    public Position getPosition() {
        return Position.Footer;
    }

    /* (non-Javadoc)
     * @see com.baidu.components.platform.manager.launch.template.view.BaseTemplate#createView()
     */
    @Override
    protected View createView() {
        ensureBar();
        return bottomBar;
    }

}
