/*
 * Warns the user when the system "don't keep activities" developer option is on, and offers to
 * open the developer settings. needsShow decides whether the tip applies, display builds the
 * AlertDialog into the dialog field, and present shows it. display must therefore run before
 * present, or dialog is still null. The positive button tries two settings actions in turn and
 * then calls wakeQueue, while the negative button and a cancel both call wakeQueueAll.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.util.SystemUtil;
import com.baidu.vi.VIContext;

public class DevOptionsDialog extends UserTip {

    /**
     * This class never writes it; while it stays false, needsShow can still return true.
     */
    public boolean devSettingsOpened = false;
    AlertDialog dialog;
    AlertDialog.Builder builder;

    public DevOptionsDialog(Context context) {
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
        // True only when all three hold: SystemUtil reports the option enabled for the application
        // context, devSettingsOpened is false, and the inherited enabled flag is set.
        if (SystemUtil.isDontKeepActivitiesEnabled(BaiduMapApplication.getInstance()
                .getApplicationContext())
                && !devSettingsOpened && enabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void display() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle("“不保留活动”选项设置");
        builder.setMessage(
                "检测到系统设置中的“不保留活动”选项被开启，为保证软件的正常运行，请您关闭此选项");
        builder.setPositiveButton("现在就去设置", openSettingsListener);
        builder.setNegativeButton("下次再说", laterListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                wakeQueueAll();
            }
        });
        dialog = builder.create();
    }

    /**
     * Created as a field initializer, so it already exists when display passes it to the builder.
     */
    DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            try {
                Intent intent = new Intent(
                        "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VIContext.getContext().startActivity(intent);
            } catch (Exception e) {
                // 部分系统的开发者选项使用另一个 Action
                if (e instanceof ActivityNotFoundException) {
                    try {
                        Intent intent = new Intent(
                                "com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VIContext.getContext().startActivity(intent);
                    } catch (Exception e1) {
                        // ignore
                    }
                }
            }
            // Runs whether or not either settings screen could be started, because every exception
            // above is caught. Exceptions other than ActivityNotFoundException skip the second
            // attempt entirely.
            wakeQueue();
        }
    };
    DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            wakeQueueAll();
        }
    };

    public static void main(String[] args) {
    }

}
