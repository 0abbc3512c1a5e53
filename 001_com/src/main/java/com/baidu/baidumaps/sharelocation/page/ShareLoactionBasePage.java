/*
 * Base page for the share-location pages. It hides the soft keyboard when the view is destroyed
 * and sends back navigation through an overridable consumeBack hook; goBack3 leaves the page only
 * when consumeBack returns false.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapframework.app.fpstack.BasePage;

public class ShareLoactionBasePage extends BasePage {

	@Override
	public void onDestroyView() {
		// Runs before super so that getView still returns the view whose window token is used.
		hideKeyboard();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void hideKeyboard() {
		FragmentActivity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public boolean onBackPressed() {
		return consumeBack() ? true : super.onBackPressed();
	}
	
	protected boolean consumeBack() {
		return false;
	}

	protected void goBack3(Bundle arguments) {
		if (!consumeBack()) {
			getPageManager().goBack(arguments);
		}
	}

}
