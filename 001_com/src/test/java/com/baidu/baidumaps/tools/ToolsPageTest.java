/*
 * Robolectric tests that start the app from the launcher and open entries of the map's tools list
 * by their menu id through ToolsRun, then check where each entry leads. An entry can lead to a
 * page on the app's own page stack, to an activity the app asks Android to start, or to a dialog.
 * Every test begins with ToolsRun.launch, and the @After hook ends the process, so started
 * activities and singletons do not carry into the next test. Work the app finishes later, such as
 * saving a picture or loading the feedback web page, is awaited with ToolsRun.waitFor rather than
 * checked at once.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.route.util.BusStationRequestBuilder;
import com.baidu.components.ShadowConsoleWebView;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.platform.comapi.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsPageTest {

    @After
    public void endProcess() throws Exception {
        ToolsRun.endProcess();
    }

    /**
     * Settling after the back press lets the page transition finish before the next tap or check
     * reads the screen.
     */
    private static void back(Activity activity) {
        activity.onBackPressed();
        AppLauncher.settle();
    }

    @Test
    public void eachToolOpensItsPageOrScreen() throws Exception {
        Activity activity = ToolsRun.launch();
        // Each pair is a tools menu id, kept as a string and parsed below, and the simple class
        // name of the page that id must put on top.
        String[][] pages = {{"3", "RouteSearchInputPage"}, {"5", "LMMainPage"}, {"6", "SharelocationMainPage"},
                {"10", "CalDisPage"}, {"15", "SettingPage"}};
        for (String[] page : pages) {
            ToolsRun.openTool(activity, Integer.parseInt(page[0]));
            // The leading dot makes the check match the whole simple class name, not only the end
            // of a longer name.
            assertTrue(AppLauncher.topPage(), AppLauncher.topPage().endsWith("." + page[1]));
            // Two back presses, one for the opened page and one for the tools list, so each round
            // starts from the same place as the first.
            back(activity);
            back(activity);
        }
        ToolsRun.openTool(activity, 4);
        // getNextStartedActivity takes the intent off the recorded queue, so the check for tool 12
        // sees only the start that tool 12 made.
        assertEquals("com.baidu.navi.tts.download.LYTTSDownloadActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        back(activity);
        ToolsRun.openTool(activity, 12);
        assertEquals("com.baidu.map.components.radar.MainActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        back(activity);

        ToolsRun.openTool(activity, 1);
        Intent web = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The web shell is reached through an intent action with no component, and its title
        // ("猜你喜欢") travels in a nested bundle.
        assertEquals("baidumaps.intent.action.WEBSHELL", web.getAction());
        Bundle bundle = web.getBundleExtra("com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE");
        assertEquals("猜你喜欢", bundle.getString("webview_title"));
        back(activity);

        ToolsRun.openTool(activity, 2);
        // dialogTexts renders the dialog's texts as a list string, so a dialog titled 意见反馈
        // (feedback) gives a string starting with "[意见反馈".
        assertTrue(ToolsRun.dialogTexts().startsWith("[意见反馈"));
        ToolsRun.dialog().dismiss();
        back(activity);

        ToolsRun.openTool(activity, 16);
        assertTrue(ToolsRun.dialogTexts(), ToolsRun.dialogTexts().startsWith("[退出, 确定要退出"));
        // The exit dialog is answered with the negative button, so the app is not told to quit.
        ToolsRun.press(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void subwayMapOpensForTheCityOfTheMapsCentre() throws Exception {
        Activity activity = ToolsRun.launch();
        // a fix in Shanghai; the location button brings the map there
        AppLauncher.handPosition(31.2304, 121.4737);
        // Clicking the location button moves the map to the handed position, and settling lets
        // that finish before tool 8 reads the map's centre.
        activity.findViewById(com.baidu.BaiduMap.fute.R.id.location).performClick();
        AppLauncher.settle();
        ToolsRun.openTool(activity, 8);
        Intent subway = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.baidumaps.subway.SubwayTask", subway.getComponent().getClassName());
        // The subway intent must carry, as CityId, the id the app gives the city of that centre.
        assertEquals(289, subway.getBundleExtra("com.baidu.BaiduMap.SEARCH_BUNDLE").getInt("CityId"));
    }

    @Test
    public void snapshotRefusesAnEmptyNameThenSavesThePicture() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 11);
        AlertDialog dialog = (AlertDialog) ToolsRun.dialog();
        // The name field is the first EditText found in the dialog's window.
        EditText name = ToolsRun.first(dialog.getWindow().getDecorView(), EditText.class);
        // A name of only spaces counts as empty: the app shows the "name cannot be empty" toast
        // and keeps the dialog open.
        name.setText("  ");
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("名称不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("home");
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        // Saving runs later, so the test waits for the 已保存 (saved) toast before looking for the
        // file.
        ToolsRun.waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        // The picture is saved under the storage base path as BaiduMap/<name>.png and must not be
        // empty.
        assertTrue(new File(StorageUtils.getBasePathFile(), "BaiduMap/home.png").length() > 0);
    }

    /** 意见反馈: the dialog shows the feedback form with the phone's info; its post without a text asks for one, with a text it is taken. */
    @Test
    public void feedbackFormAsksForATextThenTakesIt() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 2);
        WebView web = ToolsRun.first(ToolsRun.dialog().getWindow().getDecorView(), WebView.class);
        // The shadow records the page the web view was given, and postedPage stays null until the
        // form has loaded.
        ShadowConsoleWebView shadow = Shadow.extract(web);
        ToolsRun.waitFor(() -> shadow.postedPage() != null);
        String form = shadow.postedPage();
        assertTrue(form, form.contains("<textarea name=\"content\"") && form.contains("action=\"/maps/mo/android/feedback?submit=1\""));
        // the phone's info that the dialog posts comes back as hidden fields
        DeviceInfo phone = DeviceInfo.getInstance();
        // Each pair is a hidden field's name and the DeviceInfo value it must carry.
        for (String[] field : new String[][] {{"cuid", phone.getCuid()}, {"mb", phone.getMbModel()}, {"sv", phone.getSoftVersion()}}) {
            assertTrue(form, form.contains("<input type=\"hidden\" name=\"" + field[0] + "\" value=\"" + field[1] + "\">"));
        }
        // the bus report (a plan's 报错) carries the fix, then the same info
        AppLauncher.handPosition(39.9087, 116.3975);
        // buildRequest returns an array, and index 1 holds the query string checked below.
        String report = BusStationRequestBuilder.getInstance().buildRequest(new String[] {"北京"}, 131,
                new String[] {"1路"}, new String[] {"天安门西"})[1];
        // The location must be two integers in parentheses, and the encoded city name must come
        // last.
        assertTrue(report, report.matches("line=.*&station=.*&loc=\\(\\d+,\\d+\\)&.*")
                && report.contains("&cuid=" + phone.getCuid() + "&") && report.contains("&mb=" + phone.getMbModel())
                && report.endsWith("&city=" + android.net.Uri.encode("北京")));

        String url = "http://portal.example/maps/mo/android/feedback?submit=1";
        // A "+" in form encoding is a space, so the content is blank; the reply must ask for
        // content (请填写反馈内容) and keep the contact that was typed.
        web.postUrl(url, "content=+&contact=qq12345".getBytes("UTF-8"));
        // Waiting until the page differs from the previous one means the reply has arrived.
        ToolsRun.waitFor(() -> !form.equals(shadow.postedPage()));
        String again = shadow.postedPage();
        assertTrue(again, again.contains("请填写反馈内容") && again.contains("value=\"qq12345\""));

        // The content is URL-encoded as UTF-8, and the thank-you page must echo both the text and
        // the contact.
        web.postUrl(url, ("content=" + java.net.URLEncoder.encode("公交换乘太慢", "UTF-8") + "&contact=qq12345").getBytes("UTF-8"));
        ToolsRun.waitFor(() -> !again.equals(shadow.postedPage()));
        String thanks = shadow.postedPage();
        assertTrue(thanks, thanks.contains("感谢您的反馈") && thanks.contains("公交换乘太慢") && thanks.contains("qq12345"));
    }
}
