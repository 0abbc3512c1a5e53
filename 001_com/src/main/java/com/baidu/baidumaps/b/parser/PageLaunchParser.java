/*
 * Opens an app page named by a launch URI. The URI host is taken as a fully qualified class name,
 * the "launch_mode" query parameter picks the launch mode, and the class is loaded by reflection
 * and opened with the caller's extras. Before opening, the page's task annotation, if it has one,
 * is pushed as a history record. If loading or opening throws, two known page classes are retried
 * through direct class references; any other page reports a parse error.
 */
package com.baidu.baidumaps.b.parser;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;
import com.baidu.mapframework.app.fpstack.FpPage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.Map;

public class PageLaunchParser extends BaseParser {

    public PageLaunchParser(MapEntryController controller) {
        super(controller);
    }

    public void launchPage(Uri uri, Bundle bundle) {
        String pageName = uri.getHost();
        if (TextUtils.isEmpty(pageName)) {
            controller.showParseError();
            return;
        }

        Map<String, String> params = LaunchModeHelper.parseParams(uri.toString());
        // A URI without a launch_mode parameter is rejected before any class is loaded.
        if (!params.containsKey("launch_mode")) {
            controller.showParseError();
            return;
        }

        LaunchModeHelper.LaunchMode mode = LaunchModeHelper.parseLaunchMode(params.get("launch_mode"));
        PageAction mPageRedirector = new PageAction(controller, mode);
        try {
            // Any failure from here on is caught below and sent to the fallback. This includes an
            // unknown class name, and a class that is not an FpPage subclass, since asSubclass
            // throws ClassCastException.
            Class<?> mClass = Class.forName(pageName);

            if(pageName.equals(NearbyPage.class.getName())) {
                StatisticsManager.getInstance().sendStatActionOnce("nmv_topn_clk");
            }

            recordHistory(mClass);
            mPageRedirector.openPage(mClass.asSubclass(FpPage.class), bundle);
        } catch (Exception e) {
            if (!launchFallback(pageName, mode, bundle)) {
                controller.showParseError();
            }
        }
    }

    private void recordHistory(Class<?> clazz) {
        PageTask pageTask = clazz.getAnnotation(PageTask.class);
        // A page without the annotation, or with an empty task name, leaves the history untouched.
        if (pageTask != null && !TextUtils.isEmpty(pageTask.taskName())) {
            HistoryRecord record = new HistoryRecord(pageTask.taskName(), clazz.getName());
            TaskManagers.get().pushRecord(record);
        }
    }

    private boolean launchFallback(String clazzName, LaunchModeHelper.LaunchMode mode, Bundle bundle) {
        // The fallback matches by exact class-name string and reuses the already parsed mode and
        // bundle.
        if ("com.baidu.baidumaps.sharelocation.page.SharelocationMainPage".equals(clazzName)) {
            launchPageWithMode(SharelocationMainPage.class, mode, bundle);
            return true;
        }

        if ("com.baidu.baidumaps.nearby.NearbyPage".equals(clazzName)) {
            launchPageWithMode(NearbyPage.class, mode, bundle);
            return true;
        }

        return false;
    }

    private void launchPageWithMode(Class<? extends FpPage> clazz, LaunchModeHelper.LaunchMode mode, Bundle bundle) {

        if(clazz.getName().equals(NearbyPage.class.getName())) {
            StatisticsManager.getInstance().sendStatActionOnce("nmv_topn_clk");
        }
        PageAction mPageRedirector = new PageAction(controller, mode);
        recordHistory(clazz);

        mPageRedirector.openPage(clazz, bundle);
    }
}
