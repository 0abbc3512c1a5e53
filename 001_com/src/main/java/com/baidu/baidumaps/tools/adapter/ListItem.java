/*
 * Base list entry: display text plus the layout type that the adapter switches on.
 */
package com.baidu.baidumaps.tools.adapter;

public abstract class ListItem {
    public String text;
    public int type;
    public ListItem(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
