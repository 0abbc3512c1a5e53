package com.baidu.baidumaps.b.parser;

import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PoiSearchAction;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.BusResult;

public class PoiUidParser extends BaseParser {

    public PoiUidParser(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
        super(controller, mode);
    }

    /**
     * To show the poi detail by the UID We can search a poi by the uid we got,
     * then use handler to reach the detail page.
     *
     * @param uid the uid of a poi;
     */
    public void parseUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            controller.showParseError();
            return;
        }

        SearchRequestManager.getInstance().runPoiDetail(
                new UidQueryTask(uid, null));
    }

    @Override
    public void onResult(int type) {
        super.onResult(type);
        if (type == 6) {

            BusResult info = (BusResult) SearchResultFacade.getInstance()
                    .getResult(
                            6,
                            1);
            handleInfo(info);
        }
    }


    /**
     * Opens the search detail page once the poi detail result has arrived.
     *
     * @param info the poi detail result
     */
    public void handleInfo(BusResult info) {
        if (info == null) {
            controller.showParseError();
            return;
        } else {
            PoiSearchAction redirector = new PoiSearchAction(controller);
            redirector.showSearchDetail();
        }
    }
}
