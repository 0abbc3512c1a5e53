/*
 * Robolectric tests of the component platform: installing and registering the bundled components,
 * routing tool taps and component URIs to the web component container, the JavaScript bridge, and
 * update checks. Before each test, ComponentTests.newProcess resets the platform's static
 * singletons, because Robolectric keeps static fields across tests. After each test,
 * AppLauncher.endProcess tears the app down. Every test launches the app, waits for background
 * component setup with waitForComponents, then drives the UI or intents and polls with waitFor
 * until the expected page or reply appears.
 */
package com.baidu.components;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.components.platform.api.map.BluetoothService;
import com.baidu.components.platform.manager.launch.WebComContainer;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.Md5Util;
import com.baidu.platform.comapi.util.DeviceInfo;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.component.ComponentInitializer;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.mapframework.app.fpstack.PageCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentPlatformTest {

    @Before
    public void newProcess() {
        // Without this reset, a registry or initializer left from an earlier test would make the
        // next launch skip installing the components.
        ComponentTests.newProcess();
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    @Test
    public void bundledComponentsAreInstalledAndRegisteredAtStart() {
        AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Registration runs in the background, so the registry is read only after the initializer
        // reports both initialized and all done.
        ComponentTests.waitForComponents();

        ComponentConfig simple = ComponentRegistry.getInstance().findComponent("simple");
        ComponentConfig taxi = ComponentRegistry.getInstance().findComponent("taxi");
        assertEquals(PageCategory.SIMPLE, simple.getCategory());
        assertEquals("com.baidu.test.ford.FordComMgr", simple.getComMgrClassName());
        assertEquals(PageCategory.TAXI, taxi.getCategory());
        assertTrue(taxi.isWebView());
        // getComDirPath is joined straight to the file name, so it must end with a separator.
        assertTrue(new java.io.File(taxi.getComDirPath() + "config.txt").isFile());

        // removing the last listed component leaves no empty entry in the stored list
        ComponentPreferences.ComponentJsonCache stored = ComponentPreferences.getJsonCache();
        // "scenery" is removed from the stored JSON list; the list must afterwards hold neither an
        // empty object nor the name.
        stored.removeComponent("scenery");
        assertFalse(stored.getComponents(), stored.getComponents().contains("{}"));
        assertFalse(stored.getComponents(), stored.getComponents().contains("scenery"));
    }

    @Test
    public void taxiToolOpensTheWebComponentWhoseBridgeAnswersThePage() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();

        ComponentTests.tapTool(activity, R.string.tools_taxi);
        ComponentTests.waitFor(() -> WebComContainer.class.getName().equals(AppLauncher.topPage()));
        assertEquals(WebComContainer.class.getName(), AppLauncher.topPage());
        // The container's WebView is looked up through the activity's view tree, so the container
        // must be attached to it by now.
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/taxi/com/index.html"));

        // The page's bridge sends calls as console log messages holding JSON. handlerName picks
        // the native handler, and callbackId is echoed in the reply so the page can match it.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "{\"handlerName\":\"getMapAppVersion\",\"callbackId\":\"cb_1\",\"data\":{}}",
                "", 0, ConsoleMessage.MessageLevel.LOG));
        // The reply is loaded asynchronously as a javascript: URL. Polling for the callback id
        // makes sure this is the reply to this call and not the page URL.
        ComponentTests.waitFor(() -> shadowOf(webView).getLastLoadedUrl().contains("cb_1"));
        String reply = shadowOf(webView).getLastLoadedUrl();
        assertTrue(reply, reply.startsWith("javascript:BMapCom.Bridge._handleMessageFromObjC("));
        // getMapAppVersion answers with the soft version from DeviceInfo.
        assertTrue(reply, reply.contains(DeviceInfo.getInstance().getSoftVersion()));
    }

    /** A car plan's taxi button opens the taxi component, whose page gets the plan's ends (names, points). */
    @Test
    public void carPlanTaxiButtonHandsTheEndsToTheTaxiComponent() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        // Opens route search, then the car tab. Each loop pass fills one end by opening its field,
        // typing into the search box and tapping the history search.
        activity.findViewById(R.id.route).performClick();
        AppLauncher.settle();
        activity.findViewById(R.id.iv_topbar_middle_car).performClick();
        AppLauncher.settle();
        for (Object[] end : new Object[][] {{R.id.EditText_navsearch_start, "西单商场"},
                {R.id.EditText_navsearch_end, "北京站"}}) {
            activity.findViewById((Integer) end[0]).performClick();
            AppLauncher.settle();
            ((TextView) activity.findViewById(R.id.edittext_searchbox_search_input)).setText((String) end[1]);
            AppLauncher.settle();
            activity.findViewById(R.id.tv_searchbox_history_search).performClick();
            AppLauncher.settle();
        }

        activity.findViewById(R.id.to_taxi).performClick();
        ComponentTests.waitFor(() -> WebComContainer.class.getName().equals(AppLauncher.topPage()));
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/taxi/com/index.html"));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null); // as a device starts it
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "{\"handlerName\":\"getPageParam\",\"callbackId\":\"cb_2\",\"data\":{}}",
                "", 0, ConsoleMessage.MessageLevel.LOG));
        ComponentTests.waitFor(() -> shadowOf(webView).getLastLoadedUrl().contains("cb_2"));
        String reply = shadowOf(webView).getLastLoadedUrl();
        // getPageParam answers with the plan's two ends, both names and the point coordinates
        // checked below.
        assertTrue(reply, reply.contains("西单商场") && reply.contains("北京站"));
        for (String point : new String[] {"from_where_loc_lat\":4853453", "from_where_loc_lng\":12955474",
                "go_where_loc_lat\":4852872", "go_where_loc_lng\":12961374"}) { // the plan's resolved ends
            assertTrue(reply, reply.contains(point));
        }
    }

    @Test
    public void launchedComponentsFetchOnlyANewerVersionFromTheUpdateServer() throws Exception {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        ComponentConfig taxi = ComponentRegistry.getInstance().findComponent("taxi");
        ComponentConfig simple = ComponentRegistry.getInstance().findComponent("simple");

        ComponentTests.tapTool(activity, R.string.tools_taxi);
        // The service is created and given one start command with the extra shown. The wait below
        // then polls until the taxi component has a stored MD5 and the simple component has a
        // new-version MD5.
        Robolectric.buildService(BluetoothService.class, new Intent().putExtra("command", 1))
                .create().startCommand(0, 1);
        java.io.File taxiUpdate = new java.io.File(taxi.getNewZipPath());
        ComponentTests.waitFor(() -> taxi.hasStoredMd5() && simple.getNewVersionMd5() != null);

        // The recorded new-version MD5 must match the zip actually downloaded to getNewZipPath.
        assertEquals(Md5Util.computeFileMd5(taxiUpdate.getPath()), taxi.getNewVersionMd5());
        assertTrue(taxi.isUpdate());
        assertFalse(simple.hasStoredMd5()); // nothing to install, so a later check still asks the server
        assertFalse(simple.isUpdate());
        assertFalse(new java.io.File(simple.getNewZipPath()).exists());
    }

    /** Another app sends the URI; the phone's location service has a fix. */
    private static Activity openUri(String uri) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // The provider is enabled before launch so the app can register for updates. The fix is
        // sent only after launch, stamped with the current time, once a listener can receive it.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity activity = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.404);
        fix.setLatitude(39.915);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        ComponentTests.waitForComponents();
        return activity;
    }

    @Test
    public void componentUriOpensTheNamedCategory() {
        // comName picks the component and its category. The taxi component's page ends in
        // /taxi/com/index.html whichever scheme is used.
        Activity activity = openUri("bdapp://map/component?comName=taxi&comVer=1.0&param={\"from\":1}");
        ComponentTests.waitFor(() -> WebComContainer.class.getName().equals(AppLauncher.topPage()));

        assertEquals(WebComContainer.class.getName(), AppLauncher.topPage());
        String page = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/taxi/com/index.html"));
    }

    /** A component asked for while a component page is on top opens in its place (its load runs on a worker thread). */
    @Test
    public void aComponentUriWhileAComponentIsOnTopOpensTheNewOne() {
        Activity activity = openUri("baidumap://map/component?comName=taxi");
        ComponentTests.waitFor(() -> WebComContainer.class.getName().equals(AppLauncher.topPage()));
        // The second URI arrives through newIntent on the running activity. Its param is
        // URL-encoded JSON, {"level":4}.
        AppLauncher.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/component?comName=scenery&param=%7B%22level%22%3A4%7D")));
        // Waiting on the loaded URL rather than the top page is needed because the top page is
        // already the container before the new component loads.
        ComponentTests.waitFor(() -> shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl().contains("/scenery/"));

        assertFalse(activity.isFinishing());
        assertEquals(WebComContainer.class.getName(), AppLauncher.topPage());
        String page = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/scenery/com/list.html"));
    }

    @Test
    public void componentUriWithAnUnknownNameStaysOnTheMap() {
        // No registered component is named "ferry", so after settling the top page is still the
        // map.
        openUri("bdapp://map/component?comName=ferry");
        AppLauncher.settle();

        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
    }
}
