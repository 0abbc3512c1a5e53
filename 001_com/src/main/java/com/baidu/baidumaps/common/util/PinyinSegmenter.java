package com.baidu.baidumaps.common.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into one token per character. A Han character becomes a PINYIN token holding its
 * pinyin (ICU's Han-Latin transliteration); any other character is a token of type 1 holding itself.
 */
public class PinyinSegmenter {
    public static final int PINYIN = 2;
    private static final PinyinSegmenter INSTANCE = new PinyinSegmenter();
    private Transliterator hanToLatin;

    public static class PinyinToken {
        public int type;
        public String pinyin;
        public String initials;
    }

    public static PinyinSegmenter getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<PinyinToken> segment(String input) {
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
        if (input == null) {
            return tokens;
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        for (int i = 0; i < input.length(); i++) {
            String c = input.substring(i, i + 1);
            PinyinToken token = new PinyinToken();
            if (Character.UnicodeScript.of(c.charAt(0)) == Character.UnicodeScript.HAN) {
                token.type = PINYIN;
                token.pinyin = hanToLatin.transliterate(c);
            } else {
                token.type = 1;
                token.pinyin = c;
            }
            token.initials = token.pinyin.isEmpty() ? "" : token.pinyin.substring(0, 1);
            tokens.add(token);
        }
        return tokens;
    }
}
