/*
 * Draws a POI message on the shared MapLayerController. It clears the layer, sets the highlight
 * and detail modes from the PoiInfo, hands over the map item, then makes the layer visible and
 * refreshes it. The message must be a PoiInfo or the cast throws, and nothing changes when the map
 * item or category is null.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.baidumaps.common.event.PoiInfo;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapLayerController;

class PoiMessageHandler implements MapMessageHandler {

    @Override
    public void handle(MapGLSurfaceView mapView, MessageBase data) {
        PoiInfo poiData = (PoiInfo) data;

        if (poiData.mapItem != null && poiData.category != null) {
            MapLayerController.getInstance().clear();
            ((MapLayerController)MapLayerController.getInstance()).setHighlightMode(poiData.highlighted ? 1 : 0);
            // Detail mode 1 needs category id 21 together with hasDetail and a detailItem; every
            // other case uses mode 0.
            if (poiData.category.categoryId == 21) {
                if (poiData.hasDetail && poiData.detailItem != null) {
                    ((MapLayerController)MapLayerController.getInstance()).setDetailMode(1);
                    ((MapLayerController)MapLayerController.getInstance()).setDetailItem(poiData.detailItem);
                } else {
                    ((MapLayerController)MapLayerController.getInstance()).setDetailMode(0);
                }
            } else {
                ((MapLayerController)MapLayerController.getInstance()).setDetailMode(0);
            }
            MapLayerController.getInstance().setData(poiData.mapItem);
            MapLayerController.getInstance().setVisible(true);
            MapLayerController.getInstance().refresh();
        }
    }
}
