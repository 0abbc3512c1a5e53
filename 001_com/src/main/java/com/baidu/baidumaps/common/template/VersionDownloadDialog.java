/*
 * Keeps the download progress dialog's views and the confirm dialog in static fields, builds the
 * confirm dialog, and formats byte counts for display. initViews inflates the layout and fills the
 * view fields; it must run before resetProgress, and before DownloadProgressNotifier writes
 * progress into those views. downloadedBytes and totalBytes feed the size text that the notifier
 * builds.
 */
package com.baidu.baidumaps.common.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.text.DecimalFormat;

public class VersionDownloadDialog {
    public static AlertDialog progressDialog = null;
    public static AlertDialog confirmDialog = null;
    public static boolean dialogShowing = false;

    /**
     * downloadedBytes is recomputed from totalBytes and the percentage on each progress update.
     */
    public static int downloadedBytes = 0;
    public static int totalBytes = 0;

    public static RelativeLayout contentView = null;
    public static TextView captionView = null;
    public static TextView realRatioView = null;
    public static ProgressBar progressBar = null;
    public static TextView similarRatioView = null;

    public static void initViews(Context ctx) {
        contentView = (RelativeLayout) View.inflate(ctx, R.layout.version_download_alert, null);
        captionView = (TextView) contentView.findViewById(R.id.TextView_Caption);
        realRatioView = (TextView) contentView.findViewById(R.id.TextView_RealRatio);
        progressBar = (ProgressBar) contentView.findViewById(R.id.ProgressBar_Loading);
        similarRatioView = (TextView) contentView.findViewById(R.id.TextView_SimiRatio);
    }

    /**
     * Puts the views back to zero progress. Calling this before initViews fails because the view
     * fields are still null.
     */
    public static void resetProgress() {
        captionView.setText("正在下载新版本示例应用...");
        realRatioView.setText("已完成: 0/0");
        progressBar.setProgress(0);
        similarRatioView.setText("0%");
    }

    public static AlertDialog createConfirmDialog(Context ctx,
                                                  String conTitle,
                                                  String confirmText, DialogInterface.OnClickListener confirmClickListener,
                                                  String cancelText, DialogInterface.OnClickListener cancelClickListener,
                                                  View view) {
        // With a cancel listener the dialog gets both buttons. Without one it has only the
        // positive button and swallows the back key, so the user must confirm. Both variants
        // ignore touches outside the dialog.
        if (null != cancelClickListener) {
            confirmDialog = new AlertDialog.Builder(ctx)
                    .setTitle(conTitle)
                    .setPositiveButton(confirmText, confirmClickListener)
                    .setNegativeButton(cancelText, cancelClickListener)
                    .setView(view)
                    .create();
            confirmDialog.setCanceledOnTouchOutside(false);
        } else {
            confirmDialog = new AlertDialog.Builder(ctx)
                    .setTitle(conTitle)
                    .setPositiveButton(confirmText, confirmClickListener)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning true consumes the back key so it cannot dismiss the
                            // dialog; other keys pass through.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    })
                    .setView(view)
                    .create();
            confirmDialog.setCanceledOnTouchOutside(false);
        }
        // The dialog is also kept in confirmDialog, replacing any previous one.
        return confirmDialog;
    }

    /**
     * 格式化单位
     */

    public static String formatSize(int size) {
        String unitSize;

        DecimalFormat df = new DecimalFormat();

        // Units step by 1024, with more decimals for larger units: 500 gives 500B, 2048 gives 2K,
        // 5242880 gives 5.00M and 1073741824 gives 1.000G. Since size is an int, the gigabyte
        // branch reaches only about 2G.
        if (size < 1024) {
            unitSize = String.valueOf(size) + "B";
        } else if (size < 1048576) {
            // Kilobytes round to whole numbers, so 3000 / 1024 = 2.93 shows as 3K.
            df.applyPattern("0");
            double tempSize = ((double) size) / 1024;
            unitSize = String.valueOf(df.format(tempSize)) + "K";
        } else if (size < 1073741824) {
            df.applyPattern("0.00");
            double tempSize = ((double) size) / 1048576;
            unitSize = String.valueOf(df.format(tempSize)) + "M";
        } else {
            df.applyPattern("0.000");
            double tempSize = ((double) size) / 1048576 / 1024;
            unitSize = String.valueOf(df.format(tempSize)) + "G";
        }
        return unitSize;
    }
}
