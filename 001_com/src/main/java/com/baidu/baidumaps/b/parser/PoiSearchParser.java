/*
 * Opens the POI search page for a keyword. Optional bounds, center, radius, city name and extra
 * parameters are set through the setters and packed with the keyword into the page's argument
 * bundle. The setters must be called before parseKeyword, because the bundle is built during that
 * call. The launch mode given to the constructor is kept and applied to the page action.
 */
package com.baidu.baidumaps.b.parser;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.poi.page.PoiSearchPage;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

import java.util.HashMap;

public class PoiSearchParser extends BaseParser {

    private LaunchModeHelper.LaunchMode mode;

    /**
     * bound takes precedence over centerPoint. When both are null, no center is written.
     */
    private MapBound bound;
    private Point centerPoint;
    private int radius;
    private String cityName;
    private HashMap<String, Object> extraParams;

    public PoiSearchParser(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
        super(controller);
        this.mode = mode;
    }


    public void parseKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            controller.showParseError();
            return;
        }

        String searchKeyword = truncateKeyword(keyword);
        PageAction mPageRedirector = new PageAction(controller, mode);
        mPageRedirector.openPage(PoiSearchPage.class, buildSearchBundle(searchKeyword));
    }

    private Bundle buildSearchBundle(String keyword) {
        Bundle bundle = new Bundle();
        // from_openapi is set to true for every search this parser opens.
        bundle.putBoolean("from_openapi", true);
        bundle.putString("SearchKey", keyword);

        if (bound != null) {
            bundle.putBoolean("is_from_nearby", true);
            bundle.putInt("LeftBottomPtX", bound.leftBottomPt.x);
            bundle.putInt("LeftBottomPtY", bound.leftBottomPt.y);
            bundle.putInt("RightTopPtX", bound.rightTopPt.x);
            bundle.putInt("RightTopPtY", bound.rightTopPt.y);
            // The center is the integer midpoint of the two corners. For example, corners (100,
            // 200) and (300, 401) give (200, 300), because 601 / 2 drops the half.
            Point point = new Point(
                    (bound.leftBottomPt.x + bound.rightTopPt.x) / 2,
                    (bound.leftBottomPt.y + bound.rightTopPt.y) / 2
            );
            bundle.putInt("CenterPtX", point.x);
            bundle.putInt("CenterPtY", point.y);
        } else if (centerPoint != null) {
            bundle.putInt("CenterPtX", centerPoint.x);
            bundle.putInt("CenterPtY", centerPoint.y);
        }

        // A radius of zero or below, including the unset default of 0, becomes 5000.
        if (radius > 0) {
            bundle.putInt("SearchRadius", radius);
        } else {
            bundle.putInt("SearchRadius", 5000);
        }

        if (!TextUtils.isEmpty(cityName)) {
            bundle.putString("CityName", cityName);
        }

        if (extraParams != null) {
            bundle.putSerializable("ExtParams", extraParams);
        }

        return bundle;
    }

    public void setBound(MapBound aMapBound) {
        bound = aMapBound;
    }

    public void setCenter(Point aCenterPoint) {
        centerPoint = aCenterPoint;
    }

    public void setRadius(int aRadius) {
        radius = aRadius;
    }

    public void setCityName(String aCityName) {
        cityName = aCityName;
    }

    public void setExtraParams(HashMap<String, Object> aExtraParams) {
        extraParams = aExtraParams;
    }

    private String truncateKeyword(String keyword) {
        final int SEARCH_MAX_LETTER_COUNT = 20;
        // Only keywords longer than 20 chars are cut. For example, a 25-char keyword keeps its
        // first 20, while keywords of 20 or fewer pass through unchanged.
        if (keyword != null && keyword.length() > 0 && keyword.length() > SEARCH_MAX_LETTER_COUNT) {
            return keyword.substring(0, SEARCH_MAX_LETTER_COUNT);
        } else {
            return keyword;
        }
    }
}
