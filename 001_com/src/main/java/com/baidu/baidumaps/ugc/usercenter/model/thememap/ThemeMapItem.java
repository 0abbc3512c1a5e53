package com.baidu.baidumaps.ugc.usercenter.model.thememap;

import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapDetailsItem;

/**
 * A theme map: its texts and its places as the raw JSON array.
 */
public class ThemeMapItem extends ThemeMapDetailsItem {
    public String title;
    public String description;
    public String creator;
    public int favoriteCount;
    public String poisJson;
}
