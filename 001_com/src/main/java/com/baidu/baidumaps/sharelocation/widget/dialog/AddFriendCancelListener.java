package com.baidu.baidumaps.sharelocation.widget.dialog;

import android.content.DialogInterface;

import com.baidu.baidumaps.sharelocation.page.AddFriendPage;

/**
 * <p/>
 * 添加好友搜索Loading的取消监听
 */

public class AddFriendCancelListener implements
        android.content.DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface diFace) {

        // State 3 means no load is running. Otherwise state 1 asks the loading thread to stop; it
        // moves the state on by itself, so the UI thread does not wait for it.
        if (AddFriendPage.sLoadState != 3) {
            AddFriendPage.sLoadState = 1;
        }
    }

}
