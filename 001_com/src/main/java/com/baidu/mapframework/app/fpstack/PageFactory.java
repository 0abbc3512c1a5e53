/*
 * Declares how pages are obtained by class name and tag, released and cached.
 */
package com.baidu.mapframework.app.fpstack;

interface PageFactory {
    String defaultTag = "";

    BasePage getPage(String pageClsName);

    BasePage getPageWithTag(String pageClsName, String pageTagString);

    void recyclePage(BasePage page);

    void clearCache();
}
