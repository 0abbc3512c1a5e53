/*
 * Accepts every URL. On execute it extracts the street scape parameters with LaunchModeHelper and
 * passes them to the parser-package StreetScapeAction, which shares this class's simple name and
 * so is referenced by its full package.
 */
package com.baidu.baidumaps.scheme.action;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;

/**
 * 街景
 */
public class StreetScapeAction extends SchemeAction {
    private String url;

    public StreetScapeAction(String url) {
        this.url = url;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void execute(final MapEntryController controller) {
        com.baidu.baidumaps.b.parser.StreetScapeAction streetScapeParser =
                new com.baidu.baidumaps.b.parser.StreetScapeAction(controller);
        streetScapeParser.handleStreetScape(LaunchModeHelper.getStreetScapeParams(url));
    }
}
