/*
 * Listens to the search result facade and turns each finished search into a typed callback.
 * register adds this object as an observer and unregister removes it. While registered, update
 * checks that the notification came from a SearchResultHolder, reads the Integer result type,
 * fetches the matching result from the facade and calls the callback for that type. Every callback
 * but onRawResult dismisses the shared progress dialog, and onError also shows a toast.
 * handleClientResult separately scans client invoke items: a jumpto whose alias maps to "taxi"
 * sends message 112 to the caller's handler, and items it cannot handle show an update tip toast.
 */
package com.baidu.baidumaps.poi.controller;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.jump.JumpConfig;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.LocationRef;
import com.baidu.platform.comapi.parser.LocationText;
import com.baidu.platform.comapi.parser.MapLocation;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.SuggestParam;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PoiCommonController implements SearchResultListener, Observer {
    public static final String TAG = "PoiCommonController";
    /**
     * When the dialog it is attached to is cancelled, it runs a ResetTask through the request
     * manager's cancel path and then dismisses the shared progress dialog.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            SearchRequestManager.getInstance().runCancel(new ResetTask());
            ProgressDialogHelper.dismissDialog();
        }
    };

    @Override
    public void onAddressResult(String address, int startType) {
        ProgressDialogHelper.dismissDialog();

    }

    @Override
    public void onAreaResult(CityInfo area) {
        ProgressDialogHelper.dismissDialog();

    }

    @Override
    public void onDetailResult(PlaceResult result) {
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onError(int errorcode) {
        ProgressDialogHelper.dismissDialog();
        // The toast text is looked up in the facade by error code, using the application context
        // so no activity is needed.
        MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(),
                SearchResultFacade.getInstance().getErrorMessage(errorcode));
    }

    @Override
    public void onKeywordResult(String keyword) {
        ProgressDialogHelper.dismissDialog();

    }

    @Override
    public void onRawResult(AddressComponents result) {

    }

    @Override
    public void onSecondaryResult(NameTag tag) {
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onSearchResult(SuggestParam result) {
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onStationResult(MapLocation nearByStation) {
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onTextResult(String text, int requestId) {
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onTitleResult(String title, int subListenerType) {
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onSuggestResult(CityResult result) {
        ProgressDialogHelper.dismissDialog();
    }

    public String getCachedString() {
        // Reads the type-1 result with second argument 0 and casts it to String; a slot holding
        // another type throws ClassCastException.
        return (String) SearchResultFacade.getInstance().getResult(1, 0);
    }

    /**
     * 处理来自客户端的交互结果
     */
    public void handleClientResult(SuggestParam mClientInvokeResult, Handler mHandler) {

        Message msg = null;
        // A null result does nothing, and no handler message is sent.
        if (mClientInvokeResult == null) {
            return;
        }
        ArrayList<LocationRef> contents = mClientInvokeResult.items;
        if (contents != null && contents.size() > 0) {
            // Items are handled one by one and null items are skipped, so one call can show
            // several toasts, one for each item it cannot handle.
            for (int i = 0; i < contents.size(); i++) {
                LocationRef item = contents.get(i);
                if (item == null) {
                    continue;
                }
                String action = item.name;
                // A new JumpConfig is built for each item; its isJumpType and typeAliases drive
                // every decision below.
                JumpConfig config = new JumpConfig();
                // An action that is not a jump type, or a jump type other than "jumpto", gets the
                // same update tip toast.
                if (config.isJumpType(action)) {
                    if (action.equals("jumpto")) {
                        // item.detail is dereferenced without a check; only its info may be null.
                        LocationText jumpitem = item.detail.info;
                        if (jumpitem != null) {
                            String tag = jumpitem.text;
                            // Only an alias that resolves to "taxi" acts; unknown tags and other
                            // destinations are dropped silently.
                            if (config.typeAliases != null) {
                                if (config.typeAliases.containsKey(tag)) {
                                    String destination = config.typeAliases.get(tag);
                                    if (destination != null) {
                                        if (destination.equals("taxi")) {
                                            // Message.obtain targets mHandler with what set to
                                            // 112, and sendToTarget queues it on that handler.
                                            msg = Message.obtain(mHandler, 112);
                                            msg.sendToTarget();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        MessageToast.show(BaiduMapApplication.getInstance(), BaiduMapApplication.
                                getInstance().getString(R.string.update_tip));
                    }
                } else {
                    MessageToast.show(BaiduMapApplication.getInstance(), BaiduMapApplication.
                            getInstance().getString(R.string.update_tip));
                }

            }
        }
    }

    public void register() {
        // Must be balanced by unregister, or the facade keeps this controller and keeps calling
        // it.
        SearchResultFacade.getInstance().addObserver(this);
    }

    public void unregister() {
        SearchResultFacade.getInstance().removeObserver(this);
    }

    /**
     * Dispatches a finished search to the callback for its result type.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (!(observable instanceof SearchResultHolder)) {
            return;
        }
        // data must be the Integer result type; anything else throws here.
        Integer searchResultType = (Integer) data;

        // Types whose result is read with second argument 1 are cast to parsed objects, and those
        // read with 0 are cast to String. Types 3, 9 and 10 also pass the type code on, so type 9
        // calls onAddressResult(text, 9).
        switch (searchResultType.intValue()) {
            case 0:
                onError(SearchResultFacade.getInstance().getLastError());
                break;
            case 1:
                onDetailResult((PlaceResult) SearchResultFacade.getInstance().getResult(
                        searchResultType.intValue(), 1));
                break;
            case 2:
                onSuggestResult((CityResult) SearchResultFacade.getInstance().getResult(
                        searchResultType.intValue(), 1));
                break;
            case 3:
                onTextResult(
                        (String) SearchResultFacade.getInstance().getResult(searchResultType
                                        .intValue(),
                                0),
                        searchResultType.intValue());
                break;
            case 4:
                onStationResult((MapLocation) SearchResultFacade.getInstance().getResult(
                        searchResultType.intValue(), 1));
                break;
            case 5:
                onAreaResult(
                        (CityInfo) SearchResultFacade.getInstance().getResult(searchResultType
                                .intValue(), 1));
                break;
            case 7:
                onSecondaryResult((NameTag) SearchResultFacade.getInstance().getResult(
                        searchResultType
                                .intValue(), 1));
                break;
            case 8:
                onKeywordResult((String) SearchResultFacade.getInstance().getResult(
                        searchResultType.intValue(), 0));
                break;
            case 9:
                onAddressResult((String) SearchResultFacade.getInstance().getResult
                                (searchResultType.intValue(),
                                        0),
                        searchResultType.intValue());
                break;
            case 10:
                onTitleResult(
                        (String) SearchResultFacade.getInstance().getResult(searchResultType
                                        .intValue(),
                                0),
                        searchResultType.intValue());
                break;
            case 17:
                onSearchResult(
                        (SuggestParam) SearchResultFacade.getInstance().getResult(searchResultType
                                .intValue(), 1));
                break;
            case 13:
                onRawResult(
                        (AddressComponents) SearchResultFacade.getInstance().getResult(searchResultType
                                .intValue(), 1));
                break;
            // Codes with no case, such as 6 or 11, fall through silently and leave the progress
            // dialog open.
            default:
        }
    }
}
