/*
 * Turns a geo URI string into a map action. The shared GeoUriParser is given the normalized URI,
 * and then one of three things happens: a POI detail opens at the converted point, a keyword
 * search runs on the label, or a parse error is shown. GeoUriParser is driven through static
 * calls, so setUri must come before parse, and the getters read whatever state parse left behind.
 */
package com.baidu.baidumaps.b.parser;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.urihandler.openapi.GeoUriParser;
import com.baidu.baidumaps.launcher.action.PoiDetailAction;
import com.baidu.platform.comapi.coord.NativeCoordConverter;
import com.baidu.platform.comapi.geo.Point;

public class GeoParser extends BaseParser {

    public GeoParser(MapEntryController controller) {
        super(controller);
    }

    public void parseGeo(String geo) {
        GeoUriParser.setUri(LaunchModeHelper.normalizeUri(geo));
        GeoUriParser.parse();
        if (!GeoUriParser.isGeoUri()) {
            controller.showParseError();
            return;
        }
        float y = (float) GeoUriParser.getLatitude();
        float x = (float) GeoUriParser.getLongitude();
        // Both coordinates must exceed 0.000001, so zero or negative values fall through to the
        // label branch. For example, latitude 39.9 with longitude 116.4 goes on to conversion,
        // while latitude -33.9 does not.
        if (y > 0.000001 && x > 0.000001) {
            //Only wgs84 coordinates are converted here.
            Point pt = NativeCoordConverter.getInstance().convert(x, y, "wgs84");
            int poiX = pt.x;
            int poiY = pt.y;
            String name = GeoUriParser.getLabel();
            int zoom = GeoUriParser.getZoom();
            GeoUriParser.setMapZoom(zoom);

            PoiDetailAction redirector = new PoiDetailAction(controller, LaunchModeHelper.LaunchMode.CLEAN_MODE);
            redirector.showPoiDetail(poiX, poiY, name);
        } else if (!TextUtils.isEmpty(GeoUriParser.getLabel())) {
            //If there is no geo info but keyword,just search the keyword and show its result.
            PoiSearchParser poiSearchParser = new PoiSearchParser(controller, LaunchModeHelper.LaunchMode.CLEAN_MODE);
            poiSearchParser.parseKeyword(GeoUriParser.getLabel());
        } else {
            controller.showParseError();
        }
    }
}
