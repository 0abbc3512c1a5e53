/*
 * Robolectric tests that drive the web shell opened from the tools list, and the share chooser,
 * through the same hooks a device would call: prompts from page script, URL overrides,
 * page-finished callbacks and chooser row taps. Each test launches the app with ToolsRun, opens a
 * tool to start the shell, then checks what the shell loads into its WebView or starts as the next
 * activity. The private helpers build prompt results, register fake apps that take sent text, and
 * read or tap chooser rows. After each test, endProcess tears the launched app down.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JsPromptResult;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.ui.WebShellTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsWebShellTest {

    @After
    public void endProcess() throws Exception {
        // Runs after every test so the next launch starts from a fresh app rather than from the
        // previous test's activities.
        ToolsRun.endProcess();
    }

    /**
     * The page tool 13 loads. Most tests compare the shell's last loaded URL against it to show
     * that nothing new was loaded.
     */
    private static final String RECOMMEND = "http://portal.example/zt/recommend/high.html";

    /** What the recommend page's script asks of the shell through a prompt. */
    private static void prompt(WebShellTask shell, String message) throws Exception {
        prompt(shell, RECOMMEND, message);
    }

    /** What the script of the page at pageUrl asks of the shell through a prompt. */
    private static void prompt(WebShellTask shell, String pageUrl, String message) throws Exception {
        // JsPromptResult has no public constructor, and its constructor takes the nested
        // ResultReceiver type, so it is reached by reflection by name.
        java.lang.reflect.Constructor<JsPromptResult> make = JsPromptResult.class.getDeclaredConstructor(
                Class.forName("android.webkit.JsResult$ResultReceiver"));
        make.setAccessible(true);
        // The proxy stands in for the receiver and returns null from every call, so confirm or
        // cancel on the result does nothing.
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(WebShellTask.class.getClassLoader(),
                new Class<?>[] {Class.forName("android.webkit.JsResult$ResultReceiver")}, (p, m, a) -> null);
        // The message is URL-encoded because the shell handles only encoded prompt text; the
        // "100%" case below shows that unencoded text is passed on to the WebView. The default
        // value is empty.
        shadowOf(shell.webView).getWebChromeClient().onJsPrompt(shell.webView, pageUrl, Uri.encode(message), "", make.newInstance(receiver));
        // Settling runs the work the shell queued, so the loaded URL reflects its reply before the
        // caller asserts.
        AppLauncher.settle();
    }

    /**
     * The shell's answers to the page come back as javascript: URLs, so the last loaded URL is
     * where each reply is read.
     */
    private static String loaded(WebShellTask shell) {
        return shadowOf(shell.webView).getLastLoadedUrl();
    }

    @Test
    public void recommendPageTalksToTheShellAndDials() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 13);
        WebShellTask shell = (WebShellTask) ToolsRun.startNext(activity);
        assertEquals("http://portal.example/zt/recommend/high.html", loaded(shell));

        String where = "bdapi://hybrid?info={\"service\":\"com.baidu.hybrid.geolocation\","
                + "\"action\":\"getCurrentPosition\",\"callback\":\"got\"}";
        // A position request sent before the page reports ready gets no reply, so the loaded URL
        // is still the recommend page.
        prompt(shell, where);
        assertEquals("http://portal.example/zt/recommend/high.html", loaded(shell));
        // Once ready arrives, the shell starts the page's script, passing a JSON object whose
        // first key is userImei.
        prompt(shell, "bdapi://ready");
        assertTrue(loaded(shell), loaded(shell).startsWith("javascript:Takeout.startTakeout('{\"userImei\""));
        prompt(shell, where);
        // The same request now gets an answer through the named callback: status "0" and longitude
        // -1, since the test sets no location fix.
        assertTrue(loaded(shell), loaded(shell).startsWith(
                "javascript:got(\"{\\\"status\\\":\\\"0\\\",\\\"result\\\":{\\\"position\\\":{\\\"longitude\\\":-1,"));
        // Info that is not valid JSON still gets a reply through the last callback name, got.
        prompt(shell, "bdapi://hybrid?info={broken");
        assertTrue(loaded(shell).startsWith("javascript:got("));
        // a prompt whose text is not URL-encoded is left to the WebView
        assertTrue(!shadowOf(shell.webView).getWebChromeClient().onJsPrompt(shell.webView, "", "100%", "", null));

        // Returning true means the shell took the tel: link itself; the intent it starts is a
        // plain ACTION_VIEW on the same URI.
        assertTrue(shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, "tel:10086"));
        Intent dial = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void aSiteALinkLedToGetsNoPositionAndDoesNotCloseThePage() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 13);
        WebShellTask shell = (WebShellTask) ToolsRun.startNext(activity);
        String close = "bdapi://hybrid?info={\"service\":\"com.baidu.hybrid.operation\",\"action\":\"noGoBack\",\"callback\":\"c\"}";
        // Prompts from a page at another site: the shell answers none of them, so the loaded URL
        // stays RECOMMEND and the close request does not finish it.
        prompt(shell, "http://shop.example/deals.html", "bdapi://ready");
        prompt(shell, "http://shop.example/deals.html", "bdapi://hybrid?info={\"service\":\"com.baidu.hybrid.geolocation\","
                + "\"action\":\"getCurrentPosition\",\"callback\":\"got\"}");
        prompt(shell, "http://shop.example/deals.html", close);
        assertEquals(RECOMMEND, loaded(shell));
        assertTrue(!shell.isFinishing());
        // The same close request from the recommend page does finish the shell.
        prompt(shell, close);
        assertTrue(shell.isFinishing());
    }

    @Test
    public void aMailLinkWithoutAMailAppKeepsThePageOpen() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 13);
        WebShellTask shell = (WebShellTask) ToolsRun.startNext(activity);
        // no app on the device takes a mail address
        shadowOf(shell.getApplication()).checkActivities(true);
        assertTrue(shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, "mailto:help@map.example"));
        assertTrue(!shell.isFinishing());
        assertEquals("http://portal.example/zt/recommend/high.html", loaded(shell));
    }

    @Test
    public void sendToCarPageHandsThePlaceToTheCarScreen() throws Exception {
        Activity activity = ToolsRun.launch();
        Bundle poi = new Bundle();
        poi.putString("uid", "u131");
        // The POI bundle goes in through the WEBSHELL action extra. The shell then loads the
        // send-to-car page rather than the recommend page.
        poi.putString("poi_name", "天安门");
        poi.putInt("poiX", 12958160);
        poi.putInt("poiY", 4825907);
        activity.startActivity(new Intent("baidumaps.intent.action.WEBSHELL")
                .putExtra("com.baidu.BaiduMap.POI_BUNDLE", poi));
        WebShellTask shell = (WebShellTask) ToolsRun.startNext(activity);
        assertEquals("http://client.map.example/sendtocar/", loaded(shell));
        // The page info is pushed only once the page has finished, which is why the callback is
        // invoked by hand before the setInfo check.
        shadowOf(shell.webView).getWebViewClient().onPageFinished(shell.webView, loaded(shell));
        assertTrue(loaded(shell), loaded(shell).startsWith("javascript:setInfo('{\"uid\":\"u131\",\"name\":\"天安门\""));

        // The select URL hands the same POI bundle on in a new intent and closes the shell, as the
        // three assertions below show.
        shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, "bdapi://selectlexus");
        Intent car = shadowOf(shell).getNextStartedActivity();
        assertEquals("baidumaps.intent.action.SENDTOLEXUS", car.getAction());
        assertEquals("天安门", car.getBundleExtra("com.baidu.BaiduMap.POI_BUNDLE").getString("poi_name"));
        assertTrue(shell.isFinishing());
    }

    @Test
    public void sharingOffersSmsWeiboAndTheCarInThatOrder() throws Exception {
        Activity activity = ToolsRun.launch();
        // Registers a text-sending app so the chooser has an SMS row to show and start.
        offerTextSending(activity, "信息", "com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        Bundle place = new Bundle();
        place.putString("uid", "u131");
        place.putString("poi_name", "天安门");
        place.putString("subject", "地点");
        place.putString("content", "天安门，北京市东城区");
        ShareHelper helper = new ShareHelper(activity, ShareHelper.SHARE_TYPE_POI);

        helper.share(place);
        // The rows are all the texts of every row view, in order. For a POI share there are four
        // rows, the last one sending to the car.
        assertEquals("[信息, 飞信, 新浪微博, 发送到汽车]", chooserRows().toString());
        choose(0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.mms.ui.ComposeMessageActivity", send.getComponent().getClassName());
        // The SMS body is the content with its full-width comma turned into a line break:
        // "天安门，北京市东城区" becomes "天安门\n北京市东城区".
        assertEquals("天安门\n北京市东城区", send.getStringExtra("sms_body"));

        helper.share(place);
        choose(2);
        // The row at index 2 is not authorised in the test, so choosing it shows only the failure
        // toast.
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

        helper.share(place);
        choose(3);
        // The car row starts the WEBSHELL intent from the application rather than the activity,
        // carrying the same POI bundle.
        Intent car = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("baidumaps.intent.action.WEBSHELL", car.getAction());
        assertEquals("u131", car.getBundleExtra("com.baidu.BaiduMap.POI_BUNDLE").getString("uid"));
    }

    @Test
    public void myLocationIsSharedBySmsFirstEvenAfterWeiboAndByFeixin() throws Exception {
        Activity activity = ToolsRun.launch();
        // The microblog app is registered before the SMS app, yet the chooser below still puts SMS
        // first, so the order does not follow registration.
        offerTextSending(activity, "微博", "com.sina.weibo", "com.sina.weibo.EditActivity");
        offerTextSending(activity, "信息", "com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        Bundle here = new Bundle();
        here.putString("poi_addr", "北京市东城区");
        here.putString("subject", "百度地图");
        here.putString("content", "北京市东城区，详情：http://map.example/s -[百度地图]");
        here.putString("share_url", "http://map.example/s");
        ShareHelper helper = new ShareHelper(activity, ShareHelper.SHARE_TYPE_MYLOC);

        helper.share(here);
        // A my-location share has three rows and no car row.
        assertEquals("[信息, 飞信, 新浪微博]", chooserRows().toString());
        choose(1);
        Intent feixin = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(feixin), feixin != null
                && feixin.getDataString().startsWith("http://f.10086.cn/dxbdtr/toTr.do?b=http%3A%2F%2Fmap.example%2Fs"));
    }

    @Test
    public void guessYouLikePageSharesItsPictureOnWeiboAndWeChat() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 1);
        WebShellTask shell = (WebShellTask) ToolsRun.startNext(activity);
        android.content.pm.PackageInfo weibo = new android.content.pm.PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Installing the package makes the microblog row appear. The chooser opens asynchronously,
        // hence the waitFor before each choose.
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        String share = "bdapi://happiness_share?info=" + Uri.encode(
                "{\"title\":\"幸福地图\",\"msg\":\"我的幸福指数\",\"url\":\"http://portal.example/happy\"}");

        shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, share);
        ToolsRun.waitFor(() -> ToolsRun.dialogWith("新浪微博") != null);
        choose(ToolsRun.dialogWith("新浪微博"), "新浪微博");
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        Activity post = ToolsRun.startNext(shell);
        // The posting screen is prefilled with the info's msg field, not its title.
        assertEquals("我的幸福指数", ((android.widget.EditText) post.findViewById(com.baidu.BaiduMap.fute.R.id.share_edit)).getText().toString());
        post.findViewById(com.baidu.BaiduMap.fute.R.id.share).performClick();
        AppLauncher.settle();
        // POSTED records each status sent. Exactly one post shows the share button sent the text
        // once.
        assertEquals("[我的幸福指数]", com.weibo.sdk.android.api.StatusesAPI.POSTED.toString());
        assertTrue(post.isFinishing());

        shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, share);
        ToolsRun.waitFor(() -> ToolsRun.dialogWith("新浪微博") != null);
        choose(ToolsRun.dialogWith("新浪微博"), "新浪微博");
        post = ToolsRun.startNext(shell);
        post.findViewById(com.baidu.BaiduMap.fute.R.id.share).performClick();
        AppLauncher.settle();
        // Sharing the same content a second time is refused with the duplicate toast instead of
        // being posted.
        assertEquals("请不要重复分享相同内容", ShadowToast.getTextOfLatestToast());

        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        ResolveInfo sendPicture = new ResolveInfo();
        sendPicture.activityInfo = new ActivityInfo();
        sendPicture.activityInfo.packageName = "com.tencent.mm";
        sendPicture.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        // The chat row needs both the installed package and an activity that accepts a sent PNG
        // image.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/png"), sendPicture);
        shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, share);
        ToolsRun.waitFor(() -> ToolsRun.dialogWith("微信朋友圈") != null);
        choose(ToolsRun.dialogWith("微信朋友圈"), "微信朋友圈");
        // The SDK stub keeps each request; the first one must carry scene 1 and an image object,
        // as the assertions check.
        com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.get(0);
        assertEquals(1, req.scene);
        assertTrue(req.message.mediaObject instanceof com.tencent.mm.sdk.openapi.WXImageObject);
        assertEquals("com.baidu.BaiduMap.fute.wxapi.WXEntryActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the chooser's row that shows the text. */
    private static void choose(android.app.AlertDialog dialog, String text) {
        // Matches a row by any text inside its view and passes i as both position and id, then
        // settles so the row's action runs. If no row matches, it fails with an AssertionError.
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppLauncher.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                AppLauncher.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" to choose");
    }

    /** An installed app that takes plain text sent to it. */
    private static void offerTextSending(Activity activity, String label, String packageName, String className) {
        // nonLocalizedLabel gives the row its label without a resource. The intent filter matches
        // ACTION_SEND in the default category with type text/plain.
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = label;
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = className;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), app);
    }

    /** The texts of the open chooser's rows, in order. */
    private static java.util.List<String> chooserRows() {
        // Reads the chooser ToolsRun reports as open; it fails if that dialog is not an
        // AlertDialog.
        android.widget.ListView list = ((android.app.AlertDialog) ToolsRun.dialog()).getListView();
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(AppLauncher.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void choose(int row) {
        android.widget.ListView list = ((android.app.AlertDialog) ToolsRun.dialog()).getListView();
        // Taps by position alone, unlike the text-matching choose above, so the caller must know
        // the row order.
        list.performItemClick(null, row, row);
        AppLauncher.settle();
    }
}
