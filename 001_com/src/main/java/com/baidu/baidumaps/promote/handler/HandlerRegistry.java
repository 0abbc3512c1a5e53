/*
 * Fills the given map with the handlers the dispatcher routes to, each keyed by the URL part
 * before "?".
 */
package com.baidu.baidumaps.promote.handler;

import java.util.HashMap;

public class HandlerRegistry {
	public static final void registerHandlers(HashMap<String, PromoteHandler> handlers) {
		handlers.put("nearbysearch", new SearchHandler());
		handlers.put("shareCost", new ShareHandler());
	}

}
