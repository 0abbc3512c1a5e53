/*
 * Base for the chain handlers, holding the entry controller that their parsers are built with.
 */
package com.baidu.baidumaps.b.intent;

import com.baidu.baidumaps.launcher.MapEntryController;

public class BaseHandler {

    protected MapEntryController controller;

    public BaseHandler(MapEntryController controller) {
        this.controller = controller;
    }
}
