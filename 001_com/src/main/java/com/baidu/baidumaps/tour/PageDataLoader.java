/*
 * Base class for objects that fetch data for a page and report back through a DataLoadListener. It
 * holds a non-null page from construction until onDestroy clears it, and it provides empty
 * lifecycle hooks that subclasses override and the owning page calls in step with its own
 * lifecycle.
 */
package com.baidu.baidumaps.tour;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.mapframework.app.fpstack.BasePage;

abstract class PageDataLoader {
	/*
	 * The listener interface called after data load finished.
	 */
	public interface DataLoadListener {
		void onDataLoaded();

		void onDataError(int errorCode);
	}

	// This listener will be called after data load finished.
	public volatile DataLoadListener dataListener;

	private BasePage page;

	public PageDataLoader(BasePage page) {
		if (page == null) {
			throw new NullPointerException();
		}
		this.page = page;
	}

	public void setDataListener(DataLoadListener dataListener) {
		this.dataListener = dataListener;
	}

	protected final BasePage getPage() {
		return page;
	}

	protected void onLoadSuccess() {
	}

	protected void onDestroy() {
		page = null;
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onViewCreated() {
	}

	protected void onSaveState(Bundle outState) {
	}

	protected void onRestoreState(Bundle savedInstanceState) {
	}

	protected void onConfigChanged(Configuration newConfig) {

	}

	protected void onNewIntent(Intent newIntent) {
	}
}
