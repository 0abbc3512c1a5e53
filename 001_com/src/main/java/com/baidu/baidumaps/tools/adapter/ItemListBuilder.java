/*
 * Keeps one ArrayList of list items that each public method changes and returns, so callers share
 * a live reference. Items added here start with type -1. removeItems deletes entries by text,
 * collapses runs of "tag" items into one, and then assigns layout types 0 to 4 so that each group
 * between tags draws as one joined block.
 */
package com.baidu.baidumaps.tools.adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemListBuilder {

    private ArrayList<ListItem> items;

    public ItemListBuilder() {
        items = new ArrayList<>();
    }

    /**
     * Each map needs a String under "paraValue", an Integer under "resId" and a Boolean under
     * "isShowRedPoint"; a missing resId or flag makes unboxing throw a NullPointerException.
     */
    public ArrayList<ListItem> addItemsFromMaps(ArrayList<HashMap<String, Object>> toolsData) {
        for (int i = 0; i < toolsData.size(); i++) {
            items.add(new ImageListItem(
                    (String) toolsData.get(i).get("paraValue"), -1,
                    (Integer) toolsData.get(i).get("resId"),
                    (Boolean) toolsData.get(i).get("isShowRedPoint")));

        }
        return items;
    }

    public ArrayList<ListItem> addItem(String item, int iconResId, boolean isShowRedPoint) {
        items.add(new ImageListItem(item, -1, iconResId, isShowRedPoint));
        return items;
    }

    public ArrayList<ListItem> removeItems(ArrayList<String> toolsData) {
        for (String itemName : toolsData) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).text.equals(itemName)) {
                    // Stepping i back after a removal makes the loop recheck the element that
                    // shifted into slot i, so neighbouring duplicates are all removed.
                    items.remove(i--);
                }
            }
        }
        mergeAdjacentTags();
        return items;
    }

    /**
     * Removes the first tag of an adjacent pair and rescans from the start until no pair is left;
     * for example, tag, tag, tag shrinks to a single tag after two removals.
     */
    private void mergeAdjacentTags() {
        boolean find = true;
        while (find) {
            find = false;
            for (int i = 0; i < items.size() - 1; i++) {
                if (items.get(i).text.equals("tag") &&
                        items.get(i + 1).text.equals("tag")) {
                    items.remove(i);
                    find = true;
                    break;
                }
            }
        }
        assignViewTypes(); // 重新分配样式
    }

    /**
     * end holds the index of the last tag seen and starts at -1. Each tag closes the group since
     * the previous tag, and the final call styles the group after the last tag; for example, A,
     * tag, B, C, D gives A 0, tag 4, B 1, C 2, D 3.
     */
    private void assignViewTypes() {
        int start, end = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).text.equals("tag")) {
                start = end;
                end = i;
                items.get(i).type = 4;
                assignTypeRange(start + 1, end - 1);
            }
        }
        assignTypeRange(end + 1, items.size() - 1);
    }

    private void assignTypeRange(int start, int end) {
        // An empty group leaves types unchanged, as happens after a leading tag or after a
        // trailing one.
        if (start <= end) {
            if (start == end) {
                items.get(start).type = 0;
            } else {
                if (start + 1 == end) {
                    items.get(start).type = 1;
                    items.get(end).type = 3;
                } else {
                    items.get(start).type = 1;
                    items.get(end).type = 3;
                    for (int i = start + 1; i < end; i++) {
                        items.get(i).type = 2;
                    }
                }
            }
        }
    }

    public void clear() {
        items.clear();
    }

}
