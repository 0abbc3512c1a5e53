/*
 * Sends a short URL string to SearchManager.searchByUrl from search() and returns the result.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.parser.SearchManager;

public class ShortUrlTask extends SearchWrapper {
	private String shortUrl;
	
	public ShortUrlTask(String shortURL) {
		this.shortUrl = shortURL;
	}
	
	@Override
	boolean search() {
		return SearchManager.getInstance().searchByUrl(shortUrl);
	}

}
