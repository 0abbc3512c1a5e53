/*
 * Turns a URL's query-like tail into a map with URL-encoded values, and signs a map by joining its
 * sorted keys and values.
 */
package com.baidu.baidumaps.ugc.usercenter.data;

import com.baidu.mapframework.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class UrlParams {

    public static HashMap<String, String> parseParams(String url) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // Everything up to and including the first "&" is skipped. With no "&", indexOf returns
        // -1, so the whole string is parsed.
        int index = url.indexOf("&");
        String str = url.substring(index+1,url.length());
        String[] keyValue = str.split("&");
        // Pieces without "=" are dropped, and a repeated key keeps its last value. For example,
        // "page&k=a b&flag" gives {k: "a+b"}.
        for(String string:keyValue){
            int index2 = string.indexOf("=");
            if(index2 != -1){
                String key = string.substring(0,index2);
                String value = string.substring(index2+1,string.length());
                try {
                    value = URLEncoder.encode(value,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                urlParams.put(key, value);
            }
        }
        return urlParams;
    }

    public static String signParams(HashMap<String, String> urlParams) {
        // A null or empty map gives "" without calling SignUtil.
        if(urlParams == null || urlParams.isEmpty()){
            return "";
        }
        Iterator<String> it = urlParams.keySet().iterator();
        ArrayList<String> al = new ArrayList<String>();
        while(it.hasNext()){
            al.add(it.next());
        }
        // Sorting the keys makes the signed text independent of HashMap order. For example, {b:2,
        // a:1} is signed as "a=1b=2", with no separator between pairs.
        Collections.sort(al);
        StringBuffer sb = new StringBuffer();
        for(String string:al){
            sb.append(string);
            sb.append("=");
            String item = (String) urlParams.get(string);
            sb.append(item);
        }
        return SignUtil.sign(sb.toString());
    }

}
