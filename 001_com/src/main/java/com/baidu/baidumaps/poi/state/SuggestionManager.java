/*
 * Lazily created singleton that answers suggestion queries from the favorites list, keeping the
 * last result in its suggestions field.
 */
package com.baidu.baidumaps.poi.state;

import com.baidu.platform.comapi.fav.FavoriteManager;

import java.util.ArrayList;

public class SuggestionManager {

    private ArrayList<String> suggestions = null;
    private static SuggestionManager instance = null;
    private SuggestionManager() {
    }
    public static SuggestionManager getInstance() {
        if(instance == null) {
            instance = new SuggestionManager();
        }
        return instance;
    }

    /**
     * A negative maxCount returns null after emptying the kept list. Otherwise the list is
     * replaced by what listFavorites returns for text and maxCount, or null is returned when no
     * favorite manager exists.
     */
    public ArrayList<String> getSuggestions(String text, int maxCount) {
        if(suggestions == null) {
            suggestions = new ArrayList<String>();
        }
        suggestions.clear();
        if(maxCount < 0 ) {
            return null;
        }
        if(FavoriteManager.getInstance() != null) {
            suggestions = FavoriteManager.getInstance().listFavorites(text, maxCount);
            return suggestions;
        } else {
            return null;
        }
    }
}
