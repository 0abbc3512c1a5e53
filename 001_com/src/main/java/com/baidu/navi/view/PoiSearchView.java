/*
 * Offers a nearby-search dialog listing category names from a resource array. Choosing one records
 * it, stores its index in the guide state and starts an area search with that name. The dialog is
 * built once in initView, and show and hide open or dismiss it while keeping the base visibility
 * flag.
 */
package com.baidu.navi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.widget.NavAlertDialogBuilder;

public class PoiSearchView extends BaseNaviView {
    /**
     * Static, so the array from the latest initView is what every click handler indexes into.
     */
    public static String[] poiSearchItems = null;
    AlertDialog dialog = null;

    @Override
    public void initView(Context context, View container) {
        poiSearchItems = context.getResources().getStringArray(R.array.poi_search_array);
        NavAlertDialogBuilder builder = new NavAlertDialogBuilder(context);
        builder.setTitle(R.string.nav_more_search_poi);
        builder.setItems(poiSearchItems,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item's position in poiSearchItems, so it indexes the same
                        // array the dialog lists.
                        NaviStatistics.getInstance().recordNearbySearch(which);
                        NaviGuideManager.NaviState.poiIndex = which;
                        NaviGuideManager.getInstance().searchArea(poiSearchItems[which],
                                false);
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NaviStatistics.recordBehaviour("navi_nearby_search_cancel");
                dialog.dismiss();
            }
        });
        dialog = builder.create();
    }

    @Override
    public void update(Bundle data) {

    }

    @Override
    public void release() {

    }

    @Override
    public void show() {
        super.show();
        // Before initView the dialog is null, so only the flag changes.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
