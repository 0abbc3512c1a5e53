/*
 * Puts an optional hint dialog in front of an operation picked by opCode. checkAndShow shows the
 * hint only when ShareFlowConfig reports it visible and the stored opt-out flag is unset;
 * confirming the hint, or not showing it at all, calls dispatch, while its negative button or a
 * cancel calls sendCancel. dispatch shows the service agreement with the caller's listeners for
 * code 0 and otherwise sends empty message 100 to the handler.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.customize.config.ShareFlowConfig;
import com.baidu.mapframework.common.prefs.SharedPrefs;

public class FlowHintDialog {

	/**
	 * Last service agreement dialog shown, kept so the next showServiceAgreement call can replace
	 * it.
	 */
	private AlertDialog dialog;

	public void checkAndShow(final int opCode, final Context context,
			final OnClickListener okListener,
			final OnClickListener cancelListener, final Handler handler) {
		// A stored isask of true suppresses the hint; the result is false when the context or the
		// preferences are null.
		boolean noAsk = isNoAskSet(context);
		boolean hasFlowHint = ShareFlowConfig.isFlowHintVisible(context);
		if (hasFlowHint && !noAsk) {
			OnClickListener okButtonListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dispatch(opCode, context, okListener, cancelListener,
							handler);
				}
			};
			OnClickListener cancelButtonListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					sendCancel(opCode, handler);
				}
			};
			View layout = View.inflate(context, R.layout.flow_alert, null);
			CheckBox chbox = (CheckBox) layout
					.findViewById(R.id.flow_hint_ask);
			// In this branch noAsk is always false, so the box starts unchecked; it is set before
			// the listener is attached, so this does not write the preference.
			chbox.setChecked(noAsk);
			chbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Each toggle is saved at once, so the choice sticks whichever button then
					// closes the dialog.
					setNoAsk(context, isChecked);
				}
			});
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
			alertDlg.setView(layout);
			alertDlg.setTitle(R.string.flow_hint_title);
			alertDlg.setPositiveButton(R.string.flow_hint_sure,
					okButtonListener);
			alertDlg.setNegativeButton(R.string.flow_hint_exit,
					cancelButtonListener);
			// A cancel ends the same way as the negative button.
			alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					sendCancel(opCode, handler);
				}
			});
			alertDlg.show();
		} else {
			// Hint hidden or opted out: proceed as if it had been confirmed.
			dispatch(opCode, context, okListener, cancelListener, handler);
		}
	}

	private void dispatch(final int opCode, final Context context,
			final OnClickListener okListener,
			final OnClickListener cancelListener, final Handler handler) {
		switch (opCode) {
		// Example: code 0 shows the agreement, while code 3 only sends message 100 to the handler.
		case 0:
			showServiceAgreement(context, okListener, cancelListener);
			break;
		default:
			sendResult(opCode, handler);
			break;
		}
	}

	private void sendCancel(final int opCode, final Handler handler) {
		// Only code 0 reports a cancel, using the same message 100 that sendResult sends; other
		// codes get nothing.
		switch (opCode) {
		case 0:
			if (handler != null) {
				handler.sendEmptyMessage(100);
			}
			break;
		default:
			break;
		}
	}

	private void sendResult(final int opCode, final Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(100);
		}
	}

	private boolean isNoAskSet(final Context context) {
		boolean result = false;
		if(context!=null){			
			SharedPrefs config = SharedPrefs.create(context, "map_pre_install");
			if (config != null) {
				result = config.getBoolean("isask", false);
			}
		}
		return result;
	}

	private void setNoAsk(final Context context, boolean isChecked) {
		if(context!=null){
			SharedPrefs config = SharedPrefs.create(context, "map_pre_install");
			if (config != null) {
				config.putBoolean("isask", isChecked);
			}
		}
	}

	public void showServiceAgreement(Context context,
			OnClickListener okListener, final OnClickListener cancelListener) {

        // The old dialog is dismissed only while its owner activity is known and not finishing;
        // the reference is dropped either way.
        if (dialog != null) {
            boolean isOwnerUnavailable = dialog.getOwnerActivity() == null
                    || dialog.getOwnerActivity().isFinishing();
            if (!isOwnerUnavailable) {
                dialog.dismiss();
            }
            dialog = null;
        }
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setMessage(R.string.service_items_detail);
        alertDlg.setTitle(R.string.service_items);
        alertDlg.setPositiveButton(R.string.accept, okListener);
        alertDlg.setNegativeButton(R.string.reject, cancelListener);
        // Releasing the back key calls the cancel listener. Returning false still lets the
        // dialog handle the key.
        alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Matching only ACTION_UP calls the listener once per press instead of for both
                // the down and up events.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                return false;
            }
        });
        dialog = alertDlg.create();
        dialog.show();
	}
}
