/*
 * Handles route shortcuts once a location is ready. parseShortcut waits on the controller's
 * location waiter, then dispatches on the bundle's vehicle value. The value "导航" starts navigation
 * from the current location to the saved home or company address read from shared preferences. Any
 * other non-empty value gets a numeric route type added and opens the route search page in map
 * mode, and a missing value reports a parse error.
 */
package com.baidu.baidumaps.b.parser;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.intent.ShortcutHandler;
import com.baidu.baidumaps.launcher.LocationWaiter;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.launcher.action.RouteAction;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutSettingPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.JNITools;

public class ShortcutParser extends BaseParser {

    public ShortcutParser(MapEntryController controller) {
        super(controller);
    }

    public void parseShortcut(final Bundle bundle) {
        // Dispatch runs only from the waiter's onReady callback. The bundle is therefore captured
        // as final and read later, after the location is known.
        controller.getLocationWaiter().locate(new LocationWaiter.Callback() {
            @Override
            public void onReady() {
                dispatchShortcut(bundle);
            }
        });
    }

    private void dispatchShortcut(Bundle bundle) {
        String vehicleKey = bundle.getString(ShortcutSettingPage.vehicleKey);
        if (!TextUtils.isEmpty(vehicleKey)) {
            if (vehicleKey.equals("导航")) {
                launchNavShortcut(bundle);
            } else {
                applyRouteType(bundle);
                PageAction mPageRedirector = new PageAction(controller, LaunchModeHelper.LaunchMode.MAP_MODE);
                mPageRedirector.openPage(RouteSearchPage.class, bundle);
            }
        } else {
            controller.showParseError();
        }
    }

    /**
     * Conversion passes through a Bundle to the native tool: the geo string goes in under
     * "strkey", and the result is read back from "ptx" and "pty". A key the tool did not write
     * reads as 0.
     */
    private Point geoToPoint(String geo) {
        Bundle b = new Bundle();
        Point p = new Point();
        b.putString("strkey", geo);
        JNITools.TransGeoStr2Pt(b);
        p.x = b.getInt("ptx");
        p.y = b.getInt("pty");
        return p;
    }


    /**
     * Starts navigation from the current location to the saved home or company address.
     */
    private void launchNavShortcut(Bundle bundle) {
        SharedPrefs prefs = SharedPrefs.getDefault(BaiduMapApplication.getInstance().getApplicationContext());
        String companyGeo = null;
        String companyAddress = null;
        String homeGeo = null;
        String homeAddress = null;
        // Only one destination pair is loaded: the company pair when the shortcut value equals the
        // company key, or the home pair when it equals the home key. Any other value leaves both
        // pairs null and ends in the error below.
        if (bundle.getString(ShortcutHandler.NAV_SHORT_CUT_KEY).equals(ShortcutHandler.NAV_COMPANY_KEY)) {
            companyGeo = prefs.getString("shortcut_company_geo", "");
            companyAddress = prefs.getString("shortcut_company_address", "");
        } else if (bundle.getString(ShortcutHandler.NAV_SHORT_CUT_KEY).equals(ShortcutHandler.NAV_HOME_KEY)) {
            homeGeo = prefs.getString("shortcut_home_geo", "");
            homeAddress = prefs.getString("shortcut_home_address", "");
        }
        // The chosen destination needs both a geo and an address. A preference that was never
        // saved reads as empty and fails this check.
        if ((!TextUtils.isEmpty(companyGeo) && !TextUtils.isEmpty(companyAddress)) ||
                (!TextUtils.isEmpty(homeGeo) && !TextUtils.isEmpty(homeAddress))) {
            // The start point is the current location, which parseShortcut waited for before
            // dispatching.
            Point naviStartPt = LaunchModeHelper.getMyLocation();
            String mStartName = SdkBootstrap.getContext().getString(R.string.my_location);
            Point mEndPt;
            String mEndName;
            if (!TextUtils.isEmpty(companyGeo) && !TextUtils.isEmpty(companyAddress)) {
                mEndPt = geoToPoint(companyGeo);
                mEndName = companyAddress;
            } else {
                mEndPt = geoToPoint(homeGeo);
                mEndName = homeAddress;
            }
            RouteAction navigationRedirector = new RouteAction(controller, LaunchModeHelper.LaunchMode.MAP_MODE);
            navigationRedirector.startRoute(naviStartPt, mEndPt, mStartName, mEndName);
        } else {
            controller.showError(controller.getActivity().getString(R.string.not_set_home_or_company));
        }
    }

    /**
     * 添加默认路径规划方式参数。
     */
    private void applyRouteType(Bundle bundle) {
        String vehicleKey = bundle.getString(ShortcutSettingPage.vehicleKey);
        if (TextUtils.isEmpty(vehicleKey)) return;
        // "公交" maps to 1, "驾车" to 0 and "步行" to 2. Any other value adds no route type, and the
        // bundle passes on unchanged.
        if (vehicleKey.equals("公交")) {
            bundle.putInt(ShortcutHandler.ROUTE_TYPE_KEY, 1);
        } else if (vehicleKey.equals("驾车")) {
            bundle.putInt(ShortcutHandler.ROUTE_TYPE_KEY, 0);
        } else if (vehicleKey.equals("步行")) {
            bundle.putInt(ShortcutHandler.ROUTE_TYPE_KEY, 2);
        }
    }
}
