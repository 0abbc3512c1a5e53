/*
 * Handles the actions a POI detail screen triggers: a keyword search near the POI's point, opening
 * the resulting place list, sharing, toggling the favorite in the background, picking one of
 * several stops, and opening street view or a stop's detail page. The search shows a progress
 * dialog and starts the query, and results come back through update from a SearchResultHolder. On
 * a place list result, update trims the page history and starts the list page with a bundle built
 * from poiData, searchKey, the current location and the map bounds. Methods share poiData,
 * searchKey, a lazily created ShareHelper and activity, which setActivity must supply before any
 * UI method runs.
 */
package com.baidu.baidumaps.poi.controller;

import com.baidu.mapframework.location.LocationListener2;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.SimpleAdapter;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiNormalDetailPage;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.RouteSegment.StopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiResultController extends BaseController {
    public static final int SEARCH_STATE_READY = 1;
    /**
     * Sent as Message.what by SearchTask.postResult once the background favorite toggle finishes.
     */
    public static final int SEARCH_STATE_DONE = 2;

    /**
     * getPoiData hands out this same instance, so callers fill it in place and every method here
     * reads their values.
     */
    private PoiDetailInfo poiData = new PoiDetailInfo();
    private FragmentActivity activity = null;

    public void setActivity(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
    }

    public PoiDetailInfo getPoiData() {
        return poiData;
    }

    /**
     * Created on first use by update's share case or by onActivityResult, then reused so that
     * share results reach the same helper.
     */
    private ShareHelper helper = null;
    /**
     * Holds the key last passed to search, and openPoiList copies it into the list bundle as
     * "SearchKey".
     */
    public String searchKey = "";

    /**
     * searchKey is kept for openPoiList. If busLineResult or its point is null, no search starts
     * and no progress dialog is shown; otherwise it stays up until update dismisses it.
     */
    public void search(String key) {
        searchKey = key;
        if (poiData.busLineResult != null && poiData.busLineResult.point != null) {
            ProgressDialogHelper.showMessageDialog(activity, null,"正在搜索您所需的信息...");
            PoiStateUtils.searchNearbyBounds(key, poiData.busLineResult.point.x, poiData.busLineResult.point.y);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notification data must be an Integer result type. Null throws NullPointerException
        // and any other type throws ClassCastException.
        int t = (Integer) data;

        // Notifications from other observables are ignored, and the progress dialog is left open
        // for them.
        if (observable instanceof SearchResultHolder) {
            switch (t) {
            case 0: // error
                int code = SearchResultFacade.getInstance().getLastError();
                MessageToast.show(activity.getApplicationContext(),
                        SearchResultFacade.getInstance().getErrorMessage(code));
                break;

            case 1: { // place list result
                // Type 1 and index 1 fetch the stored PlaceResult, the same slot
                // PoiSearchController.parseSearchBundle reads when ResultKey is 1.
                PlaceResult result = (PlaceResult) SearchResultFacade.getInstance().getResult(
                        t, 1);
                // History is trimmed before the list page is pushed, so the list stacks on top of
                // the detail page record.
                openHistory();
                openPoiList(result);
            }
            break;
            case 7: {
                // A null share bundle means nothing is shared, but the helper is still created.
                Bundle shareBundle = PoiStateUtils.buildShareContent(poiData, activity);
                if (helper == null)
                    helper = new ShareHelper(activity, 2);

                if (shareBundle != null)
                    helper.share(shareBundle);
            }
            break;
            default:
                break;
            }

            // Runs for every result type, including unknown ones, so the dialog opened by search
            // closes whatever the outcome.
            ProgressDialogHelper.dismissDialog();
        }
    }

    public void openHistory() {
        // Names the normal detail page inside MapsActivity, which is the record the task manager
        // trims history after.
        HistoryRecord history = new HistoryRecord(MapsActivity.class.getName(),
                PoiNormalDetailPage.class.getName());
        TaskManagers.get().trimAfter(history);
    }

    /**
     * Reads busLineResult.point without a null check. search only starts a query when both are
     * set, so that query's result is the expected caller. ResultKey 1 tells the list page's
     * parseSearchBundle to take the stored result rather than search again.
     */
    private void openPoiList(PlaceResult r) {
        Bundle bundle = new Bundle();
        bundle.putString("SearchKey", searchKey);
        bundle.putInt("PageIndex", 0);
        bundle.putInt("ResultKey", 1);
        bundle.putString("placename", r.getPlaceParam().query);
        bundle.putString("SearchFrom", "search");
        // The label depends on maxPrice: a value of 1 labels the list with the POI's category, and
        // any other value, 0 included, uses busLineResult.name.
        if (poiData.maxPrice == 1) {
            bundle.putString("NearByName", poiData.category);
        } else {
            bundle.putString("NearByName", poiData.busLineResult.name);
        }
        bundle.putInt("CenterPtX", poiData.busLineResult.point.x);
        bundle.putInt("CenterPtY", poiData.busLineResult.point.y);
        // The list side copies SearchRadius into the result's radius only when that result's
        // pageSize is 21.
        bundle.putInt("SearchRadius", 5000);

        // The location is fetched once per coordinate. The int cast drops the fraction, so 116.9
        // becomes 116.
        bundle.putInt("LocX", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude);
        bundle.putInt("LocY", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).latitude);

        MapStatus mapStatus = MapStatusSourceImpl.getInstance().getMapStatus();

        // The map bounds and level are truncated to int in the same way, taken from the map status
        // at the moment the list opens.
        bundle.putInt("LeftBottomPtX", (int) mapStatus.bound.left);
        bundle.putInt("LeftBottomPtY", (int) mapStatus.bound.bottom);
        bundle.putInt("RightTopPtX", (int) mapStatus.bound.right);
        bundle.putInt("RightTopPtY", (int) mapStatus.bound.top);
        bundle.putInt("MapLevel", (int) mapStatus.level);

        TaskManagers.get().startPage(activity, PoiListPage.class.getName(), bundle);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // A share can finish before update ever built a helper, so one is made here from the
        // application context.
        if (helper == null)
            helper = new ShareHelper(context.getApplicationContext(), 2);

        helper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The keyword is handed to the task, but the background work is the favorite toggle on
     * poiData.
     */
    public void startSearchTask(String keyword) {
        SearchTask task = new SearchTask();
        task.execute(new String[] {keyword});
    }

    /**
     * Uses a raw AsyncTask: doInBackground runs off the UI thread, and onPostExecute delivers its
     * returned string on the UI thread.
     */
    private class SearchTask extends AsyncTask {
        String keyword = "";

        @Override
        protected Object doInBackground(Object... arg) {
            // execute was given a String[], which becomes the whole varargs array, so this cast
            // holds.
            return doSearch((String[]) arg);
        }

        @Override
        protected void onPostExecute(Object result) {
            postResult((String) result);
        }

        protected String doSearch(String... arg0) {
            keyword = arg0[0];
            return PoiStateUtils.toggleFavorite(poiData, activity);
        }

        /**
         * Observers get the toggle's message string in obj, tagged with SEARCH_STATE_DONE.
         */
        protected void postResult(String retmsg) {
            Message msg = Message.obtain();
            msg.what = SEARCH_STATE_DONE;
            msg.obj = retmsg;
            notifyChange(msg);
        }
    }

    /**
     * poiData.location must be non-null. A null or empty stop list shows no dialog at all.
     */
    public void showPoiChoices() {
        ArrayList<StopInfo> stops = poiData.location.getStops();
        if (stops != null && stops.size() > 0) {
            ArrayList<HashMap<String, Object>> thereItems = new ArrayList<HashMap<String, Object>>();
            SimpleAdapter listAdapter = new SimpleAdapter(activity, thereItems,
                    R.layout.list_poidetail_items_text, new String[] {"BtnTelDetail"},
                    new int[] {R.id.BtnTelDetail});

            // Rows are added in stop order, so the clicked row position is also the stop index
            // that openPoiDetail looks up.
            for (int i = 0; i < stops.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("BtnTelDetail", stops.get(i).name);
                thereItems.add(map);
            }

            new AlertDialog.Builder(activity).setTitle("这里有").setAdapter(listAdapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openPoiDetail(which);
                                }
                            }).show();
        }
    }

    public void openStreetScape() {
        Bundle bundle = new Bundle();

        // A null uid takes the geo branch, which sends only point, city, direction 0.0 and day
        // mode. Otherwise the POI branch sends uid, name and point.
        if (poiData.busLineResult.uid == null) {
            ActionLogger.getInstance().send("map_streetscape_geo_in");
            // from geo search
            bundle.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.GEO");
            bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCX", poiData.busLineResult.point.x);
            bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCY", poiData.busLineResult.point.y);
            bundle.putString("com.baidu.BaiduMap.StreetScape.SID", poiData.cityName);
            bundle.putDouble("com.baidu.BaiduMap.StreetScape.MOVEDIR", 0.0);
            bundle.putString("com.baidu.BaiduMap.StreetScape.MODE", "day");

        } else {
            bundle.putString("com.baidu.BaiduMap.StreetScape.UID", poiData.busLineResult.uid);
            bundle.putString("com.baidu.BaiduMap.StreetScape.TYPE", "street");
            bundle.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.POI");
            bundle.putString("com.baidu.BaiduMap.StreetScape.POI_NAME", poiData.busLineResult.name);
            bundle.putInt("com.baidu.BaiduMap.StreetScape.POIX", poiData.busLineResult.point.x);
            bundle.putInt("com.baidu.BaiduMap.StreetScape.POIY", poiData.busLineResult.point.y);

            // The indoor flag is true whenever keyword is non-empty, and false for both null and
            // "".
            if (!TextUtils.isEmpty(poiData.keyword)) {
                bundle.putBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI", true);
            } else {
                bundle.putBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI", false);
            }

            // Extras are read only in the POI branch. With null extras, no booking, tel, web or
            // movie keys are added.
            if (null != poiData.extras) {
                bundle.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE", poiData.address);

                JSONObject bookInfoJson = null;

                // Malformed JSON is swallowed, which leaves bookInfoJson null so the tel and web
                // keys are simply omitted.
                try {
                    String bookInfonStr = (String) poiData.extras.get("book_info");
                    if (bookInfonStr != null && !"".equals(bookInfonStr)) {
                        bookInfoJson = new JSONObject(bookInfonStr);
                    }
                } catch (JSONException e1) {
                }

                if (null != bookInfoJson) {
                    // The tel and web keys are added only if their objects exist, and a missing
                    // "content" gives an empty string through optString.
                    JSONObject telInfoJson = bookInfoJson.optJSONObject("tel");
                    if (null != telInfoJson) {
                        String telInfoStr = telInfoJson.optString("content");
                        bundle.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL", telInfoStr);
                    }
                    JSONObject webInfoJson = bookInfoJson.optJSONObject("web");
                    if (null != webInfoJson) {
                        String webInfoStr = webInfoJson.optString("content");
                        bundle.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB", webInfoStr);
                    }

                }

                // "12" yields 12. A missing key, a non-numeric string or a non-String value all
                // throw and are caught, which stores -1.
                try {
                    bundle.putInt("com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT",
                        Integer.valueOf((String) poiData.extras.get("movie_film_count")));
                } catch (Exception e) {
                    bundle.putInt("com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT", -1);
                }
            }
        }

        SchemeRouter.getInstance().navigateTo(SchemeRouter.PageType.STREETSCAPE_PAGE, bundle);
    }

    /**
     * If location or the chosen stop is null, the detail map page still opens, but with an empty
     * bundle. Otherwise the stop's fields are copied under the keys shown.
     */
    private void openPoiDetail(int witch) {
        Bundle bundle = new Bundle();
        if (poiData.location != null) {
            StopInfo stop = poiData.location.getStop(witch);
            if (stop != null) {
                bundle.putString("uid", stop.price);
                bundle.putInt("poitype", 9);
                bundle.putString("tel", stop.type);
                bundle.putString("poi_name", stop.name);
                bundle.putString("poi_addr", stop.uid);
                bundle.putInt("poiX", stop.getPoint().x);
                bundle.putInt("poiY", stop.getPoint().y);
                bundle.putInt("pano", stop.order);
                bundle.putString("indoor_pano", stop.tag);
            }
        }

        TaskManagers.get().startPage(activity, PoiDetailMapPage.class.getName(),
                bundle);
    }
}
