/*
 * Builds a modal text-input dialog from one inflated layout. Chained setters store the title,
 * description, hint, initial text, button labels, error text and listener, and createDialog copies
 * them onto the views. Input is checked against NAME_PATTERN only when confirm is pressed; a value
 * that does not match shows a toast and leaves the dialog open. The confirm and clear buttons
 * track whether the field is empty. Setters must run before createDialog, because the stored
 * values are read only when the dialog is bound.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputDialogBuilder {
    /**
     * Accepts one or more characters, each a CJK ideograph in U+4E00 to U+9FA5, an ASCII letter or
     * a digit. For example "Tom2" passes, "Tom 2" fails on the space, and an empty string fails
     * because of the plus.
     */
    private static final String NAME_PATTERN = "^[\\u4e00-\\u9fa5a-zA-Z0-9]+$";
    private View dialogView = null;
    private String title;
    private String description;
    private String hint;
    private String initialText;
    private String errorText;
    private EditText inputField;
    private String confirmText;
    private String cancelText;
    private Button confirmButton;
    private ImageButton clearButton;
    public InputDialogListener listener;

    public interface InputDialogListener {
        void onConfirm(Dialog dialog, String text);
        void onCancel(Dialog dialog);
    }

    /**
     * Inflates the layout once, with the application context, so every dialog this builder creates
     * reuses the same view tree and input field. getInputField is usable right after construction.
     */
    public InputDialogBuilder() {
        LayoutInflater inflater = (LayoutInflater) BaiduMapApplication.getInstance().
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.input_dialog, null);
        inputField = (EditText)dialogView.findViewById(R.id.input);
        confirmButton = (Button)dialogView.findViewById(R.id.btn_confirm);
        clearButton = (ImageButton)dialogView.findViewById(R.id.delete);
    }

    public Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.InputDialog);
        bindViews(context, dialog, dialogView);
        // A view can have only one parent, so the shared view is detached from an earlier dialog
        // before it becomes this dialog's content.
        if (dialogView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        dialog.setContentView(dialogView);

        // Posts to the current thread's looper 100 ms later, so createDialog must be called from a
        // thread with a Looper. toggleSoftInput flips the keyboard state rather than forcing it
        // open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)inputField.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

        return dialog;
    }

    private void bindViews(final Context context, final Dialog dialog, View root) {
        TextView mTitle = (TextView)root.findViewById(R.id.title);
        TextView mDescribe = (TextView)root.findViewById(R.id.describe);
        Button mCancelButton = (Button)root.findViewById(R.id.btn_cancel);

        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (description != null) {
            mDescribe.setText(description);
        } else {
            mDescribe.setVisibility(View.GONE);
        }

        if (hint != null) {
            inputField.setHint(hint);
        }

        if (initialText != null) {
            inputField.setText(initialText);
            inputField.setSelection(initialText.length());
        }

        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }

        if (cancelText != null) {
            mCancelButton.setText(cancelText);
        }

        // The default is written back into the field, so it also applies to later dialogs from
        // this builder.
        if (errorText == null) {
            errorText = "输入错误，请重试";
        }
        // Without a listener, neither button gets a click handler from this method.
        if (listener != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onCancel(dialog);
                    // The listener is told first and then the dialog is cancelled; confirm, by
                    // contrast, leaves dismissing to the listener.
                    dialog.cancel();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Pattern p = Pattern.compile(NAME_PATTERN);
                    Matcher m = p.matcher(inputField.getText());
                    if (m.matches()) {
                        listener.onConfirm(dialog, inputField.getText().toString());
                    } else {
                        Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // setText on the initial value ran before the watcher below is attached, so the empty case
        // sets the disabled state directly. With non-empty initial text the buttons keep their
        // layout defaults.
        if (TextUtils.isEmpty(initialText)) {
            confirmButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }
        inputField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // Keeps confirm enabled and the clear button visible exactly when the field holds at
            // least one character.
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    confirmButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing fires the watcher above, which disables confirm and hides this button.
                inputField.setText("");
            }
        });
    }

    public InputDialogBuilder setTitle(String titleText) {
        title = titleText;
        return this;
    }

    public InputDialogBuilder setHint(String hintText) {
        hint = hintText;
        return this;
    }

    public InputDialogBuilder setDescription(String describe) {
        description = describe;
        return this;
    }

    public InputDialogBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public InputDialogBuilder setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public InputDialogBuilder setListener(InputDialogListener mListener) {
        listener = mListener;
        return this;
    }

    public InputDialogBuilder setInitialText(String text) {
        initialText = text;
        return this;
    }

    public InputDialogBuilder setErrorText(String text) {
        errorText = text;
        return this;
    }

    public EditText getInputField() {
        return inputField;
    }

}
