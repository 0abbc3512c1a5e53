/*
 * Runs one reverse-geocode lookup as an AsyncCommand. prepare sends the point and locate type to
 * SearchRequestManager, and results come back through the SearchResultFacade observable.
 * shouldHandle picks the notifications that belong to this lookup. compute either returns a
 * SearchFailure wrapping the address or delivers a FailureEvent. onTimeout cancels the request and
 * delivers a failure instead.
 */
package com.baidu.baidumaps.common.mapview;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.common.event.FailureBase;
import com.baidu.baidumaps.common.event.FailureEvent;
import com.baidu.baidumaps.common.event.SearchFailure;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.async.AsyncCommand;
import com.baidu.mapframework.util.async.ResultCallback;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.RouteSegment;

import java.util.Observable;

class ReverseGeocodeCommand extends AsyncCommand {
    private GeoPoint point;
    private LocateType type;

    /**
     * Order matters: prepare sends ordinal + 1 as "bt" (FIRST_LOCATION = 1, POINT_CLICK = 2),
     * so reordering or inserting constants changes the value sent.
     */
    public enum LocateType {
        FIRST_LOCATION,           //首次定位
        POINT_CLICK,              //点击图面
        MY_POSITION,
        FAVOUTITE,                //点击收藏夹
        SHARE_LOCATION               //从分享地点跳转
    }

    @Override
    protected Object compute(Object data) {
        return parseResult(data);
    }

    public ReverseGeocodeCommand(ResultCallback<FailureBase> action, LocateType type, GeoPoint point, long timeout) {
        super(SearchResultFacade.getInstance().getObservable(), action, timeout);
        this.point = point;
        this.type = type;
    }

    @Override
    protected void prepare() {
        Bundle extParams = new Bundle();
        // Only a map click (bt 2) can add the extf flag, and only when street view is enabled.
        extParams.putInt("bt", type.ordinal() + 1);
        if (extParams.getInt("bt") == 2) {
            if (SchemeRouter.getInstance().isStreetEnabled()) {
                extParams.putInt("extf", 1);
            }
        }
        // The point is passed as longitude, then latitude, both in the E6 units taken from
        // GeoPoint.
        SearchRequestManager.getInstance().runReverseGeocode(
                new ReverseGeocodeTask(new Point(point.getLongitudeE6(), point.getLatitudeE6()), extParams));
    }

    @Override
    protected boolean shouldHandle(Observable observable, Object data) {
        boolean result = false;
        if(data instanceof Integer) {
            int opType = ((Integer)data).intValue();
            // Accepts type 11 always, and type 0 only when the facade's last search type is 5;
            // anything else, including non-Integer data, is ignored.
            if(opType == 11
                    || (opType == 0 && SearchResultFacade.getInstance().getLastSearchType() == 5)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns null whenever a FailureEvent was delivered instead, and also returns null without
     * delivering anything for types other than 0 and 11.
     */
    protected FailureBase parseResult(Object data) {
        FailureBase failureBase = null;
        if(!(data instanceof Integer)) {
            deliver(new FailureEvent("数据类型错误"));

        } else {
            int opType = ((Integer)data).intValue();
            switch (opType) {
                case 0: {
                    deliver(new FailureEvent("反Geo搜索错误"));
                    break;
                }

                case 11: {
                    RouteSegment info = (RouteSegment) SearchResultFacade.getInstance()
                            .getResult(11, 1);

                    if (info == null) {
                        deliver(new FailureEvent("AddrResult is null"));
                        break;
                    }

                    // A missing name is replaced with a fixed placeholder label, so consumers
                    // always get a non-empty name; this edits the facade's stored result object.
                    if (TextUtils.isEmpty(info.name)) {
                        info.name = "未知地点";
                    }

                    failureBase = new SearchFailure(info);
                    break;
                }
            }
        }

        return failureBase;
    }

    @Override
    protected void onTimeout(boolean sendFailureAction) {
        // Cancels through a ResetTask, then delivers a failure that passes sendFailureAction into
        // the FailureEvent.
        SearchRequestManager.getInstance().runCancel(new ResetTask());
        deliver(new FailureEvent("终止请求", sendFailureAction));

    }
}
