/*
 * Turns a share id into a POI detail page in two steps. parseShareId queues a reverse-geocoding
 * request by short URL, and onResult reads the type-14 result from the shared result store. A
 * result with a point opens the POI detail in map mode; otherwise a parse error is shown.
 */
package com.baidu.baidumaps.b.parser;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PoiDetailAction;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.ShareQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.PoiItem;

public class PoiShareParser extends BaseParser {

    public PoiShareParser(MapEntryController controller) {
        super(controller);
    }

    /**
     * To parse the share id to get its xy coordinates.
     * @param id the share id
     */
    public void parseShareId(String id) {
        if (TextUtils.isEmpty(id)) {
            controller.showParseError();
            return;
        }
        SearchRequestManager.getInstance().runPoiRgcByShortUrl(
                new ShareQueryTask(id));
    }

    @Override
    public void onResult(int type) {
        super.onResult(type);
        // Other result types are ignored.
        if (type == 14) {
            PoiItem item = (PoiItem) SearchResultFacade.getInstance().getResult(14, 1);
            handleResult(item);
        }
    }

    private void handleResult(PoiItem item) {
        // Both the item and its point must be present. The name is passed on as it is, even if
        // null.
        if (item == null || item.point == null) {
            controller.showParseError();
        } else {
            PoiDetailAction redirector = new PoiDetailAction(controller, LaunchModeHelper.LaunchMode.MAP_MODE);
            redirector.showPoiDetail(item.point.x, item.point.y, item.name);
        }
    }
}
