/*
 * Sends a share id to SearchManager.searchByShareId when search() runs and returns that call's
 * result.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.parser.SearchManager;

public class ShareQueryTask extends SearchWrapper {

	private String shareId;

	public ShareQueryTask(String shareId) {
		this.shareId = shareId;
	}

	@Override
	boolean search() {
		return SearchManager.getInstance().searchByShareId(shareId);
	}
}
