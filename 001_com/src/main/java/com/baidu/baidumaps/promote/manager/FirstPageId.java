/*
 * PageIdHolder subtype that adds nothing and only forwards its id.
 */
package com.baidu.baidumaps.promote.manager;

public class FirstPageId extends PageIdHolder {

    public FirstPageId(final int id) {
        super(id);
    }
}
