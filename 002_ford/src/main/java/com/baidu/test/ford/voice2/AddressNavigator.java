/*
 * Starts route navigation from the current location to either a saved home or company shortcut or
 * a chosen entry of a place search result. The shortcut path reads an address and a geo string
 * from shared preferences, and the result path reads the point and name of one result item. Both
 * paths check the network and the location first and otherwise show a message through the
 * controller and return. On success they mark the controller busy, pass the start and end
 * coordinates to NaviMapManager, and then call onNavigationStarted.
 */
package com.baidu.test.ford.voice2;

import android.content.Context;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.util.NetworkUtil;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.test.ford.ViewController;
import com.baidu.test.ford.sync.PoiUtils;

public class AddressNavigator {    
    private static final String TAG = "kpw";        
    private Context context;
    private ViewController controller;
    
    private final boolean isEnabled = false;
    
    /**
     * Loaded on the first shortcut request and reused by later requests.
     */
    private SharedPrefs prefs;
    
    public AddressNavigator(Context context, ViewController controller) {
        this.context = context;
        this.controller = controller;        
    }
    
    /**
     * Type 1 selects the home keys and type 2 the company keys. The request is refused with a
     * message while the controller reports a navigation in progress.
     */
    public void navigateToShortcut(int type) {        
        if (controller.isNavigating()) {
            controller.showMessage("百度地图正在导航中，请先退出当前导航");
            return;
        }
        String addrKey = "", geoKey = "";
        String shortcutName = "";
        if (type == 1) {
                addrKey = "shortcut_home_address";
                geoKey = "shortcut_home_geo";   
                shortcutName= "家";
        } else if (type == 2) {
                addrKey = "shortcut_company_address";
                geoKey = "shortcut_company_geo";          
                shortcutName = "公司";
        }     
        if (prefs == null) {
            prefs = SharedPrefs.getDefault(context);
        }
        String addr = prefs.getString(addrKey, "");
        String geo = prefs.getString(geoKey, "");
        // Both the address and the geo string must be non-empty. If either is missing, the user is
        // told that the shortcut (家 or 公司) is not set.
        if (!addr.equals("") && !geo.equals("")) {    
            if (!NetworkUtil.isNetworkConnected(context)) {
                controller.showMessage("网络暂时无法连接，请检查网络设置");                
                return;
            }
            if (!LocationManager2.getInstance().isLocationAvailable()) {
                controller.showMessage("暂时无法获取您的位置");                
                return;
            }   
            // The busy flag is set only after every check has passed, so a refused request leaves
            // the controller state untouched.
            controller.setBusy(true);
            Point destination = PoiUtils.geoToPoint(geo); // 目的地经纬度                    
            Point myLocation = LaunchModeHelper.getMyLocation(); // 自己的位置 
            // The stored address becomes the destination label and "我的位置" the start label.
            NaviMapManager.getInstance().startRouteNavi(context, myLocation.x, myLocation.y,                            
                    destination.x, destination.y, "我的位置", addr, 1);
            controller.onNavigationStarted();
        } else {
            controller.showMessage("抱歉" + shortcutName + "未设置，请打开地图设置");            
        }
    }
    
    /**
     * index must be a valid position in poiResult.getPoiInfo(). That item's point gives the
     * destination and its name the label shown for it.
     */
    public void navigateToPoi(int index, PlaceResult poiResult) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            controller.showMessage("网络暂时无法连接，请检查网络设置");            
            return;
        }
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            controller.showMessage("暂时无法获取您的位置");            
            return;
        }
        controller.setBusy(true);
        int ex = ((PlaceResult.PlaceItem) poiResult.getPoiInfo().get(index)).point.x;
        int ey = ((PlaceResult.PlaceItem) poiResult.getPoiInfo().get(index)).point.y;
        Point destination = new Point(ex, ey); // 目的地经纬度                    
        Point myLocation = LaunchModeHelper.getMyLocation(); // 自己的位置 
        String envString = ((PlaceResult.PlaceItem) poiResult.getPoiInfo().get(index)).name;
        NaviMapManager.getInstance().startRouteNavi(context, myLocation.x, myLocation.y,                            
                destination.x, destination.y, "我的位置", envString, 1);
        controller.onNavigationStarted();
    }
}
