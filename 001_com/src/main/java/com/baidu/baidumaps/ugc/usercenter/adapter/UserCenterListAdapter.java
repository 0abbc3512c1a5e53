/*
 * Fixes the grouping at five groups of 2, 2, 3, 1 and 2 items, ten positions in all; any further
 * titles fall into the base class's trailing run. The login flag is accepted but not passed on.
 */
package com.baidu.baidumaps.ugc.usercenter.adapter;

import android.content.Context;

import java.util.List;

public class UserCenterListAdapter extends UserCenterBaseAdapter {

    public UserCenterListAdapter(String[] functionName, int[] functionDrawableID,
                                 Context context, List<String> userCenterListHeaders, boolean bIsLogin) {
        super(functionName, functionDrawableID, context, userCenterListHeaders);
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public int getItemCountInRow(int i) {
        // Every index from 4 up returns 2.
        if (i== 0) return 2;
        else if(i== 1)return 2;
        else if(i== 2)return 3;
        else if(i== 3)return 1;
        else return 2;


    }

}
