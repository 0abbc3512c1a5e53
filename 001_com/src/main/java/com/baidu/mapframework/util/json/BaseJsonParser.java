package com.baidu.mapframework.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the response parsers. Subclasses override one of parse, parseModel or parseResponse
 * (the three names in use); parse reaches whichever one is overridden.
 */
public abstract class BaseJsonParser implements JsonParser<ResponseModel> {

    @Override
    public ResponseModel parse(JSONObject jsonObject) throws JSONException {
        return parseModel(jsonObject);
    }

    public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
        return parseResponse(jsonObject);
    }

    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return null;
    }

    /**
     * Parses each object of a JSON array text with parser. With skipBad an entry that fails is left
     * out; otherwise its JSONException is thrown.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    /**
     * Reads the whole stream as text in the given charset and parses it as a JSON object.
     */
    public static JSONObject readString(java.io.InputStream in, String charset)
            throws java.io.IOException, JSONException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new JSONObject(out.toString(charset));
    }

    public static ArrayList parseList(String json, JsonParser parser, boolean skipBad) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(parser.parse(array.getJSONObject(i)));
            } catch (JSONException e) {
                if (!skipBad) {
                    throw e;
                }
            }
        }
        return list;
    }
}
