/*
 * Small static string helpers with null and empty checks, for extracting phone digits and testing
 * for an http URL.
 */
package com.baidu.components.platform.manager.util;

import android.text.TextUtils;

public class StringHelper {

    public static String extractPhoneDigits(String phoneString) {

        if (isEmpty(phoneString)) {
            return "";
        }

        // 取第一个逗号前的号码，去掉所有非数字字符
        int first = phoneString.indexOf(",");

        // Only the part before the first comma is kept. For example, "(010) 123-45,678" becomes
        // "(010) 123-45", and then "01012345" after the non-digits are removed.
        String result = first == -1 ? phoneString : phoneString.substring(0, first);

        result = result.replaceAll("[^0-9]", "");

        return result;
    }

    /**
     * 用于判断char序列是否为空
     *
     * @param cs 需要判断的char序列
     * @return 空：true ；非空：false
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * 检查url是否为http://开头的url
     *
     * @param url 需要判断的url
     * @return 是 或者 不是
     */
    public static boolean isHttpUrl(String url) {

        return !TextUtils.isEmpty(url) && url.indexOf("http://") == 0;
    }

}
