/*
 * Base for POI templates. bind takes the current task as the context and turns the JSON data into
 * a PoiInfo that subclasses read from their listeners. parsePoiInfo copies the poi_ fields and
 * fills in several fixed type values.
 */
package com.baidu.components.platform.manager.launch.template.view;

import android.content.Context;

import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.mapframework.util.JsonUtils;

import org.json.JSONObject;

public abstract class PoiTemplate extends BaseTemplate implements ComponentConstants {

    protected PoiInfo poiInfo;
    protected Context context;

    public void bind(JSONObject data, String callBack) {

        // Refreshed on each bind, so subclasses use the task that was current at the latest bind.
        context = ComponentManager.getInstance().getCurrentTask();

        poiInfo = parsePoiInfo(data);
    }

    protected PoiInfo parsePoiInfo(JSONObject data) {
        PoiInfo poiInfo = new PoiInfo();

        // With null data the result keeps default field values, so haveFav, index and hasPano are
        // 0.
        if (data != null) {

            poiInfo.placeName = JsonUtils.getString(data, "poi_place_name");
            poiInfo.placeRate = JsonUtils.getString(data, "poi_rating");
            poiInfo.placePrice = JsonUtils.getString(data, "poi_price");
            poiInfo.imageUrl = JsonUtils.getString(data, "poi_image_url");
            poiInfo.commentNum = JsonUtils.getInt(data, "poi_comment_count");
            // poiType, coordType and extType are fixed values, not read from data.
            poiInfo.poiType = 6;
            // content and address both come from poi_address.
            poiInfo.content = JsonUtils.getString(data, "poi_address");

            poiInfo.coordType = 1;
            poiInfo.extType = 0;

            poiInfo.poiUid = JsonUtils.getString(data, "poi_id");

            String poiGeo = JsonUtils.getString(data, "poi_geo");

            // The coordinates come from the message handler's cache, keyed by the geo string, not
            // from fields in data.
            poiInfo.geoPoint = PlatformMessageHandler.getInstance().getCachedResult(poiGeo);
            poiInfo.poiName = JsonUtils.getString(data, "poi_name");
            poiInfo.tel = JsonUtils.getString(data, "poi_tel");
            poiInfo.cityId = JsonUtils.getInt(data, "poi_city_id");
            // haveFav and hasPano default to 0 when their key is absent.
            poiInfo.haveFav = JsonUtils.getInt(data, "poi_have_fav", 0);
            poiInfo.index = JsonUtils.getInt(data, "poi_index");
            poiInfo.address = JsonUtils.getString(data, "poi_address");
            poiInfo.hasPano = JsonUtils.getInt(data, "poi_pano", 0);

        }

        return poiInfo;
    }

    /**
     * The Class PoiInfo.
     */
    protected class PoiInfo extends FavPoiInfo {

        public int haveFav;

        public int coordType;

        public int extType;

        public int index;

        public String address;
        public int hasPano;
    }

}
