/*
 * Lets the user enter a new nickname in an input dialog, submits it through ShareLocationManager,
 * and then waits for the result on ShareMessageHub. The constructor installs an
 * InputDialogListener. Confirming records the dialog, shows a cancelable progress dialog,
 * registers this object as an observer and sends the nickname. Cancelling clears that state and
 * unregisters the observer. update() handles the result event, reports it to the
 * ModifyResultListener, and then tears down the observer, the progress dialog and the input
 * dialog. The builder overrides forward to helper methods, which call the superclass setters.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.controller.ProtocolDialogHelper;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.Observable;
import java.util.Observer;

public class NickEditDialog extends InputDialogBuilder implements Observer {

    private FragmentActivity activity;

    private static final String BDUSS_KEY = "bduss";

    private static final String NICK_KEY = "nick";

    /**
     * Holds the input dialog, stored by createDialog and by onConfirm and cleared on cancel.
     * isDialogShowing, dismissDialog and the final cancel in update all act on this reference.
     */
    public Dialog dialog;

    /**
     * Receives the modification outcome. It is nulled after every result event, on progress cancel
     * and on input cancel, so one registration yields at most one callback.
     */
    private ModifyResultListener listener2;


    public boolean isDialogShowing() {
        return dialog!=null?dialog.isShowing():false;
    }

    public void dismissDialog(){
        if(dialog!=null&&dialog.isShowing())  dialog.dismiss();
    }

    public interface ModifyResultListener {

        void onResult(boolean result, String msg);
    }

    /**
     * Each override goes to a helper that calls super directly. A helper calling this.setX would
     * land back in these overrides and recurse.
     */
    @Override
    public InputDialogBuilder setListener(InputDialogListener listener) {
        return this.setDialogCallback(listener);
    }

    @Override
    public InputDialogBuilder setTitle(String title) {
        return this.setTitle2(title);
    }

    @Override
    public InputDialogBuilder setHint(String hint) {
        return this.setHintText(hint);
    }

    @Override
    public InputDialogBuilder setDescription(String description) {
        return this.setDescription2(description);
    }

    @Override
    public InputDialogBuilder setCancelText(String cancelText) {
        return this.setMessage(cancelText);
    }

    @Override
    public InputDialogBuilder setConfirmText(String confirmText) {
        return this.setPositiveText(confirmText);
    }

    @Override
    public InputDialogBuilder setInitialText(String initialText) {
        return this.setNegativeText(initialText);
    }

    public NickEditDialog(final FragmentActivity context) {
        this.activity = context;
        // Replaces the listener field inherited from InputDialogBuilder, so confirm and cancel
        // clicks always run this logic.
        this.listener = new InputDialogListener() {
            @Override
            public void onConfirm(Dialog dialog, String input) {
                StatisticsManager.getInstance().sendStatAction("nick_set_y");
                NickEditDialog.this.dialog = dialog;
                // Cancelling the progress dialog abandons the request. It drops the result
                // listener, stops observing the hub and stops the share-location engine, so no
                // callback follows.
                ProgressDialogHelper.showDialogWithCancel(context, null, context.getResources().getString(R.string.modifying_nickname), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener2 = null;
                        ShareMessageHub.getInstance().deleteObserver(NickEditDialog.this);
                        ShareLocationManager.getInstance().stopEngine();
                    }
                });
                //监听修改结果
                ShareMessageHub.getInstance().addObserver(NickEditDialog.this);
                //更新昵称
                updateNickname(input);
            }

            @Override
            public void onCancel(Dialog dialog) {
                StatisticsManager.getInstance().sendStatAction("nick_set_c");
                // With the reference cleared, isDialogShowing returns false and a later result
                // event will not try to cancel this dialog.
                NickEditDialog.this.dialog = null;
                NickEditDialog.this.listener2 = null;
                ShareMessageHub.getInstance().deleteObserver(NickEditDialog.this);
            }
        };

    }

    /**
     * Packs the cached account value under bduss and the new nick under nick, then hands the
     * Bundle to loginAccount. onConfirm ignores the boolean; the real outcome arrives later
     * through update().
     */
    private boolean updateNickname(String nick) {
        Bundle extra = new Bundle();
        extra.putString(BDUSS_KEY, AccountUtils.cachedBduss);
        extra.putString(NICK_KEY, nick);
        return ShareLocationManager.getInstance().loginAccount(extra);
    }

    @Override
    public Dialog createDialog(Context context) {
        // Keeps the created dialog so isDialogShowing and dismissDialog can act on it.
        dialog = super.createDialog(context);
        return dialog;
    }

    public NickEditDialog setTitle2(String title) {
        super.setTitle(title);
        return this;
    }

    public NickEditDialog setHintText(String hintText) {
        super.setHint(hintText);
        return this;
    }

    public NickEditDialog setDescription2(String describe) {
        super.setDescription(describe);
        return this;
    }

    public NickEditDialog setMessage(String text) {
        super.setCancelText(text);
        return this;
    }

    public NickEditDialog setPositiveText(String text) {
        super.setConfirmText(text);
        return this;
    }

    public NickEditDialog setNegativeText(String text) {
        super.setInitialText(text);
        return this;
    }

    /**
     * This overload takes a ModifyResultListener, so it is separate from the InputDialogListener
     * override above.
     */
    public NickEditDialog setListener(ModifyResultListener listener) {
        this.listener2 = listener;
        return this;
    }

    public NickEditDialog setDialogCallback(InputDialogListener mListener) {
        return this;
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg is cast unconditionally, so any notification on the hub must carry a MessageEvent.
        MessageEvent messageEvent = (MessageEvent) arg;
        // 627: 修改昵称的结果
        if(messageEvent.lParam==627){
            // wParam 0 reports success and 1 or 2 report failure. 1000 shows the protocol dialog
            // without calling the listener, and any other value calls nothing. The cleanup below
            // still runs in every case.
            switch (messageEvent.wParam) {
                case 0:
                    if(listener2 !=null){
                        listener2.onResult(true, activity.getResources().getString(R.string.modify_success));
                    }
                    break;
                case 1:
                case 2:
                    if(listener2 !=null){
                        listener2.onResult(false, activity.getResources().getString(R.string.modify_failed));
                    }
                    break;
                case 1000:
                    ProgressDialogHelper.dismissDialog();
                    new ProtocolDialogHelper(activity).showProtocolDialog();
                    break;
                default:
                    break;
            }

            // Every 627 event ends the exchange, leaving nothing registered or on screen for this
            // request.
            listener2 = null;
            ShareMessageHub.getInstance().deleteObserver(this);
            ProgressDialogHelper.dismissDialog();
            if (dialog != null && dialog.isShowing()) dialog.cancel();
        }

    }
}
