/*
 * Requests place details for a uid plus an extra-parameter Bundle by calling
 * SearchManager.searchPlaceDetailsByUid from search(), with no city scope.
 */
package com.baidu.mapframework.query;

import android.os.Bundle;

import com.baidu.platform.comapi.parser.SearchManager;

public class UidQueryTask extends SearchWrapper {

	private String uid;
	private Bundle extParam;
	
	public UidQueryTask(String uid, Bundle extParam) {
		this.uid = uid;
		this.extParam = extParam;
	}
	
	@Override
	boolean search() {
		return SearchManager.getInstance().searchPlaceDetailsByUid(uid, extParam);
	}

}
