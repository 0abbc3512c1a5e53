/*
 * Parses query parameters from a URL into a map and builds a signature by hashing the key-sorted
 * parameters followed by SIGN_KEY.
 */
package com.baidu.components.uploadpic.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * URL的参数类，用于获取相应的参数值。
 *
 */
public class UrlParams {
    
	public static String SIGN_KEY="YOUR_SIGN_KEY";
	public static final String PRODUCT_NAME = "mapandroid";
	
	public static HashMap<String,String>parseUrlParams(String url){
		// For example, "a?x=1&y=2" becomes "a&x=1&y=2" and the text after the first & splits into
		// x=1 and y=2; pieces without = are skipped, a repeated key keeps its last value, and a
		// URL without ? gives null.
		if(url.indexOf("?") != -1){
            String params = url.replaceAll("\\?", "\\&"); 
            HashMap<String,String>urlParams = new HashMap<String,String>();
            int indStart = params.indexOf("&");
            String keyValues[] = params.substring(indStart+1,params.length()).split("&");
            for(String keyValue: keyValues){
            	int ind = keyValue.indexOf("=");
            	if(ind != -1){
            		String key = keyValue.substring(0, ind);
            		String value = keyValue.substring(ind + 1, keyValue.length());
            		urlParams.put(key, value);
            	}
            }
            return urlParams;
		}
		return null;
    }
	
	public static String buildSignature(HashMap<String,String> urlParams){
		if(urlParams != null && !urlParams.isEmpty()){
			Iterator<String> it  = urlParams.keySet().iterator();
			ArrayList<String> al = new ArrayList<String>();
			while(it.hasNext()){
				al.add(it.next());
			}
			// Sorting the keys makes the signature independent of HashMap order; for example,
			// {b=2, a=1} hashes "a=1b=2" followed by SIGN_KEY.
			Collections.sort(al);
			StringBuffer sb = new StringBuffer(); 
			for(String key : al){
				sb.append(key);
				sb.append("=");
				String value = urlParams.get(key);
				sb.append(value);
			}
			sb.append(SIGN_KEY);
			return HashUtil.hash(sb.toString());
		}
		// A null or empty map returns an empty string without hashing.
		return "";
	}
	
}
