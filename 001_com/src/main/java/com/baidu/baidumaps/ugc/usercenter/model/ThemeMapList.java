/*
 * Paged list of theme map entries; the paging fields come from PagedResponse, and entries
 * accumulate through addItem.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import java.util.ArrayList;

public class ThemeMapList extends PagedResponse {

    /**
     * 主题图列表
     */
    private ArrayList<ThemeMapListItem> items = new ArrayList<>();

    /**
     * 增加主题图列表
     */
    public void addItem(ThemeMapListItem item) {
        items.add(item);
    }

    /**
     * 获取主题图列表
     */
    public ArrayList<ThemeMapListItem> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

}
