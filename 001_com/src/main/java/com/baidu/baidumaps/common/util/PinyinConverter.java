/*
 * Turns input into an uppercase string from the segmenter's tokens: type-2 tokens add their
 * initials and all others add their full pinyin. A null or empty token list gives "".
 */
package com.baidu.baidumaps.common.util;

import java.util.ArrayList;

public class PinyinConverter {
    public static String convert(String input) {
        ArrayList<PinyinSegmenter.PinyinToken> token = PinyinSegmenter.getInstance().segment(input);
        
        StringBuilder sb = new StringBuilder();
        
        if (token != null && token.size() > 0) {
            for (PinyinSegmenter.PinyinToken pt : token) {
                if (2 == pt.type) {
                    sb.append(pt.initials);
                } else {
                    sb.append(pt.pinyin);
                }
            }
        }
        
        return sb.toString().toUpperCase();
    }
}
