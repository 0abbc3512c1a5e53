/*
 * Manages two static progress-dialog slots and one reused toast. The network slot, opened by
 * showNetworkProgress, records an operation id in networkType, and its key listener reads that
 * shared field when BACK arrives, cancels the matching pending operation and closes the dialog.
 * The navigation slot, naviDialog, is filled by showProgressDialog, showNaviDialog or
 * showNaviDialogWithCancel, and every one of these dialogs swallows the SEARCH key. Before
 * creating a dialog, each show method releases its slot through dismissProgressDialog or
 * dismissNaviDialog, so only the newest dialog stays referenced. showToast displays text only
 * while the caller's package owns the top running task.
 */
package com.baidu.navi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.baidumaps.sharelocation.page.AddFriendPage;
import com.baidu.baidumaps.ugc.favourite.FavoritePage;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.platform.comapi.result.VersionUpdateManager;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.syncdata.SyncDataManager;
import com.baidu.platform.comapi.task.TaskManager;

import java.util.List;

public class DialogHelper {

    /**
     * The network dialog, or null. Only dismissProgressDialog resets it, and only when the dialog
     * was still showing.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Id of the operation the BACK key should cancel, where -1 means there is nothing to cancel.
     * showNetworkProgress sets it and the key listener resets it.
     */
    private static int networkType = -1;// Network type

    /**
     * Shows network dialog. When press BACK, cancel the pending request
     *
     * @param context context the dialog is shown in
     * @param title   title of the dialog
     * @param msg     text of the dialog
     * @param inettype    network type id
     */
    public static void showNetworkProgress(Context context, String title,
            String msg, final int inettype) {
        // Without this, the field would be overwritten while an older dialog stays on screen with
        // nothing left to close it.
        dismissProgressDialog();
        // This overload leaves the dialog non-cancelable, so BACK is acted on only by the key
        // listener below.
        progressDialog = ProgressDialog.show(context, title,msg,true);
        networkType = inettype;
        // The listener reads the static networkType when the key arrives, not the inettype it was
        // created with, so a later showNetworkProgress call changes what this listener cancels.
        progressDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // The listener sees both the down and the up event of BACK. The down event resets
                // networkType to -1, so the following up event finds nothing to do.
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    // For type 10, networkType is reset before the check below, so the switch is
                    // skipped and only the load state and the dialog are handled.
                    if (networkType == 10) {
                        networkType = -1;
                        // State 3 means no load is running. Otherwise state 1 asks the loading
                        // thread to stop; it moves the state on by itself, so the key-handling
                        // thread does not wait for it.
                        if (AddFriendPage.sLoadState != 3) {
                            AddFriendPage.sLoadState = 1;
                        }
                        dismissProgressDialog();
                    }
                    // Example: with type 0, the search request manager runs a ResetTask as the
                    // cancel, then the type is reset and the dialog closed. An id with no case,
                    // such as 3, only closes the dialog.
                    if (networkType != -1) {
                        // cancel
                            switch (networkType) {
                            case 0:
                                SearchRequestManager.getInstance().runCancel(new ResetTask());
                                break;
                            case 5:
                                TaskManager.getInstance().cancel();
                                break;
                            case 6:
                                VersionUpdateManager.getInstance().isDownloaded();
                                break;
                            case 8:
                                ShareLocationManager.getInstance().stopEngine();
                                break;
                            case 20:
                                // Clears the favourite page's syncing flag before the sync manager
                                // call.
                                FavoritePage.setSyncing(false);
                                SyncDataManager.getInstance().isUserInfoReady();
                                break;
                            default:
                                break;

                        }
                        networkType = -1;
                        dismissProgressDialog();
                    }
                }
                // Returning false lets the dialog's default key handling run as well. Because the
                // dialog is not cancelable, that default handling does not close it.
                return false;
            }

        });
    }


    // 状态框
    /**
     * 取消对话框
     */
    public static boolean dismissProgressDialog() {
        // Returns true only when a dialog that was showing has been cancelled. A dialog that
        // exists but is hidden stays referenced, and the method returns false.
        if (progressDialog != null && isProgressShowing()) {
            // Any exception from cancel is swallowed, and the finally block clears the field
            // either way.
            try {
                progressDialog.cancel();
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断对话框是显示状态
     */
    public static boolean isProgressShowing() {
        boolean isShow = false;
        if (progressDialog != null) {
            isShow = progressDialog.isShowing();
        }
        return isShow;
    }

    /**
     * Shared by the three navigation show methods. dismissNaviDialog sets it back to null.
     */
    private static ProgressDialog naviDialog = null;

    /**
     * 显示导航对话框，屏蔽搜索键
     */
    public static void showProgressDialog(Context ctx, String title,
            String msg, boolean isCancelable) {
        dismissNaviDialog();
        naviDialog = ProgressDialog.show(ctx, title, msg);
        // Overrides the non-cancelable default of the three-argument show overload.
        naviDialog.setCancelable(isCancelable);
        naviDialog.setCanceledOnTouchOutside(false);
        naviDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Consuming SEARCH stops it from acting while the dialog is up. Every other key
                // goes on to the default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 显示导航对话框
     */
    public static void showNaviDialog(Context ctx, String title, String msg,
            android.content.DialogInterface.OnClickListener onClickListener,
            OnKeyListener onKeyListener) {
        // A call made while a navigation dialog is showing is ignored completely, including its
        // listeners. showProgressDialog behaves differently and replaces the dialog.
        if ((naviDialog != null) && (naviDialog.isShowing())) {
            return;
        }
        // Clears a stored dialog that is no longer showing.
        dismissNaviDialog();
        // ctx must be null or an Activity. Any other context type makes the cast throw.
        if ((ctx != null) && (!((android.app.Activity) ctx).isFinishing())) {
            naviDialog = new ProgressDialog(ctx);
            naviDialog.setTitle(title);
            naviDialog.setMessage(msg);
            naviDialog.setCancelable(true);
            naviDialog.setButton("取消", onClickListener);
            naviDialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else if (onKeyListener != null) {
                        return onKeyListener.onKey(dialog, keyCode, event);
                    }
                    return false;
                }
            });
            naviDialog.setCanceledOnTouchOutside(false);
            naviDialog.show();
        }
    }

    /**
     * 显示带取消按钮的导航对话框，返回键退出导航，音量键调节音量
     */
    public static void showNaviDialogWithCancel(final Context ctx, String title, String msg) {
        if ((naviDialog != null) && (naviDialog.isShowing())) {
            return;
        }
        dismissNaviDialog();
        // The dialog is built and stored for any context, but it is shown only when the check at
        // the end finds a non-finishing Activity. Otherwise naviDialog holds a dialog that never
        // appears until the next show call clears it.
        naviDialog = new ProgressDialog(ctx);
        naviDialog.setTitle(title);
        naviDialog.setMessage(msg);
        naviDialog.setCancelable(true);
        naviDialog.setCanceledOnTouchOutside(false);
        naviDialog.setButton("取消", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button click exits navigation and records the cancel in statistics.
                NaviGuideManager.getInstance().exitNavi();
                // 取消路线算路
                NaviStatistics.recordBehaviour("navi_plan_cancel_click");
            }
        });

        naviDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_SEARCH:
                    return true;
                // The BACK down event is consumed without any action, and the up event exits
                // navigation. Consuming both keeps the dialog from being cancelled by default.
                case KeyEvent.KEYCODE_BACK:
                    switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        NaviGuideManager.getInstance().exitNavi();
                        return true;
                    }
                    return true;
                // The volume keys change the volume only on the up event. The down event is
                // consumed as well, so the system's own volume handling does not run too.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        NaviUtil.volumeDown(ctx);
                        return true;
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        NaviUtil.volumeUp(ctx);
                        return true;
                    }
                    return true;
                }
                // Keys not listed above go to the default dialog handling.
                return false;
            }
        });
        if (ctx instanceof Activity) {
            if (!((Activity) ctx).isFinishing()) {
                naviDialog.show();
            }
        }
    }

    // 取消系统对话框
    public static boolean dismissNaviDialog() {
        // The dialog is cancelled only if it is showing and its activity is not finishing. The
        // field is cleared in every case, and the method always returns true.
        if (naviDialog != null) {
            if (naviDialog.isShowing()) {
                // The dialog's context wraps the context it was created with. Its base context is
                // cast to Activity to check whether that activity is finishing.
                ContextWrapper contextWrapper = (ContextWrapper) naviDialog
                        .getContext();
                if (contextWrapper != null) {
                    Activity activity = (Activity) contextWrapper
                            .getBaseContext();
                    if (!activity.isFinishing()) {
                        naviDialog.cancel();
                    }
                }
            }
        }
        naviDialog = null;
        return true;
    }

    private static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * A single Toast is reused, so repeated calls replace its text instead of queueing new toasts.
     */
    private static Toast toast = null;

    /**
     * 显示Toast（当前Activity拉主时候弹出有效了）
     *
     * @param context context used to check the foreground task
     * @param text    text to show
     */
    public static void showToast(Context context, CharSequence text) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Activity.ACTIVITY_SERVICE);
        // Asks for at most one task, the one at the top.
        List<RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.get(0) != null) {
            // The toast is shown only when the top task's base activity belongs to the caller's
            // package.
            if (context.getPackageName().equals(list.get(0).baseActivity.getPackageName())) {
                if (toast == null) {
                    // The toast is created with the application context, so the reused Toast does
                    // not keep the calling activity alive.
                    toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        }
    }
}
