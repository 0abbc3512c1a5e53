/*
 * Shows a plain AlertDialog with a message and two buttons whenever the inherited enabled flag is
 * set. display builds the dialog and present shows it, so present depends on display having run
 * first. The positive button calls wakeQueue; the negative button and any cancel call
 * wakeQueueAll.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class OfflineMapDialog extends UserTip {
    AlertDialog dialog;
    AlertDialog.Builder builder;

    public OfflineMapDialog(Context context) {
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
        // No system state is checked here: the result simply equals enabled.
        if (enabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void display() {
        builder = new AlertDialog.Builder(context);
        builder.setMessage("OfflineMapTip");
        builder.setPositiveButton("Button1",new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                wakeQueue();
            }
        });
        builder.setNegativeButton("Button3", new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
          wakeQueueAll();
      }
  });
        // A cancel, such as the back key, is handled the same way as the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                wakeQueueAll();
            }
        });
        dialog = builder.create();
        
    }

}
