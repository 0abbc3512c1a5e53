/*
 * Passes POI detail results to a UI Handler: once register adds it as an observer of the search
 * result facade, each detail result is stored in the public result field and announced as a
 * message with what 101.
 */
package com.baidu.baidumaps.nearby.search;

import android.os.Handler;
import android.os.Message;

import com.baidu.baidumaps.poi.controller.PoiCommonController;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.PlaceResult;

public class NearbySearchListener extends PoiCommonController {
    
    public Handler handler;
    
    public PlaceResult result;
    
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    @Override
    public void onDetailResult(PlaceResult result) {
        super.onDetailResult(result);
        this.result = result;
        // The handler must be set before results arrive; the message carries no data, so receivers
        // read result instead.
        Message.obtain(handler, 101).sendToTarget();
    }

    @Override
    public void register() {
        SearchResultFacade.getInstance().addObserver(this);
    }

    @Override
    public void unregister() {
        SearchResultFacade.getInstance().removeObserver(this);
    }
    
}
