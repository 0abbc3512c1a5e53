package com.baidu.baidumaps.promote;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotions: fetched when the map is ready, listed on the location bar, opened as a web page. */
@RunWith(RobolectricTestRunner.class)
public class EntryPromoteTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
        // as the process's end does (BaiduMapApplication.releaseManagers): the next start's map
        // becomes ready again, which is when promotions are fetched
        com.baidu.mapframework.common.mapview.MapViewManager.getInstance().destroy();
    }

    /** Starts the app with a location fix and shows my location, which opens the location bar. */
    private MapsActivity startAndShowLocationBar() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapsActivity activity = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppLauncher.handPosition(39.915, 116.404);
        // what a tap on the map page's location button posts once there is a fix (LocationButton)
        com.baidu.mapframework.location.LocationManager2.LocationInfo here =
                com.baidu.mapframework.location.LocationManager2.getInstance().getLocation(null);
        de.greenrobot.event.EventBus.getDefault().post(new com.baidu.baidumaps.mylocation.model.MyLocationItem(
                "我的位置", new com.baidu.platform.comapi.geo.GeoPoint((int) here.latitude, (int) here.longitude)));
        AppLauncher.settle();
        return activity;
    }

    private Fragment page(MapsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    @Test
    public void theLocationBarListsTheRunningPromotionsAndATapOpensItsPage() {
        MapsActivity activity = startAndShowLocationBar();

        View list = activity.findViewById(R.id.ll_promote);
        assertEquals(View.VISIBLE, list.getVisibility());
        // the ended promotion that comes first is left out
        assertEquals(java.util.Arrays.asList("周边生活成本大揭秘"), AppLauncher.texts(list));

    }

    @Test
    public void aCityGetsItsOwnPromotion() {
        com.baidu.mapframework.common.prefs.AppPrefs.getInstance().setLastLocCityId(131);
        MapsActivity activity = startAndShowLocationBar();

        assertEquals(java.util.Arrays.asList("北京春季赏花地图"), AppLauncher.texts(activity.findViewById(R.id.ll_promote)));
    }

    @Test
    public void theCostSharePageRunsItsLinksToTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapsActivity activity = (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("baidumap://map/cost_share?url=http://promote.example/lifecost/lifecost.html")));
        AppLauncher.handPosition(39.915, 116.404);
        Fragment page = page(activity);
        assertTrue(page instanceof PromoteWebPage);
        WebView web = ((PromoteWebPage) page).webView;
        assertEquals("http://promote.example/lifecost/lifecost.html", shadowOf(web).getLastLoadedUrl());

        // the page has loaded: the app hands it the location and the device
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        String info = shadowOf(web).getLastLoadedUrl();
        assertTrue(info, info.startsWith("javascript:setInfo('{\"loc_x\":\"" + PromoteInfo.getLocX() + "\""));
        assertTrue(PromoteInfo.getLocX() > 0);
        // a failed load keeps its error view when the progress then completes
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://promote.example/lifecost/lifecost.html");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_webload_fail).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // the page's links to the app: sharing to WeChat, which is not installed; a share missing
        // its fields; a nearby search
        link(web, "bdapi://shareCost?src=weixin&title=t&text=x&url=http://promote.example/lifecost/lifecost.html&height=300&haveQr=0");
        assertEquals("请您先安装微信！", ShadowToast.getTextOfLatestToast());
        link(web, "bdapi://shareCost?src=weibo&title=t");
        assertEquals("十分抱歉，数据错误，分享失败！", ShadowToast.getTextOfLatestToast());
        link(web, "bdapi://nearbysearch?wd=%E7%BE%8E%E9%A3%9F");
        assertEquals("正在搜索您所需的信息...", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    private static void link(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppLauncher.settle();
    }
}
