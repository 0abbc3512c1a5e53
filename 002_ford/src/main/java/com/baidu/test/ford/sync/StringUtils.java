package com.baidu.test.ford.sync;

public class StringUtils {

	/**
	 * @param str 字符串
	 * 判断字符串是否为 null 或只含空白
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so null, empty and ASCII-whitespace strings
		// are all blank.
		if (str == null || "".equals(str.trim())) {
			return true;
		} else {
			return false;
		}
	}

}
