/*
 * Reads typed values out of org.json objects with fallbacks, tests whether a string parses as a
 * JSON object, and converts between a flat JSONObject and an Android Bundle in both directions.
 * The getters return the caller's default when the object is null, the key is empty or the key is
 * absent. The conversions return null when any exception occurs, and toJsonString builds on
 * toJson.
 */
package com.baidu.mapframework.util;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * 获取int值
     */
    public static int getInt(JSONObject jsonObject,String path,int defaultValue) {
    	int result = defaultValue;
    	// The has() check makes a missing key yield defaultValue instead of optInt's own fallback
    	// of 0; a present but non-numeric value such as {"a":"x"} still returns 0 even when the
    	// default is 5.
    	if (jsonObject != null && !TextUtils.isEmpty(path) && jsonObject.has(path)) {
    		result = jsonObject.optInt(path);
    	}
    	
        return result;
    }
    
    public static int getInt(JSONObject jsonObject,String path) {
        return getInt(jsonObject, path,0);
    }
    
    /**
     * 获取String值
     */
    public static String getString(JSONObject jsonObject,String path,String defaultValue) {
    	String result = defaultValue;
    	// A present key of any type comes back as text, so a number 3 gives "3".
    	if (jsonObject != null && !TextUtils.isEmpty(path) && jsonObject.has(path)) {
    		result = jsonObject.optString(path);
        }
        return result;
    }
    
    public static String getString(JSONObject jsonObject,String path) {
        return getString(jsonObject, path,"");
    }
    
    public static boolean isJson(String json){
    	boolean isjson = false;
    	try {
    		// Only JSON object text succeeds; array text such as "[1]" makes the constructor
    		// throw, so the result is false.
    		new JSONObject(json);
    		isjson = true;
		} catch (Exception e) {
			isjson = false;
		}
    	return isjson;
    }


    /**
     * Json string to Bundle object
     *
     * @param jsonContains
     * @return Bundle bundle
     */
    public static Bundle toBundle(String jsonContains){
        try {
            JSONObject jsonObj = new JSONObject(jsonContains);
            Iterator<String> iterate = jsonObj.keys();
            Bundle bundle = new Bundle();
            while(iterate.hasNext()){
                String key = iterate.next();
                // Only top-level keys are copied and every value is stored as a string, so {"n":1}
                // puts "1" under "n" and a nested object is stored as its JSON text.
                String value = jsonObj.optString(key);
                bundle.putString(key, value);
            }
            return bundle;
        }
        catch (Exception e) {
        }
        // Reached only when parsing or copying threw.
        return null;
    }

    /**
     *  Convert Bundle object to JSONObject.
     *
     *
     * @param bundle
     * @return JSONObject
     */
    public static JSONObject toJson(Bundle bundle){
        try{

            JSONObject jsonObject = new JSONObject();
            // A null bundle throws here inside the try, so the method returns null.
            Iterator<String> iterator = bundle.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                Object bundleValue = bundle.get(key);
                // Bundle values are put as the objects they are, without conversion; if any put
                // throws, the whole conversion returns null.
                jsonObject.put(key, bundleValue);
            }

            return jsonObject;
        }
        catch (Exception e) {
        }
        return null;
    }

    public static String toJsonString(Bundle bundle){
        String values = null;
        try {
            // When toJson returns null, calling toString throws and the catch leaves values null.
            values = toJson(bundle).toString();
        }catch (Exception e){

        }
        return values;
    }
    
    

}
