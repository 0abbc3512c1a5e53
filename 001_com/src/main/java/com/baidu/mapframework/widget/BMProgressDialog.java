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
    /** Not kept when the fragment is recreated: it belongs to the page that showed the dialog. */
    private DialogInterface.OnCancelListener cancelListener;

    public static BMProgressDialog newInstance(int layoutId, String title, String message,
            DialogInterface.OnCancelListener cancelListener) {
        BMProgressDialog dialog = new BMProgressDialog();
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.getInt("layoutId") != 0) {
            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(args.getInt("layoutId"));
            return dialog;
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(args.getString("title"));
        dialog.setMessage(args.getString("message"));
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
