/*
 * A single shared instance that splits link queries into decoded pairs and parses numbers with a
 * fallback default.
 */
package com.baidu.components.street.share;

import java.net.URLDecoder;
import java.util.HashMap;

/** Reads the query of a street view share or map link. */
public class UrlParser {
    private static final UrlParser INSTANCE = new UrlParser();

    public static UrlParser getInstance() {
        return INSTANCE;
    }

    /** The decoded key=value pairs after the first '?' (the whole text when there is none). */
    public HashMap<String, String> parse(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        // When there is no '?', q is -1 and substring(0) keeps the whole text.
        int q = url.indexOf('?');
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty key are skipped. A repeated key keeps its last value,
            // e.g. "a?x=1&x=2" gives x=2, and "+" decodes to a space.
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    // If decoding fails, the raw text is kept.
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so null returns the default.
     */
    public int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Double.parseDouble throws NullPointerException on null, so both exceptions fall back to the
     * default.
     */
    public double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException e) {
            return defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
