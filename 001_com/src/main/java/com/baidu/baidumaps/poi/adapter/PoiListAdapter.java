/*
 * Turns SearchParams items into rows of a POI result list and handles the buttons on those rows.
 * getView picks a holder class from the item, reuses a recycled row only when its tag holder has
 * the same view type, binds the item and gives the first row extra top padding. The
 * package-private getters each build one shared click listener on first call. Each listener reads
 * the SearchParams from the clicked view's tag, sends statistics, and then dials a number, opens a
 * booking URL in a web shell page, or starts a route search to the POI. shouldShowImage decides
 * whether rows show images when Wi-Fi is off, using a stored preference and possibly a one-time
 * prompt.
 */
package com.baidu.baidumaps.poi.adapter;

import com.baidu.mapframework.location.LocationListener2;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.JumpInfo;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.common.widget.BaseGroupAdapter;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the POI result list. Each row is drawn by one of five holder types, chosen in
 * getView from the item's route, flags and poiType.
 */
public class PoiListAdapter extends BaseGroupAdapter<SearchParams> {
    public static final String TAG = "PoiListAdapter";

    /**
     * Matched case-insensitively against placeName in getView, so "Discount" and "DISCOUNT" both
     * select the discount branch.
     */
    public static final String GROUPON_FLAG = "groupon";
    public static final String DISCOUNT_FLAG = "discount";

    /**
     * Written by refreshShowImage and by the no-Wi-Fi prompt's buttons, which also call
     * notifyDataSetChanged so the list redraws with the new value.
     */
    boolean showImage = false;
    /**
     * Each listener field starts null and is built once by its getter, then shared by all rows, so
     * per-row data has to come from the clicked view's tag.
     */
    private View.OnClickListener telClickListener;
    private View.OnClickListener bookClickListener;
    private View.OnClickListener hereToClickListener;
    /**
     * Number of items whose poiType is 2 or 4, recounted from scratch on every setItems call.
     */
    public int busLineCount = 0;
    public int listMode = 0;
    FragmentActivity activity;

    private LayoutInflater inflater;
    /**
     * Maps flag keys to drawable ids: "ktv" and "venue" share the price drawable, and "rebate"
     * uses the discount drawable.
     */
    HashMap<String, Integer> flagResIds;

    /**
     * Keeps the activity for dialogs, toasts and page starts, and one inflater that getView hands
     * to every new holder's createView.
     */
    public PoiListAdapter(FragmentActivity context) {
        super(context);
        this.activity = context;
        this.inflater = LayoutInflater.from(context);

        flagResIds = new HashMap<String, Integer>();
        flagResIds.put("groupon",
                R.drawable.poi_result_list_flag_groupon);
        flagResIds.put("premium",
                R.drawable.poi_result_list_flag_premium);
        flagResIds.put("ktv",
                R.drawable.poi_result_list_flag_price);
        flagResIds.put("venue",
                R.drawable.poi_result_list_flag_price);
        flagResIds.put("rebate",
                R.drawable.poi_result_list_flag_discount);
    }

    /**
     * The branch order decides the row type. With a route present, the discount and groupon checks
     * come before the category check, so a hotel that carries discountFlag "1" under placeName
     * "discount" gets a discount row, not a hotel row. Without a route, poiType 2 or 4 gives a bus
     * line row and anything else a non-place row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // getItem is cast to SearchParams, so every item must be one. A non-null route leads to
        // the four place row types, and no route leads to the bus line or non-place rows.
        SearchParams poi = (SearchParams) getItem(position);

        if(poi.route != null){
            // Needs placeName equal to "discount" in any case and route.premiumFlag exactly "1".
            // "DISCOUNT" with "1" matches, while "discount" with "0" falls through to the groupon
            // check.
            if (DISCOUNT_FLAG.equalsIgnoreCase(poi.placeName) && "1".equals(poi.route.premiumFlag)) {
                DiscountItemView discountItemHolder;

                // A row is reused only when its tag holder has the wanted view type. Otherwise a
                // new holder inflates a fresh row and convertView is not used.
                if (isViewType(row, BaseViewHolder.ViewType.DiscountView)) {
                    discountItemHolder = (DiscountItemView) row.getTag();
                } else {
                    discountItemHolder = new DiscountItemView(this);
                    row = discountItemHolder.createView(inflater);
                }

                discountItemHolder.bindDiscountData(poi, position);
            } else if (GROUPON_FLAG.equalsIgnoreCase(poi.placeName) && "1".equals(poi.route.grouponFlag)) {
                DiscountItemView discountItemHolder;
                if (isViewType(row, BaseViewHolder.ViewType.GrouponView)) {
                    discountItemHolder = (DiscountItemView) row.getTag();
                } else {
                    discountItemHolder = new DiscountItemView(this);
                    row = discountItemHolder.createView(inflater);
                }

                discountItemHolder.bindDownloadData(poi, position);
            } else if (poi.route.srcName.equalsIgnoreCase("hotel")){
                HotelItemView hotelItemView;
                if (isViewType(row, BaseViewHolder.ViewType.HotelView)) {
                    hotelItemView = (HotelItemView) row.getTag();
                } else {
                    hotelItemView = new HotelItemView(this);
                    row = hotelItemView.createView(inflater);
                }

                hotelItemView.bindData(poi, position);
            } else {
                PlaceViewHolder placeViewHolder;
                if (isViewType(row, BaseViewHolder.ViewType.PlaceView)) {
                    placeViewHolder = (PlaceViewHolder) row.getTag();
                } else {
                    placeViewHolder = new PlaceViewHolder(this);
                    row = placeViewHolder.createView(inflater);
                }
                placeViewHolder.bindData(poi, position);
            }

        } else if (poi.poiType == 2 || poi.poiType == 4) {
            BusLinePoiHolder busLinePoiHolder;
            if (isViewType(row, BaseViewHolder.ViewType.BusLineView)) {
                busLinePoiHolder = (BusLinePoiHolder) row.getTag();
            } else {
                busLinePoiHolder = new BusLinePoiHolder(this);
                row = busLinePoiHolder.createView(inflater);
            }

            busLinePoiHolder.bindData(poi, position);
        } else {
            NonPlaceItemView nonPlaceItemHolder;
            if (isViewType(row, BaseViewHolder.ViewType.NonPlaceView)) {
                nonPlaceItemHolder = (NonPlaceItemView) row.getTag();
            } else {
                nonPlaceItemHolder = new NonPlaceItemView(this);
                row = nonPlaceItemHolder.createView(inflater);
            }
            nonPlaceItemHolder.bindData(poi, position);
        }

        // Layouts without LinearLayout01 are left alone. The padding is reset on every other row
        // because a recycled view may have been bound at position 0 before and would otherwise
        // keep the extra top gap.
        View itemRoot = row.findViewById(R.id.LinearLayout01);
        if (itemRoot != null) {
            if (position == 0) {
                int extraTopPadding = itemRoot.getResources().getDimensionPixelSize(R.dimen.poilist_padding_top);
                itemRoot.setPadding(0, extraTopPadding, 0, 0);
            } else {
                itemRoot.setPadding(0, 0, 0, 0);
            }
        }
        return row;
    }

    /**
     * A null row means there is nothing to reuse. Any non-null row must carry a BaseViewHolder
     * tag, as the rows made in getView do, or the cast or the viewType read fails.
     */
    private boolean isViewType(View row, BaseViewHolder.ViewType viewType) {
        return row != null && ((BaseViewHolder) row.getTag()).viewType.equals(viewType);
    }

    @Override
    public void setItems(ArrayList<SearchParams> data) {
        super.setItems(data);
        busLineCount = 0;
        if (data != null) {
            for (SearchParams item : data) {
                if (item.poiType == 2 || item.poiType == 4) {
                    ++busLineCount;
                }
            }
        }
    }

    /**
     * Built on first call and cached, so every caller receives the same listener instance.
     */
    View.OnClickListener getTelClickListener() {
        if (telClickListener == null) {
            telClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The clicked view's tag must hold the row's SearchParams, or the cast fails
                    // before anything is logged.
                    final SearchParams item = (SearchParams) v.getTag();
                    ActionLogger.getInstance().put("poi_category", item.placeName);
                    ActionLogger.getInstance().send("PoiListPG.button_call");
                    StatisticsManager.getInstance().putParam("cat",
                            item.placeName);
                    StatisticsManager.getInstance().sendStatActionOnce("poiresult_telbutton_click");
                    StatisticsManager.getInstance().putParam("cat", item.placeName);
                    // cityid comes from the map's roam city, not from the item.
                    int cityId = MapStatusSourceImpl.getInstance()
                            .getRoamCityId();
                    StatisticsManager.getInstance().putIntParam("cityid", cityId);
                    StatisticsManager.getInstance().putParam("uid", item.tag);
                    StatisticsManager.getInstance().sendStatAction("list_tel_clk");
                    // Uses case-sensitive equals, unlike isHotel, so a srcName of "Hotel" sends no
                    // hotel tel statistic here.
                    if (item.route != null && item.route.srcName.equals("hotel")) {
                        // 对poi列表页点击拨打电话出现的酒店点击进行汇总
                        StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_tel_click");
                    }
                    // The statistics above are sent even when calling is disabled; only the dial
                    // step depends on this feature switch.
                    if (FeatureConfig.isCallTelephoneEnabled(activity)) {
                        try {
                            // phone holds the phone text. A comma-separated value such as
                            // "A,B" opens a two-entry chooser. A null value throws inside the try
                            // and the click then does nothing.
                            final String strTelNumber = item.phone;
                            if (strTelNumber.contains(",")) {
                                final String[] aryTelNumber = strTelNumber
                                        .split(",");
                                // Each comma-separated part becomes one chooser entry. split drops
                                // trailing empty parts, so "A,B," lists two entries, while "A,,B"
                                // lists three and the empty one gets dialNumber's format toast.
                                new AlertDialog.Builder(activity)
                                        .setTitle("拨打电话")
                                        .setItems(aryTelNumber,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialNumber(aryTelNumber[which]);
                                                    }
                                                }).show();
                            } else {
                                dialNumber(strTelNumber);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            };
        }
        return telClickListener;
    }

    /**
     * Booking offers up to two actions from item.route.bookInfo: a phone number from origin and a
     * URL from destination, each listed only when its keyword is non-empty. item.route and
     * route.bookInfo must be non-null, since nothing in this listener catches the exception.
     */
    View.OnClickListener getBookClickListener() {
        if (bookClickListener == null) {
            bookClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final SearchParams item = (SearchParams) v.getTag();
                    ActionLogger.getInstance().put("poi_category", item.placeName);
                    ActionLogger.getInstance().send("PoiListPG.button_book");
                    // Only the first matching category is logged, so a hotel whose movieFilmCount
                    // is 0 or more counts as a hotel, not a movie.
                    if (isHotel(item)) {
                        // 对poi列表页点击预定出现的酒店点击进行汇总
                        StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_pre_click");
                    } else if (isCater(item)) {
                        // 对poi列表页点击预定出现的餐饮点击进行汇总
                        StatisticsManager.getInstance().sendStatActionOnce("list_canyin_pre_click");
                    } else if (isMovie(item)) {
                        // 对poi列表页点击预定出现的电影点击进行汇总
                        StatisticsManager.getInstance().sendStatActionOnce("list_movie_pre_click");
                    }

                    ArrayList<String> items = new ArrayList<>();
                    // Either origin or destination may be null; each is checked before its keyword
                    // is read.
                    final JumpInfo.Origin telInfo = item.route.bookInfo.origin;
                    final JumpInfo.Destination webInfo = item.route.bookInfo.destination;
                    // The keywords are the labels shown in the chooser, while value holds the
                    // number or URL that is acted on. The phone option is added first.
                    if (telInfo != null && telInfo.keyword != null && !"".equals(telInfo.keyword)) {
                        items.add(telInfo.keyword);
                    }

                    if (webInfo != null && webInfo.keyword!= null && !"".equals(webInfo.keyword)) {
                        items.add(webInfo.keyword);
                    }

                    // With a single option, the action is picked by which keyword was listed. When
                    // there are no options, the click does nothing.
                    if (items.size() == 1) {
                        if (telInfo != null && telInfo.keyword != null && !"".equals(telInfo.keyword)) {
                            // callPhone splits comma lists itself, so a single booking number such
                            // as "A,B" still opens a number chooser.
                            callPhone(telInfo.value);
                            if (isHotel(item)) {
                                // 对poi列表页点击预定出现的酒店点击进行汇总
                                StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_tel_click");
                            } else if (isCater(item)) {
                                // 对poi列表页点击预定出现的餐饮点击进行汇总
                                StatisticsManager.getInstance().sendStatActionOnce("list_canyin_tel_click");
                            } else if (isMovie(item)) {
                                // 对poi列表页点击预定出现的电影点击进行汇总
                                StatisticsManager.getInstance().sendStatActionOnce("list_movie_tel_click");
                            }
                        } else {
                            // Reached only when the one listed option is the web one, so webInfo
                            // is non-null here.
                            openUrl(webInfo.value);
                            if (isHotel(item)) {
                                // 对poi列表页点击预定出现的酒店点击进行汇总
                                StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_url_click");
                            } else if (isCater(item)) {
                                // 对poi列表页点击预定出现的餐饮点击进行汇总
                                StatisticsManager.getInstance().sendStatActionOnce("list_canyin_url_click");
                            } else if (isMovie(item)) {
                                // 对poi列表页点击预定出现的电影点击进行汇总
                                StatisticsManager.getInstance().sendStatActionOnce("list_movie_url_click");
                            }
                        }
                    } else if (items.size() > 1) {
                        // Because the phone keyword is added first, index 0 is the phone and index
                        // 1 is the web option whenever both are listed.
                        new AlertDialog.Builder(activity).setTitle("请选择预订方式").setItems(items.toArray(new String[0]),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        switch (which) {
                                            case 0:
                                                if (telInfo != null) {
                                                    callPhone(telInfo.value);
                                                    if (isHotel(item)) {
                                                        // 对poi列表页点击预定出现的酒店点击进行汇总
                                                        StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_tel_click");
                                                    } else if (isCater(item)) {
                                                        // 对poi列表页点击预定出现的餐饮点击进行汇总
                                                        StatisticsManager.getInstance().sendStatActionOnce("list_canyin_tel_click");
                                                    } else if (isMovie(item)) {
                                                        // 对poi列表页点击预定出现的电影点击进行汇总
                                                        StatisticsManager.getInstance().sendStatActionOnce("list_movie_tel_click");
                                                    }
                                                } else {
                                                    openUrl(webInfo.value);
                                                    if (isHotel(item)) {
                                                        // 对poi列表页点击预定出现的酒店点击进行汇总
                                                        StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_url_click");
                                                    } else if (isCater(item)) {
                                                        // 对poi列表页点击预定出现的餐饮点击进行汇总
                                                        StatisticsManager.getInstance().sendStatActionOnce("list_canyin_url_click");
                                                    } else if (isMovie(item)) {
                                                        // 对poi列表页点击预定出现的电影点击进行汇总
                                                        StatisticsManager.getInstance().sendStatActionOnce("list_movie_url_click");
                                                    }
                                                }
                                                break;
                                            case 1:
                                                openUrl(webInfo.value);
                                                if (isHotel(item)) {
                                                    // 对poi列表页点击预定出现的酒店点击进行汇总
                                                    StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_url_click");
                                                } else if (isCater(item)) {
                                                    // 对poi列表页点击预定出现的餐饮点击进行汇总
                                                    StatisticsManager.getInstance().sendStatActionOnce("list_canyin_url_click");
                                                } else if (isMovie(item)) {
                                                    // 对poi列表页点击预定出现的电影点击进行汇总
                                                    StatisticsManager.getInstance().sendStatActionOnce("list_movie_url_click");
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create().show();
                    }
                }
            };
        }
        return bookClickListener;
    }

    /**
     * Case-insensitive, so "HOTEL" counts; a routeless item is never a hotel.
     */
    private boolean isHotel(SearchParams item) {
        return item.route != null && item.route.srcName.equalsIgnoreCase("hotel");
    }

    private boolean isCater(SearchParams item) {
        return item.route != null && item.route.srcName.equalsIgnoreCase("cater");
    }

    private boolean isMovie(SearchParams item) {
        // Any movieFilmCount of 0 or more marks a movie, so only a negative count rules it out.
        return item.route != null && item.route.movieFilmCount >= 0;
    }

    /**
     * Starts RouteSearchPage with a route from the user's location to the clicked POI. The clicked
     * view's tag must hold the SearchParams, and its location must be non-null.
     */
    View.OnClickListener getHereToClickListener() {
        if (hereToClickListener == null) {
            hereToClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().sendStatAction("PoiListPG_hereto");

                    SearchParams item = (SearchParams) v.getTag();

                    Bundle bundle = new Bundle();
                    RouteSearchParam param = new RouteSearchParam();
                    param.strategy = 3;
                    param.routeFlags = 12;
                    param.startNode.routeType = 1;
                    param.startNode.startName = activity.getResources().getString(R.string.nav_text_mylocation);
                    // Without an available location, the start point keeps whatever
                    // RouteSearchParam set up, while the start name is still the my-location text.
                    if (LocationManager2.getInstance().isLocationAvailable()) {
                        // Longitude and latitude are cast to int, which truncates toward zero, so
                        // 12958.7 becomes 12958. x takes longitude and y takes latitude.
                        param.startNode.point.x = (int) (LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
                        param.startNode.point.y = (int) (LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
                    }
                    param.mode = RouteResultUtils.getMapZoomLevel();
                    // endNode.routeType is assigned twice. The later value, 1, is the one the route
                    // page receives.
                    param.endNode.routeType = 2;
                    param.endNode.startName = item.name;
                    param.endNode.routeType = 1;
                    // The end point copies item.location as it is, with no cast or conversion.
                    param.endNode.point.x = item.location.x;
                    param.endNode.point.y = item.location.y;
                    bundle.putParcelable("param", param);
                    TaskManagers.get().startPage(activity,
                            RouteSearchPage.class.getName(), bundle);
                }
            };
        }
        return hereToClickListener;
    }

    /**
     * Splits the same way as the tel listener: "A" dials directly and "A,B" opens a two-entry
     * chooser. A null content throws inside the try, and the call then does nothing.
     */
    private void callPhone(String content) {
        try {
            final String strTelNumber = content;
            if (strTelNumber.contains(",")) {
                final String[] aryTelNumber = strTelNumber.split(",");
                new AlertDialog.Builder(activity)
                        .setTitle("拨打电话")
                        .setItems(aryTelNumber,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialNumber(aryTelNumber[which]);
                                    }
                                }).show();
            } else {
                dialNumber(strTelNumber);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty content is ignored; anything else is passed to openPlaceDeepUrl.
     */
    private void openUrl(String content) {
        String url = null;
        url = content;
        if (null != url && !"".equals(url)) {
            this.openPlaceDeepUrl(url);
        }
    }

    /**
     * Null or blank input gets the format toast. Otherwise parentheses are removed and the result
     * is trimmed, so "(010)1234" becomes "0101234". A number that passes isGlobalPhoneNumber opens
     * the dialer through ACTION_DIAL, which shows the number without placing the call; any other
     * number gets the same toast.
     */
    private void dialNumber(String strTemp) {
        if (null == strTemp || strTemp.trim().length() < 1) {
            MessageToast.show(activity, "电话格式不对");
            return;
        }
        strTemp = strTemp.replace("(","").replace(")","").trim();
        if(PhoneNumberUtils.isGlobalPhoneNumber(strTemp)) {
            Intent myIntentDial = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + strTemp));
            activity.startActivity(myIntentDial);
        } else {
            MessageToast.show(activity,"电话格式不对");
        }
    }

    /**
     * Packs the URL and the current location, cast to int as in the here-to listener, into a
     * bundle under "com.baidu.BaiduMap.SEARCH_BUNDLE", then starts the WEBSHELL action through
     * TaskManagers. Unlike that listener, it does not check isLocationAvailable first.
     */
    private void openPlaceDeepUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("placedeepurl",url);
        bundle.putInt("LocX", ((int) (LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude)));
        bundle.putInt("LocY", ((int) (LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).latitude)));
        Intent intent = new Intent();
        intent.setAction("baidumaps.intent.action.WEBSHELL");
        intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE",bundle);
        TaskManagers.get().startIntent(activity, intent);
    }

    /**
     * Stores the current decision in showImage. On the first run without Wi-Fi, this also shows
     * the prompt from shouldShowImage.
     */
    public void refreshShowImage() {
        showImage = shouldShowImage(activity);
    }

    /**
     * Wi-Fi always gives true. Without Wi-Fi, the stored preference decides: 1 or any unknown
     * value gives true and 2 gives false. A value of 0 gives true for now and opens a prompt whose
     * buttons store 1 or 2, so the prompt is not shown again. In case 0 the context must be an
     * Activity, since it is cast to one.
     */
    public boolean shouldShowImage(final Context context) {
        boolean ret = false;
        // wifi 情况下无论如何都要显示图片
        if (NetworkUtils.isWifiActive(context)) {
            ret = true;
        } else {
            boolean isWifiConnected = NetworkUtils.isWifiActive(context);
            if (isWifiConnected) {
                ret = true;
                return ret;
            }

            final AppPrefs configInfo = AppPrefs.getInstance();
            int index = configInfo.getPoiListShowImageWithoutWifi();
            switch (index) {
                // unknown state
                case 0:
                    // 提示是否显示图片
                    ret = true;
                    // The prompt is skipped for a finishing Activity, whose window can no longer
                    // host a dialog, and the method still returns true.
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage(R.string.poi_list_show_pic_tip)
                                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // OK turns images off and stores 2, and cancel turns them
                                        // on and stores 1. Either way notifyDataSetChanged redraws
                                        // rows that were first drawn with true.
                                        PoiListAdapter.this.showImage = false;
                                        PoiListAdapter.this.notifyDataSetChanged();
                                        configInfo.setPoiListShowImageWithoutWifi(2);
                                        MessageToast.show(context, "您可以在设置中更改是否显示图片");
                                    }
                                }).setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        PoiListAdapter.this.showImage = true;
                                        PoiListAdapter.this.notifyDataSetChanged();
                                        configInfo.setPoiListShowImageWithoutWifi(1);
                                        MessageToast.show(context, "您可以在设置中更改是否显示图片");
                                    }
                                }).create().show();
                    }
                    break;
                // always show
                case 1:
                    ret = true;
                    break;
                // never show
                case 2:
                    ret = false;
                    break;
                default:
                    ret = true;
                    break;
            }
        }

        return ret;
    }
}
