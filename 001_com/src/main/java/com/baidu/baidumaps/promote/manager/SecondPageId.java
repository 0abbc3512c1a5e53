/*
 * PageIdHolder subtype with no additions; it only forwards its id.
 */
package com.baidu.baidumaps.promote.manager;

public class SecondPageId extends PageIdHolder {

    public SecondPageId(final int id) {
        super(id);
    }
}
