/*
 * Turns a nested JSON manifest into a flat list of relative paths and MD5 strings. A key that
 * contains a dot is a file whose string value is its checksum, and any other key is a folder whose
 * object is walked recursively with the path prefix extended. For example
 * {"subway":{"bj.xml":"abc"}} yields one entry for "subway/bj.xml" with MD5 "abc". A key named
 * config.txt is left out at every level.
 */
package com.baidu.platform.comapi.filesync;

import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json配置解析器
 */
class FileConfigParser {

    public static final String TAG = "ConfigParser";

    /**
     * 无可解析的key时返回的空列表
     */
    private static final List<FileChecksum> EMPTY_FILES = new LinkedList<FileChecksum>();

    /**
     * 根据给定的JSONObject,解析出文件列表,
     * 以FileChecksum(filePath, md5)形式
     * 
     * @param jsonObject
     */
    public static List<FileChecksum> parse(JSONObject jsonObject) {
        Iterator<String> iter = jsonObject.keys();
        if (null != iter) {
            List<FileChecksum> fileChecksums = new LinkedList<FileChecksum>();
            parseInto(fileChecksums, jsonObject, "");
            return fileChecksums;
        } else {
            return EMPTY_FILES;
        }

    }

    private static void parseInto(List<FileChecksum> fileMd5List,
            JSONObject curObj, String prev) {

        Iterator<String> iter = curObj.keys();

        while (iter.hasNext()) {
            try {
                String s = iter.next();
                // 跳过空key
                if (s == null || "".equals(s))
                    continue;
                // 包含"."视为文件
                if (s.contains(".")) {
                    //过滤配置文件
                    if (!"config.txt".equals(s))
                        fileMd5List.add(new FileChecksum(new File(prev + s), curObj.getString(s)));
                } else {
                    // 否则视为文件夹，递归解析
                    parseInto(fileMd5List, curObj.getJSONObject(s), prev + s + "/");
                }
            } catch (JSONException e) {
                // A bad value for one key is logged and skipped, and the remaining keys are still
                // parsed.
                Log.e(TAG, "", e);
            }
        }

    }
}
