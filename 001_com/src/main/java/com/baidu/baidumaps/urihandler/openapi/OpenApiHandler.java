/*
 * Runs an open-API URL. It records statistics from the raw URL and decodes the URL, then builds
 * the matching SchemeAction through OpenApiCommandFactory. When the action reports itself valid,
 * it is executed on the controller; otherwise a message is logged and a parse error shown.
 */
package com.baidu.baidumaps.urihandler.openapi;

import android.util.Log;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.BaseParser;
import com.baidu.baidumaps.scheme.action.SchemeAction;
import com.baidu.platform.comapi.statistics.StatisticsManager;

public class OpenApiHandler extends BaseParser {
    public OpenApiHandler(MapEntryController controller) {
        super(controller);
    }

    public void execute(String url) {
        String decodedUrl = LaunchModeHelper.decodeUrl(url);
        // Statistics read the undecoded URL, so the reported command name and "src" come from the
        // text as received.
        reportOpenApiStats(url);
        SchemeAction schemeAction = OpenApiCommandFactory.createCommand(decodedUrl);
        if (schemeAction.isValid()) {
            schemeAction.execute(controller);
        } else {
            Log.d(OpenApiConstants.TAG, "checkApiParams false");
            controller.showParseError();
        }
    }

    private void reportOpenApiStats(String url) {
        StatisticsManager.getInstance().putParam("type", UrlParamUtils.getCommandName(url));
        StatisticsManager.getInstance().putParam("src", (String) LaunchModeHelper.parseParams(url).get("src"));
        StatisticsManager.getInstance().sendStatAction("third_entry_openapi");
    }
}
