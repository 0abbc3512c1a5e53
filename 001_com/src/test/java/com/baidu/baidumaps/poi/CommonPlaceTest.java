/*
 * Robolectric tests that drive the app through the route page's home and company entries. The home
 * tests search for a place, save it and confirm a home-screen shortcut broadcast; they also cover
 * a query with several matches, a query with none, and empty text. openHomeSearch holds the
 * navigation path to the search page that two tests share. Each test starts the app with start(),
 * and the @After hook calls AppLauncher.endProcess after every test.
 */
package com.baidu.baidumaps.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutPoiSearchPage;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutSettingPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.baidu.baidumaps.poi.PoiTestSteps.rowTexts;
import static com.baidu.baidumaps.poi.PoiTestSteps.start;
import static com.baidu.baidumaps.poi.PoiTestSteps.tap;
import static com.baidu.baidumaps.poi.PoiTestSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and company places: searched, saved, sent to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonPlaceTest {

    @After
    public void endProcess() {
        // JUnit runs @After methods after failed tests too, so every test ends with this call.
        AppLauncher.endProcess();
    }

    /** Route page, the home entry, then the home row of the settings page. */
    private static Activity openHomeSearch() {
        Activity a = start();
        tap(a, R.id.route);
        ListView hotkeys = (ListView) a.findViewById(R.id.ListView_navsearch_hotkey);
        // Row 1 of the hot-key list is the home entry, as the assertion after it checks; the
        // company test taps row 2 instead.
        PoiTestSteps.tapRow(hotkeys, 1);
        assertEquals(ShortcutSettingPage.class.getName(), AppLauncher.topPage());
        ListView options = (ListView) a.findViewById(R.id.listView_option);
        // The option row is built straight from the adapter with no convertView, and the click
        // goes to its info container; for row 0 this opens the search page.
        options.getAdapter().getView(0, null, options).findViewById(R.id.item_info_container).performClick();
        AppLauncher.settle();
        assertEquals(ShortcutPoiSearchPage.class.getName(), AppLauncher.topPage());
        return a;
    }

    @Test
    public void homeAddressIsSearchedSavedAndSentToTheHomeScreen() {
        Activity a = openHomeSearch();
        type(a, "北京饭店");
        // For this query the tap goes back to the settings page, whose option rows then hold the
        // place name.
        tap(a, R.id.tv_searchbox_list);

        assertEquals(ShortcutSettingPage.class.getName(), AppLauncher.topPage());
        ListView options = (ListView) a.findViewById(R.id.listView_option);
        List<String> rows = rowTexts(options);
        assertTrue(rows.toString(), rows.contains("北京饭店"));

        // The shortcut button on row 0 opens a confirmation dialog, and its positive button
        // accepts it.
        options.getAdapter().getView(0, null, options).findViewById(R.id.shortcut_btn).performClick();
        AppLauncher.settle();
        ((AlertDialog) PoiTestSteps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();

        // Robolectric's shadow application records every broadcast sent, and the newest is at
        // sent.size() - 1; with an empty list, get(-1) would throw and fail the test.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        // The name must start with the home label, and the nested launch intent carries
        // nav_short_cut set to nav_home.
        assertTrue(shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).startsWith("回家"));
        assertEquals("nav_home", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                .getStringExtra("nav_short_cut"));
    }

    @Test
    public void aFirstRouteToTheCompanyOffersItsHomeScreenShortcut() {
        Activity a = start();
        PoiTestSteps.locate(39.9075, 116.3912);
        tap(a, R.id.route);
        ListView hotkeys = (ListView) a.findViewById(R.id.ListView_navsearch_hotkey);
        // Row 2 opens the company settings, where the company is option row 1 (home was row 0).
        PoiTestSteps.tapRow(hotkeys, 2);
        ListView options = (ListView) a.findViewById(R.id.listView_option);
        options.getAdapter().getView(1, null, options).findViewById(R.id.item_info_container).performClick();
        AppLauncher.settle();
        type(a, "北京饭店");
        tap(a, R.id.tv_searchbox_list);
        a.onBackPressed();
        AppLauncher.settle();

        // After the back press the activity shows the route page again, so the hot-key list is
        // fetched again and the old reference is not reused.
        hotkeys = (ListView) a.findViewById(R.id.ListView_navsearch_hotkey);
        PoiTestSteps.tapRow(hotkeys, 2);
        // Tapping the company entry again, now that it has a saved place, brings up the shortcut
        // offer, and its message must match exactly.
        AlertDialog offer = (AlertDialog) PoiTestSteps.dialog();
        assertEquals("将\"公司\"添加到桌面快捷方式，一键查路线", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void severalPlacesAreOfferedAndAnUnknownOneIsReported() {
        Activity a = openHomeSearch();
        type(a, "王府井");
        tap(a, R.id.tv_searchbox_list);

        // A query with several matches shows a chooser dialog with more than one row and does not
        // go back to the settings page.
        AlertDialog choice = (AlertDialog) PoiTestSteps.dialog();
        assertEquals("您要找的是：", shadowOf(choice).getTitle().toString());
        assertTrue(choice.getListView().getAdapter().getCount() > 1);

        // The dialog is dismissed so the next query runs on the same search page.
        choice.dismiss();
        type(a, "火星小区");
        tap(a, R.id.tv_searchbox_list);

        // For an unknown place a toast is shown and the search page stays on top.
        assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
        assertEquals(ShortcutPoiSearchPage.class.getName(), AppLauncher.topPage());

        // the text deleted: nothing left to save
        type(a, "");
        // With empty text, the list button is disabled.
        assertTrue(!a.findViewById(R.id.tv_searchbox_list).isEnabled());
    }
}
