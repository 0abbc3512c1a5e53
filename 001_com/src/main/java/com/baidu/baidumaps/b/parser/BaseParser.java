package com.baidu.baidumaps.b.parser;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;

public class BaseParser {

    protected MapEntryController controller;

    public BaseParser(MapEntryController controller) {
        this.controller = controller;
        controller.addParser(this);
    }

    public BaseParser(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
        this.controller = controller;
        controller.addParser(this);
        controller.setMode(mode);
    }

    /**
     * Receives the type of a finished search; subclasses override it.
     * @param type the search type
     */
    public void onResult(int type) {
    }
}
