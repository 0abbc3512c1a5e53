/*
 * Static helpers that open other pages from a POI page. Each one packs the current position and a
 * city id into a Bundle before handing off to the task manager. The web shell and subway launches
 * wrap the Bundle in an Intent under the search-bundle extra and start it with startIntent. The
 * two recommendation launches pass the Bundle straight to startPage with a page class name.
 * Positions come from the location manager with a null coordinate type and are truncated to int.
 */
package com.baidu.baidumaps.poi.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.baidumaps.subway.SubwayTask;
import com.baidu.baidumaps.tour.FeatureRecommendPage;
import com.baidu.baidumaps.tour.RecommendDetailPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.PageTimerImpl;

/**
 *Poi页面向其他页面跳转的工具类
 */
public class PoiPageLauncher {

    /**
     * Opens the web shell action for url. LocX and LocY carry the current longitude and latitude
     * truncated to int, so 116.9 becomes 116, and CityId comes from the last located city in
     * prefs.
     */
    public static void launchWebShell(String url, String webPageType, Context mContext) {
        Bundle bundle =new Bundle();
        bundle.putString("placedeepurl", url);
        bundle.putInt(
                "LocX",
                (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null)
                .longitude);
        bundle.putInt(
                "LocY",
                (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null)
                .latitude);
        bundle.putInt("CityId", AppPrefs.getInstance().getLastLocCityId());
        Intent intent = new Intent();
        intent.setAction("baidumaps.intent.action.WEBSHELL");
        // The page type is optional: only when it is given is it stored under WebPagType and the
        // page timer started under that name.
        if (webPageType != null) {
            bundle.putString("WebPagType", webPageType);
            PageTimerImpl.getInstance().onPageStart(webPageType,
                    System.currentTimeMillis());
        }
        intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
        TaskManagers.get().startIntent(mContext, intent);
    }

    /**
     * Opens the subway task for cityId when that city has a subway. Otherwise it shows a city
     * picker and re-enters itself with the chosen city, so picking a city without a subway shows
     * the picker again; subwayfrom and mContext are final so the listener can reach them.
     */
    public static void launchSubway(final int subwayfrom, int cityId, final Context mContext) {
        String cityCodeStr = String.valueOf(cityId);
        SubwayCities util = SubwayCities.getInstance();
        if (util.hasSubway(cityCodeStr)) {
            Bundle bundle = new Bundle();
            bundle.putInt("CityId", cityId);
            bundle.putInt("LocX", (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).longitude);
            bundle.putInt("LocY", (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).latitude);
            // No POI position is passed, so both poi coordinates are zero.
            bundle.putInt("poiX", 0);
            bundle.putInt("poiY", 0);
            bundle.putInt("SubwayFrom", subwayfrom);
            Intent intent = new Intent();
            intent.setClass(mContext, SubwayTask.class);
            intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
            PageTimerImpl.getInstance().onPageStart("SubwayPG", System.currentTimeMillis());
            TaskManagers.get().startIntent(mContext, intent);
        } else {
            util.showCityPicker(mContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the picked row index, and getCityCode turns it into the city code
                    // for the recursive call.
                    launchSubway(subwayfrom, SubwayCities.getInstance().getCityCode(which), mContext);
                }
            });
        }
    }

    public static void launchFeatureRecommend(Context mContext) {
        Bundle data = new Bundle();
        LocationManager2.LocationInfo curLocation = LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null);
        data.putInt("LocX", (int) curLocation.longitude);
        data.putInt("LocY", (int) curLocation.latitude);
        String cityName = AppPrefs.getInstance().getLastLocCityName();
        // An empty last-located city name leaves out both CityId and CityName, so the page gets
        // only the position.
        if(!cityName.equals("")) {
            data.putInt("CityId", AppPrefs.getInstance().getLastLocCityId());
            data.putString("CityName", cityName);
        }
        TaskManagers.get().startPage(mContext,
                FeatureRecommendPage.class.getName(), data);
    }

    /**
     * Unlike the other launches, the city id comes from the caller rather than prefs, and data is
     * passed unparsed under the tour category key.
     */
    public static void launchRecommendDetail(final String data, final int currentCityId, Context mContext) {
        LocationManager2.LocationInfo curLocation = LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null);
        Bundle bundle = new Bundle();
        bundle.putInt("LocX", (int) curLocation.longitude);
        bundle.putInt("LocY", (int) curLocation.latitude);
        bundle.putString("com.baidu.BaiduMap.TOUR_CATEGORY_BUNDLE", data);
        bundle.putInt("CityId", currentCityId);
        TaskManagers.get().startPage(mContext,
                RecommendDetailPage.class.getName(), bundle);
    }

}
