/*
 * Chain link for "geo" scheme intents. It records a third-entry statistic, then passes the whole
 * URI string to the geo parser.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.GeoParser;
import com.baidu.mapframework.util.chain.ChainHandler;
import com.baidu.platform.comapi.statistics.StatisticsManager;

public class GeoHandler extends BaseHandler implements ChainHandler<Intent> {

    private static final String GEO_SCHEME = "geo";

    public GeoHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Uri data = intent.getData();
        // Null data, an empty scheme or any other scheme returns false. The comparison is
        // case-sensitive, so "GEO" would not match.
        if (data == null || TextUtils.isEmpty(data.getScheme()) || !data.getScheme().equals(GEO_SCHEME)) {
            return false;
        }
        StatisticsManager.getInstance().sendStatAction("third_entry_geo");
        GeoParser parser = new GeoParser(controller);
        parser.parseGeo(data.toString());
        return true;
    }
}
