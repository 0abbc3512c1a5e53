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

        // State 3 skips the wait. Otherwise state 1 is set and this thread blocks, polling every
        // 10 ms, until another thread changes the state; an interrupt sets 2.
        if (AddFriendPage.sLoadState != 3) {
            AddFriendPage.sLoadState = 1;
            // 等待加载状态离开取消中
            while (AddFriendPage.sLoadState == 1) {
                if (AddFriendPage.sLoadState == 2)
                    break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    AddFriendPage.sLoadState = 2;
                }
            }
        }
    }

}
