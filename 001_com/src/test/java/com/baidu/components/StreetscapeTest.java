package com.baidu.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.components.street.page.StreetscapePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StreetscapeTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** Another app opens the panorama; the user accepts the no-Wi-Fi notice when it shows. */
    static Activity openPanorama(String uri) {
        Activity activity = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLauncher.settle();
        }
        return activity;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.streetscape_title)
                .findViewById(R.id.tv_topbar_middle_detail)).getText().toString();
    }

    @Test
    public void sharedPanoramaOpensWithItsStreetAndSwitchesToNight() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P0101&panotype=street");
        ComponentTests.waitFor(() -> "东长安街".equals(title(activity)));

        assertEquals(StreetscapePage.class.getName(), AppLauncher.topPage());
        assertEquals("东长安街", title(activity));
        activity.findViewById(R.id.night_scape_btn).performClick();
        ComponentTests.waitFor(() -> "night".equals(com.baidu.components.street.model.StreetState
                .getInstance().geoInfo.mode));
        assertEquals("P0102", com.baidu.platform.comapi.dataengine.MapEngineManager.getInstance()
                .getEngineInfo());
    }
}
