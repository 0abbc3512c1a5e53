/*
 * Holds an integer page id fixed at construction, with no setter.
 */
package com.baidu.baidumaps.promote.manager;

/**
 * 页面id处理
 *
 */
public class PageIdHolder {

    private int pageId;

    public int getPageId() {
        return pageId;
    }

    public PageIdHolder(final int id) {
        pageId = id;
    }
}
