/*
 * Footer with comment, photo, favorite and error-report buttons for one POI. bind lets PoiTemplate
 * parse the POI and set the context, wires each button's listener against that parsed poiInfo, and
 * syncs the favorite state from the local store. A favorite click chooses addFavorite or
 * removeFavorite from poiInfo.haveFav; each path rewrites haveFav and redraws the icon with
 * updateFavIcon. POIs that lack coordinates take them from the static cachedX and cachedY.
 */
package com.baidu.components.platform.manager.launch.template.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.poi.page.PoiErrorReportPage;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.StringHelper;
import com.baidu.components.platform.manager.util.ToastHandler;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.JsonUtils;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import org.json.JSONObject;

/**
 * The Class PoiFooterTemplate.
 */
public class PoiFooterTemplate extends PoiTemplate implements ComponentConstants {

    /**
     * Static, so the last list coordinates picked by any instance persist across templates; they
     * are separate from the fields of the same name in PoiHeaderTemplate.
     */
    public static int cachedX, cachedY;

    private Button favButton, commentButton, photoButton, correctButton;

    /* (non-Javadoc)
     * @see com.baidu.components.platform.manager.launch.template.TemplateView#getPosition()
     */
    @Override
    public Position getPosition() {

        return Position.Footer;
    }

    @Override
    public void bind(JSONObject data, String responce) {
        // Must run first, because the listeners and syncFavState below read poiInfo and context,
        // which the superclass sets.
        super.bind(data, responce);

        // The buttons were found in onViewCreated during construction, so they exist before any
        // bind.
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                StatisticsManager.getInstance().sendStatAction("scnd_cmt_clk");

                Bundle bundle = new Bundle();
                bundle.putString("page", "comment");
                // A null phone number is sent as an empty string; uid and name go through as they
                // are.
                bundle.putString("uid", poiInfo.poiUid);
                bundle.putString("poi_name", poiInfo.poiName);
                bundle.putString("tel", poiInfo.tel == null ? "" : poiInfo.tel);

                // Opens the comment page through the message handler by passing the bundle as JSON
                // text.
                PlatformMessageHandler.getInstance().init(context, JsonUtils.toJsonString(bundle));

            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("page", "uploadpic");
                bundle.putString("shop_id", poiInfo.poiUid);
                bundle.putString("place_type", poiInfo.placeName);

                PlatformMessageHandler.getInstance().init(context, JsonUtils.toJsonString(bundle));
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requires the host to be a WebComContainer, since getWebContainer returns null
                // otherwise.
                if (getWebContainer().getPreviousPageName().equals("list")) {
                    //如果是从列表进入，拿到点击列表点位置相应的point
                    Object obj = SearchResultFacade.getInstance().getResult(1, 1);
                    if (obj != null) {
                        PlaceResult result = (PlaceResult) obj;

                        // poiInfo.index selects the clicked row of the stored search result, and
                        // that row's point becomes the shared cache.
                        PlaceResult.PlaceItem item = (PlaceResult.PlaceItem) result.getPoiInfo().get(poiInfo.index);
                        cachedX = item.point.x;
                        cachedY = item.point.y;
                    }

                }

                //如果poi没有坐标，就将缓存的列表项坐标当成该poi的坐标
                if (poiInfo.geoPoint.x == 0) {
                    poiInfo.geoPoint.x = cachedX;
                    poiInfo.geoPoint.y = cachedY;
                }

                FavoritePoi favSyncPoi = FavPoiJsonCodec.toSyncPoi(poiInfo);
                String addfavpoi = "scnd_fav_clk";

                StatisticsManager.getInstance().sendStatAction(addfavpoi);
                // haveFav 0 means the POI is not yet stored, so the click adds it; any other value
                // removes it.
                if (poiInfo.haveFav == 0) {
                    addFavorite(favSyncPoi);
                } else {
                    removeFavorite(favSyncPoi);
                }
            }
        });

        // Overrides the poi_have_fav value parsed from data with what the local store actually
        // holds.
        syncFavState();


        correctButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String error = "scnd_err_clk";
                StatisticsManager.getInstance().sendStatAction(error);
                reportError();

            }
        });


    }


    /**
     * Starts the error-report page for this POI and returns true, or returns false without acting
     * when there is no POI or its uid is empty.
     */
    public boolean reportError() {
        boolean result = false;
        if (poiInfo != null && !StringHelper.isEmpty(poiInfo.poiUid)) {
            String url = ListScrollHelper.getErrorReportUrl(poiInfo.poiUid);
            String post_data = ListScrollHelper.getPostData();

            Bundle bundle = new Bundle();
            // The bundle carries the report URL and post data, the POI name, address and phone,
            // device identifiers and versions, and the cached account value.
            bundle.putString("title", context.getString(R.string.poi_bug_report));
            bundle.putString("url", url);

            bundle.putString("post_data", post_data);
            bundle.putString("poiname", poiInfo.poiName);
            bundle.putString("poiaddress", poiInfo.address);
            bundle.putString("poitel", poiInfo.tel);

            bundle.putString("mobile_cuid", DeviceInfo.getInstance().getCuid());
            bundle.putString("mobile_type", DeviceInfo.getInstance().getMbModel());
            bundle.putString("mobile_version", DeviceInfo.getInstance().getSoftVersion());
            bundle.putString("mobile_os", DeviceInfo.getInstance().getOsVersion());
            bundle.putString("passport_uid", AccountUtils.cachedBduss);

            bundle.putString("uid", poiInfo.poiUid);

            TaskManagers.get().startPage(context, PoiErrorReportPage.class.getName(), bundle);
            result = true;
        }
        return result;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = getInflater();
        View view = inflater.inflate(R.layout.com_platform_poi_footer, null);

        return view;
    }

    /**
     * Adds the POI to the local favorites, updates the icon, shows the result as a short toast and
     * returns that message, or null for an unlisted code.
     */
    private String addFavorite(FavoritePoi favSyncPoi) {
        String retmsg = null;

        FavPoiManager fav = FavPoiManager.getInstance();

        String poiName = poiInfo.poiName;
        // Names are cut to 20 characters before storing; a 25-character name keeps its first 20.
        if (poiName.length() > 20) {
            poiName = poiName.substring(0, 20);
        }
        int nRet = fav.addPoi(poiName, favSyncPoi);

        switch (nRet) {

            // Only code 1 (added) marks the POI as a favorite; 0 is a failure, -1 a duplicate or
            // empty name, and -2 a full local store.
            case 1:
                retmsg = "已添加到收藏夹";
                poiInfo.haveFav = 1;
                break;

            case 0:
                retmsg = "添加失败";
                break;

            case -1:
                retmsg = "同名或名称为空";
                break;

            case -2:
                retmsg = "本地收藏夹已满";
                break;
            default:
                break;
        }
        updateFavIcon();
        if (TextUtils.isEmpty(retmsg) == false) {
            ToastHandler.showShortToast(retmsg);
        }
        return retmsg;
    }

    /**
     * A non-empty key for a matching stored POI means it is already a favorite.
     */
    private void syncFavState() {
        FavoritePoi favSyncPoi = FavPoiJsonCodec.toSyncPoi(poiInfo);

        FavPoiManager fav = FavPoiManager.getInstance();
        String strKey = fav.findSamePoiKey(favSyncPoi);
        if (TextUtils.isEmpty(strKey) == false) {
            poiInfo.haveFav = 1;
        } else {
            poiInfo.haveFav = 0;
        }

        updateFavIcon();

    }

    /**
     * Looks up the stored key for this POI and deletes it. Only success resets haveFav to 0, and
     * either outcome is shown as a toast and returned.
     */
    private String removeFavorite(FavoritePoi favSyncPoi) {
        String retmsg = null;

        FavPoiManager fav = FavPoiManager.getInstance();
        String strKey = fav.findSamePoiKey(favSyncPoi);
        if (fav.deletePoi(strKey)) {
            retmsg = "删除成功";
            poiInfo.haveFav = 0;
        } else {
            retmsg = "删除失败";
        }
        if (TextUtils.isEmpty(retmsg) == false) {
            ToastHandler.showShortToast(retmsg);
        }
        updateFavIcon();
        return retmsg;
    }

    @Override
    protected void onViewCreated(View rootView) {
        commentButton = (Button) rootView.findViewById(R.id.btn_poidetail_place_comment);
        photoButton = (Button) rootView.findViewById(R.id.btn_poidetail_place_photo);

        favButton = (Button) rootView.findViewById(R.id.btn_poidetail_place_fav);
        correctButton = (Button) rootView.findViewById(R.id.btn_poidetail_place_correct);
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so they are set to its
     * minimum size first or the icon would not show.
     */
    private void updateFavIcon() {
        if (poiInfo.haveFav == 1) {
            Drawable fav_icon = context.getResources().getDrawable(R.drawable.icon_favorite_select);

            fav_icon.setBounds(0, 0, fav_icon.getMinimumWidth(), fav_icon.getMinimumHeight());
            favButton.setCompoundDrawables(fav_icon, null, null, null);
        } else {
            Drawable fav_icon = context.getResources().getDrawable(R.drawable.icon_favorite_normal);

            fav_icon.setBounds(0, 0, fav_icon.getMinimumWidth(), fav_icon.getMinimumHeight());
            favButton.setCompoundDrawables(fav_icon, null, null, null);
        }
    }


}
