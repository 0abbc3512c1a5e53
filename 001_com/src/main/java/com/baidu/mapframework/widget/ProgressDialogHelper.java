/*
 * Keeps at most one progress dialog in a static field and shows it through the activity's support
 * fragment manager. Every public show method goes through showDialog, which first dismisses the
 * previous dialog, so a new dialog replaces the old one. The variants differ only in the layout
 * id, title, message and cancel listener they pass to BMProgressDialog.
 */
package com.baidu.mapframework.widget;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * 标准等待弹出框
 * 
 */
public class ProgressDialogHelper {

	/**
	 * Shared by all callers and activities; null when no dialog is tracked.
	 */
	static BMProgressDialog progressDialog = null;

	private static void showDialog(FragmentActivity fragActivity, int lytID, String title, String message,
			DialogInterface.OnCancelListener cancelListener) {
		dismissDialog();

		// With no activity or fragment manager, the old dialog is still dismissed but nothing new
		// is shown.
		if (fragActivity == null || fragActivity.getSupportFragmentManager() == null) {
			return;
		}

		try {
			progressDialog = BMProgressDialog.newInstance(lytID, title, message, cancelListener);
			progressDialog.show(fragActivity.getSupportFragmentManager(), "BMProgressDialog");
		} catch (Exception ex) {
			// A failed show is only logged. The created instance stays referenced until the next
			// dismissDialog.
			ex.printStackTrace();
		}
		
	}

	public static void showDialogWithCancel(FragmentActivity fragActivity, String title, String message, DialogInterface.OnCancelListener cancelListener) {
		showDialog(fragActivity, 0, title, message, cancelListener);
	}

	public static void showMessageDialog(FragmentActivity fragActivity, String title, String message) {
		showDialog(fragActivity, 0, title, message, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	public static void showLayoutDialog(FragmentActivity fragActivity, int lytID, DialogInterface.OnCancelListener cancelListener) {
		showDialog(fragActivity, lytID, null, null, cancelListener);
	}

	public static void showCancelableDialog(FragmentActivity fragActivity, DialogInterface.OnCancelListener cancelListener) {
		showDialog(fragActivity, 0, null, null, cancelListener);
	}

	public static void dismissDialog() {
		// Without a fragment manager the dialog isn't attached, so dismiss is skipped; the
		// reference is cleared either way.
		if (progressDialog != null && progressDialog.getFragmentManager() != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
