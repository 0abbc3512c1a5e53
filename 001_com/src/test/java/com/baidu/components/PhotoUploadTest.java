/*
 * Exercises the photo-upload component end to end under Robolectric. pickPhotoFor opens a place
 * detail page and fakes the web page's bridge call by handing a JSON console message to the
 * WebView's chrome client. It then answers the gallery request with a PNG written to the cache
 * directory, which leaves the photo detail page on top. The tests go on to pick or type a dish,
 * press upload and check the page on top, the toast texts, and the result page the upload posts.
 * The Before and After hooks give every test a fresh process.
 */
package com.baidu.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.components.platform.manager.launch.WebComContainer;
import com.baidu.components.uploadpic.fragment.ChoosePhotoFragment;
import com.baidu.components.uploadpic.fragment.DishNameFragment;
import com.baidu.components.uploadpic.fragment.PhotoDetailFragment;
import com.baidu.components.uploadpic.fragment.UploadSuccFragment;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Before
    public void newProcess() {
        ComponentTests.newProcess();
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /**
     * Opens a scenic place's detail page (as the POI pages do), whose scenery component page asks
     * for the photo upload of the place; the user picks a photo from the gallery.
     */
    private static Activity pickPhotoFor(String shopId, String placeType) throws Exception {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        // The bundle carries a place name and the shop id as uid. The detail page hands over to a
        // WebComContainer asynchronously, hence the wait on the top page.
        Bundle place = new Bundle();
        place.putString("placename", "scope");
        place.putString("uid", shopId);
        TaskManagers.get().startPage(activity, PoiPlaceDetailPage.class.getName(), place);
        ComponentTests.waitFor(() -> WebComContainer.class.getName().equals(AppLauncher.topPage()));
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/scenery/com/detail.html"));
        // The console message carries a bridge call: openWindow, callback cb_1, asking for the
        // native uploadpic view for shopId and placeType. Both values come from the caller, and
        // the tests use poi_closed as the place whose upload fails.
        shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "{\"handlerName\":\"openWindow\",\"callbackId\":\"cb_1\",\"data\":{\"type\":\"nativeView\","
                        + "\"page\":\"uploadpic\",\"shop_id\":\"" + shopId + "\",\"place_type\":\""
                        + placeType + "\"}}", "", 0, ConsoleMessage.MessageLevel.LOG));
        AppLauncher.settle();
        assertEquals(ChoosePhotoFragment.class.getName(), AppLauncher.topPage());

        // The gallery button starts an activity for a result. Its captured intent is what
        // receiveResult answers on below.
        activity.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 64 × 48 PNG file is written, and its file Uri is returned with RESULT_OK, as a
        // gallery would answer.
        File photo = new File(activity.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppLauncher.settle();
        assertEquals(PhotoDetailFragment.class.getName(), AppLauncher.topPage());
        return activity;
    }

    @Test
    public void dishPhotoOfARestaurantIsUploadedWithTheChosenDish() throws Exception {
        Activity activity = pickPhotoFor("poi_quanjude", "cater");

        // Tapping the dish name opens the dish list, which fills asynchronously; this place has
        // three entries.
        activity.findViewById(R.id.txt_photo_dishname).performClick();
        AppLauncher.settle();
        assertEquals(DishNameFragment.class.getName(), AppLauncher.topPage());
        ListView dishes = (ListView) activity.findViewById(R.id.list_dishname);
        ComponentTests.waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 3);
        assertEquals(3, dishes.getAdapter().getCount());
        // Item 1, the second dish, is chosen. The detail page comes back with that name in the
        // dish field.
        shadowOf(dishes).performItemClick(1);
        AppLauncher.settle();
        assertEquals(PhotoDetailFragment.class.getName(), AppLauncher.topPage());
        assertEquals("芥末鸭掌", ((TextView) activity.findViewById(R.id.txt_photo_dishname)).getText().toString());

        // the session goes to the upload API and the result page over https only
        AppLauncher.httpsOnly(() -> {
            activity.findViewById(R.id.btn_photo_upload).performClick();
            ComponentTests.waitFor(() -> UploadSuccFragment.class.getName().equals(AppLauncher.topPage()));
            assertEquals(UploadSuccFragment.class.getName(), AppLauncher.topPage());
            // ShadowConsoleWebView records the page posted into the result WebView. Waiting for it
            // inside the block keeps the whole upload within httpsOnly.
            ShadowConsoleWebView posted = Shadow.extract(activity.findViewById(R.id.web_result));
            ComponentTests.waitFor(() -> posted.postedPage() != null);
            return null;
        });
        WebView result = (WebView) activity.findViewById(R.id.web_result);
        ShadowConsoleWebView shadow = Shadow.extract(result);
        String page = shadow.postedPage();
        assertTrue(page, page.contains("菜品：芥末鸭掌") && page.contains("分享编号：poi_quanjude-p"));
        // With DOTALL, the greedy leading .* makes the group match the last href in the page, and
        // the whole page is replaced by that link.
        String link = page.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1");
        assertEquals("http://waps.example/3rd_party/shenbian.apk", link);
        // Following the link through the WebViewClient must start an activity whose data is that
        // same link.
        shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, link);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(link), download.getData());
    }

    @Test
    public void dishNamePageWithoutArgumentsGoesBack() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        String before = AppLauncher.topPage();

        // With a null bundle the dish page closes itself, so the top page stays what it was
        // before.
        TaskManagers.get().startPage(activity, DishNameFragment.class.getName(), (Bundle) null);
        AppLauncher.settle();

        assertEquals(before, AppLauncher.topPage());
    }

    @Test
    public void aScenicPlaceFoundBySearchOpensTheSceneryPage() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        // Opens the search box, types the query and runs it from the history-search button,
        // settling after each step so that each page change lands.
        activity.findViewById(R.id.tv_searchbox_home_text).performClick();
        AppLauncher.settle();
        ((TextView) activity.findViewById(R.id.edittext_searchbox_search_input)).setText("故宫");
        AppLauncher.settle();
        activity.findViewById(R.id.tv_searchbox_history_search).performClick();
        AppLauncher.settle();
        ListView list = ((com.baidu.baidumaps.poi.widget.common.pulltofresh.PullToRefreshListView) activity
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Rows start after the list headers. Views are built from the adapter one by one until one
        // contains the target name; the loop has no upper bound, so the results must include that
        // name.
        int row = list.getHeaderViewsCount();
        while (!AppLauncher.texts(list.getAdapter().getView(row, null, list)).contains("故宫博物院")) {
            row++;
        }

        // Clicking the row, with position and id both set to row, opens the scenery web page in a
        // WebComContainer.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ComponentTests.waitFor(() -> WebComContainer.class.getName().equals(AppLauncher.topPage()));

        assertEquals(WebComContainer.class.getName(), AppLauncher.topPage());
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/scenery/com/detail.html"));
    }

    @Test
    public void uploadNeedsADishAtARestaurantAndAPlaceTheServerKnows() throws Exception {
        Activity activity = pickPhotoFor("poi_closed", "cater");

        // Uploading with no dish chosen shows the write-dish toast and leaves the detail page in
        // place.
        activity.findViewById(R.id.btn_photo_upload).performClick();
        AppLauncher.settle();
        assertEquals(activity.getString(R.string.write_dish_name), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.txt_photo_dishname).performClick();
        AppLauncher.settle();
        ListView dishes = (ListView) activity.findViewById(R.id.list_dishname);
        ComponentTests.waitFor(() -> dishes.getAdapter() != null);
        // The dish list starts empty for this place and fills with three entries only after text
        // is typed into the name field.
        assertEquals(0, dishes.getAdapter().getCount());
        ((TextView) activity.findViewById(R.id.edtxt_dishname)).setText("鸭");
        ComponentTests.waitFor(() -> dishes.getAdapter().getCount() == 3);
        shadowOf(dishes).performItemClick(0);
        AppLauncher.settle();
        // With a dish chosen the upload runs but fails for poi_closed. The upload_failed toast
        // shows and the detail page stays on top.
        activity.findViewById(R.id.btn_photo_upload).performClick();
        ComponentTests.waitFor(() -> activity.getString(R.string.upload_failed)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(activity.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(PhotoDetailFragment.class.getName(), AppLauncher.topPage());
    }
}
