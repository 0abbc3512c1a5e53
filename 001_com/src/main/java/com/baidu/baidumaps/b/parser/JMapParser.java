/*
 * Resolves a short link in two steps. parseUrl queues a long-URL request, and onResult later
 * receives the finished search type. On type 7, the name tag is read back from the shared result
 * store, and the long URL's query parameters decide which page opens. The BaseParser constructor
 * registers this parser with the controller through addParser.
 */
package com.baidu.baidumaps.b.parser;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.intent.JMapRouteHandler;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.ShortUrlTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.NameTag;

public class JMapParser extends BaseParser {

    private static final String LOCSHARE_PATH = "locshare";
    public JMapParser(MapEntryController controller) {
        super(controller);
    }

    /**
     * Resolves the short url; the result arrives in onResult.
     */
    public void parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            controller.showParseError();
            return;
        }

        SearchRequestManager.getInstance().runLongUrl(
                new ShortUrlTask(url));
    }

    @Override
    public void onResult(int searchType) {
        super.onResult(searchType);
        // Any other type is ignored. Only type 7 is read as the name tag this parser needs.
        if (searchType == 7) {
            NameTag nameTag = (NameTag) SearchResultFacade.getInstance()
                    .getResult(7, 1);
            handleResult(nameTag);
        }
    }

    private void handleResult(NameTag nameTag) {
        // A missing tag, an empty URL or a tag type other than 508 is reported as a parse error.
        if (nameTag == null || TextUtils.isEmpty(nameTag.url) || nameTag.typeId != 508) {
            controller.showParseError();
            return;
        }
        String longUrl = LaunchModeHelper.decodeUrl(nameTag.url);
        Bundle args = LaunchModeHelper.parseToBundle(longUrl);

        // The branches are checked in order, so a long URL containing "locshare" anywhere wins
        // even if it also has a uid. For example, ?uid=a&panoid=b opens the POI by uid and never
        // reaches the street-view branch.
        if (longUrl.contains(LOCSHARE_PATH)) {
            ShareLocationAction parser = new ShareLocationAction(controller);
            parser.openSharedLocation(args.getString("aid"));
        } else if (args.containsKey("uid")) {
            PoiUidParser poiUidParser = new PoiUidParser(controller, LaunchModeHelper.LaunchMode.MAP_MODE);
            poiUidParser.parseUid(args.getString("uid"));
        } else if (args.containsKey("poiShareId")) {
            PoiShareParser poiRGCParser = new PoiShareParser(controller);
            poiRGCParser.parseShareId(args.getString("poiShareId"));
        }  else if (args.containsKey("panoid")) {
            StreetScapeAction parser = new StreetScapeAction(controller);
            parser.handleStreetScape(args);
        } else {
            // If none of the known keys is present, the bundle built from the long URL gets the
            // route flag and is sent to the route search page in map mode.
            args.putBoolean(JMapRouteHandler.J_MAP_ROUTE_KEY, true);
            PageAction redirector = new PageAction(controller, LaunchModeHelper.LaunchMode.MAP_MODE);
            redirector.openPage(RouteSearchPage.class, args);
        }
    }
}
