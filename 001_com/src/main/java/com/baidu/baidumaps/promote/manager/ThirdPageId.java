/*
 * PageIdHolder subtype adding no behaviour; it only passes its id up.
 */
package com.baidu.baidumaps.promote.manager;

public class ThirdPageId extends PageIdHolder {

    public ThirdPageId(final int id) {
        super(id);
    }
}
