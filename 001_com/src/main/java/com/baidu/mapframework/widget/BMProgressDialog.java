package com.baidu.mapframework.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The standard waiting dialog: the given layout, or else a spinner with the title and message.
 * Cancelling it calls the listener.
 */
public class BMProgressDialog extends DialogFragment {
    private int layoutId;
    private String title;
    private String message;
    private DialogInterface.OnCancelListener cancelListener;

    public static BMProgressDialog newInstance(int layoutId, String title, String message,
            DialogInterface.OnCancelListener cancelListener) {
        BMProgressDialog dialog = new BMProgressDialog();
        dialog.layoutId = layoutId;
        dialog.title = title;
        dialog.message = message;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (layoutId != 0) {
            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(layoutId);
            return dialog;
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
