/*
 * Loads hot words from HotWords.dat in the cache directory as one HotWordsResult, replacing
 * KeyConfig's city and style parsing with HotWordsResult.parse.
 */
package com.baidu.baidumaps.common.searchkey;

import com.baidu.baidumaps.common.hotwords.HotWordsResult;

import org.json.JSONException;

public class HotWordsConfig extends KeyConfig {

    private static final String FILE_NAME = "/HotWords.dat";
    private static final String HOTWORDS_KEY = "hotwords_default";
    private static HotWordsConfig hotWords = null;
    /**
     * No initializer, because parseConfig sets this during the superclass constructor and an
     * initializer would reset it afterwards.
     */
    private HotWordsResult hotWordsResult;

    public HotWordsConfig() {
        super(HOTWORDS_KEY, FILE_NAME);
    }

    public static HotWordsConfig getInstance() {
        if (hotWords == null) {
            hotWords = new HotWordsConfig();
        }
        return hotWords;
    }

    @Override
    public void clearInstance() {
        hotWords = null;
    }

    /**
     * No maps are needed, because the overridden parseConfig never touches cityMap or styleMap.
     */
    @Override
    public void initMaps() {
    }

    @Override
    public void parseConfig(String cfgJsonString, String keyKind) throws JSONException {
        // Only content loaded under "hotwords_default" is parsed; any other kind is ignored.
        if (keyKind != null && keyKind.equals(HOTWORDS_KEY)) {
            hotWordsResult = HotWordsResult.parse(cfgJsonString);
        }
    }

    /**
     * Stays null if the file was missing or reading it failed.
     */
    public HotWordsResult getHotWords() {
        synchronized (lock) {
            return hotWordsResult;
        }
    }
}
