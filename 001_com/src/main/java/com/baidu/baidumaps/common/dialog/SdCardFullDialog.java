/*
 * Warns about storage when StorageUtil.checkSpace returns 1 for a 20 MB requirement and the tip is
 * enabled. display builds an AlertDialog from string resources and present shows it, so display
 * must run first. OK leads to wakeQueue, while Cancel or cancelling the dialog leads to
 * wakeQueueAll.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.StorageUtil;

/**
 * SdCard剩余空间不足时弹出此dialog提示用户
 */
public class SdCardFullDialog extends UserTip {
    AlertDialog dialog;
    AlertDialog.Builder builder;

    public SdCardFullDialog(Context context) {
        super(context);
    }

    @Override
    protected void present() {
        super.present();
        dialog.show();
    }

    @Override
    boolean canSkip() {
        return false;
    }

    @Override
    boolean needsShow() {
      //判断sdcard是否足够20M
        if (StorageUtil.checkSpace(20 * 1024 * 1024, false) == 1 && enabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void display() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.normal_tip_title);
        builder.setMessage(R.string.sdcard_full_tip);
        builder.setPositiveButton(R.string.dlg_ok,new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                wakeQueue();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
          wakeQueueAll();
      }
  });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                wakeQueueAll();
            }
        });
        dialog = builder.create();

    }

}
