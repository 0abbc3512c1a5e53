/*
 * Parses a route search JSON string into a RouteSearchParam through the route state manager, then
 * opens the route search page with that param and the result type in its Bundle.
 */
package com.baidu.baidumaps.poi.launch;

import android.content.Context;
import android.os.Bundle;

import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.search.RouteSearchParam;

/**
 *跳转到RouteSearch页面的工具类
 */
public class RouteSearchLauncher {

    public static void launchRouteSearch(String jsonString, int searchResultType, Context mContext) {
        RouteSearchParam param = new RouteSearchParam();
        RouteStateManager.getInstance().parseResult(
                jsonString, searchResultType, true, param);

        Bundle bundle = new Bundle();
        bundle.putParcelable("param", param);
        bundle.putInt("result_type", searchResultType);

        // With a null context the parse still runs but no page is started.
        if (mContext != null) {
            TaskManagers.get().startPage(mContext, RouteSearchPage.class.getName(), bundle);
        }
    }
}
