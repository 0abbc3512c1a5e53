/*
 * Failure event holding the RouteSegment passed to its constructor, returned by getResult.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.platform.comapi.parser.RouteSegment;

public class SearchFailure extends FailureBase {
	public SearchFailure(RouteSegment r) {
		result = r;
	}

	public RouteSegment getResult() {
		return result;
	}

	private RouteSegment result;
}
