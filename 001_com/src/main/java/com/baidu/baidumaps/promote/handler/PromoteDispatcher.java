/*
 * Routes URLs from the promotion web page to handlers: the text before the first "?" picks a
 * handler, and the rest is parsed into a decoded parameter map for it. init must run before
 * dispatch. It creates the ShareHelper, fills the handler map through HandlerRegistry, and drops
 * any handler whose init fails. destroy releases every handler and clears the map and helper,
 * after which dispatch ignores all URLs until init runs again. The handler map is static, so every
 * dispatcher instance shares it, and a later init or destroy replaces it for all of them.
 */
package com.baidu.baidumaps.promote.handler;

import android.net.Uri;

import com.baidu.baidumaps.promote.PromoteWebPage;
import com.baidu.baidumaps.promote.manager.ShareHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PromoteDispatcher {
    public ShareHelper shareHelper;
    public PromoteWebPage page;

    private static HashMap<String, PromoteHandler> handlers;

    public PromoteDispatcher(PromoteWebPage page) {
        this.page = page;
    }

    /**
     * For example, "nearbysearch?wd=cafe" selects the handler under "nearbysearch" and passes it
     * {wd=cafe}. A URL without "?", or with an unregistered key, does nothing.
     */
    public void dispatch(String url) {
    	int index = url.indexOf("?");
    	if(index >= 0) {
	        String key = url.substring(0, index);
	
	        if (handlers != null && handlers.get(key) != null) {
	            PromoteHandler handler = handlers.get(key);
	            
	            // Skips the "?" itself, so the query string starts right after it.
	            index += 1;
	            handler.handle(parseQuery(url.substring(index)));
	        }
    	}
    }

    public void init() {
    	// Must come before the handlers are initialised, because ShareHandler.init copies this
    	// field from its parent.
    	shareHelper = new ShareHelper(page.getActivity());
    	
    	handlers = new HashMap<String, PromoteHandler>();
    	HandlerRegistry.registerHandlers(handlers);
    	
    	Set<Map.Entry<String, PromoteHandler>> set = handlers.entrySet();
    	Iterator<Map.Entry<String, PromoteHandler>> it = set.iterator();
    	
    	while (it.hasNext()) {
    		Map.Entry<String, PromoteHandler> entry = it.next();
    		
    		// A handler that fails init is released, then removed through the iterator; removing
    		// it from the map directly inside this loop would throw a
    		// ConcurrentModificationException.
    		if (!entry.getValue().init(this)) {
    			entry.getValue().release();
    			it.remove();
    		}
    	}
    }

    public void destroy() {
    	if (handlers != null) {
    	Set<Map.Entry<String, PromoteHandler>> set = handlers.entrySet();
    	Iterator<Map.Entry<String, PromoteHandler>> it = set.iterator();

    	while (it.hasNext()) {
    		Map.Entry<String, PromoteHandler> entry = it.next();
    		entry.getValue().release();
    	}
    	}
    	
    	handlers = null;
    	shareHelper = null;
    }

    /**
     * 解析url中的参数
     *
     * @param strUrl
     *            query string of the url
     * @return <key,value>
     */
    private HashMap<String, String> parseQuery(String strUrl) {
        // Example: "wd=coffee%20shop&x=&=y&z" gives {wd="coffee shop"}. Pairs with an empty key,
        // an empty value or no "=" are dropped, a repeated key keeps its last value, and "a=b=c"
        // stores only "b".
        HashMap<String, String> mapRequest = new HashMap<String, String>();
        if (strUrl != "") {
            String[] arrSplit = null;
            arrSplit = strUrl.split("[&]");
            for (String strSplit : arrSplit) {
                String strValue = null;
                String[] arrSplitEqual = null;
                arrSplitEqual = strSplit.split("[=]");
                if (arrSplitEqual != null && arrSplitEqual.length > 1 && !"".equals(arrSplitEqual[0]) && !"".equals(arrSplitEqual[1])) {
                    strValue = Uri.decode(arrSplitEqual[1]);
                    mapRequest.put(arrSplitEqual[0], strValue);
                }
            }
        }
        return mapRequest;
    }
}
