/*
 * Backs the "my location" panel. It keeps a LocationInfo for the shown point, opens the route and
 * nearby pages, shares the point, and adds or removes it as a favorite. restoreFromBundle must run
 * first: it fills in the coordinates and image URL, takes the cached reverse-geocode result, and
 * posts the initial favorite state. Sharing happens in two steps. isShareable requests a share
 * URL, and the reply comes back through onSecondaryResult into shareLocationResult. Favorite
 * changes run in AsyncTasks. These post the expected state in onPreExecute and post the old state
 * again in onPostExecute if the change failed. Favorite state reaches the UI as a message with
 * what 0 and arg1 set to the status.
 */
package com.baidu.baidumaps.mylocation.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.baidumaps.common.event.overlay.RouteItem;
import com.baidu.baidumaps.mylocation.model.LocationInfo;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.poi.controller.PoiCommonController;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.ShareLocationTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.Observable;

/**
 * MyLocationPanel - handling the events from location panel
 *
 */
public class MyLocationPanel extends PoiCommonController {

    private Context context;
    private Handler handler;

    /**
     * The status field holds 0 for not favorite and 1 for favorite. The whole object is set to
     * null by clear, and the tasks' result handlers check for that.
     */
    private LocationInfo locationData;

    // Components
    ShareHelper shareHelper;
    /**
     * Built on the first add request and then reused, so a reopened dialog keeps the text from its
     * last use.
     */
    AlertDialog favoriteDialog;

    // ======== SearchResultObserver ========

    /**
     *
     * Share the location with the returned share url
     * @param detail
     *          result holding the share url
     */
    @Override
    public void onSecondaryResult(NameTag detail) {
        // Called with the share-URL result that isShareable requested.
        shareLocationResult(detail);
    }

    // ======== LifeTime ========

    public MyLocationPanel(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        locationData = new LocationInfo();
        // Uses the same rule as MyLocationAddressResolver.getSearchRadius: 30 times the screen
        // density, truncated.
        locationData.searchRadius = (long) (30.0F * DeviceInfo.getInstance().getDensity());
    }

    public void restoreFromBundle(Bundle param) {
        // Missing keys give 0 for the coordinates and null for the image URL, because those are
        // Bundle's defaults.
        locationData.x = param.getInt("LocX");
        locationData.y = param.getInt("LocY");
        locationData.imageUrl = param.getString("ImageUrl");

        // The cached result is taken before the favorite state is computed and posted.
        loadCachedLocation();
        updateFavoriteState();
    }

    // ======== Event Handlers ========

    /**
     * Open RoutePage from MyLocationPage for navigating to here
     */
    public void openRouteSearch() {
        TaskManagers.get().startPage(context, RouteSearchPage.class.getName());
    }

    /**
     * Open NearBy list from MyLocationPage to show nearby POIs around the current location
     */
    public void openNearbyPage() {
        Bundle bundle = new Bundle();
        // This is the same fixed name that the share request and the favorite dialog use.
        bundle.putString("NearByName", "我的位置");
        bundle.putInt("CenterPtX", locationData.x);
        bundle.putInt("CenterPtY", locationData.y);
        bundle.putString("wherefrom", "poipoint");

        TaskManagers.get().startPage(context, NearbyPage.class.getName(), bundle);
    }

    /**
     * @return true for existing the address is shareable
     *          false for no such share object
     */
    public boolean isShareable() {
        // Returns false when no reverse-geocode result is cached. Otherwise it returns what
        // runPoiRgcShareUrl returns. The URL itself arrives later in onSecondaryResult.
        if (locationData.getResult() == null) {
            return false;
        }
        return SearchRequestManager.getInstance().runPoiRgcShareUrl(
                new ShareLocationTask(
                        locationData.result.getPoint(),
                        "我的位置", locationData.result.name
                )
        );
    }

    /**
     * Shared the result out
     */
    public void shareLocationResult(NameTag place) {
        // With no URL, nothing is shared and no helper is created.
        if (place.url == null) {
            return;
        }

        // prepare share helper anyway
        if (shareHelper == null) {
            // Created lazily and kept, because onActivityResult must reach the same instance after
            // the share screen returns.
            shareHelper = new ShareHelper(context, 3);
        }

        StringBuffer content = new StringBuffer(128);
        Bundle shareBundle = new Bundle();

        String subject = "百度地图";
        String filepath = "";
        // For an address "A" and a URL "u", the content is "A，详情：u -[百度地图]". With an empty address
        // it starts with "，详情：". The "poi_addr" key then holds that empty or null value.
        String address = locationData.getLocationDescription();
        if (!TextUtils.isEmpty(address)) {
            content.append(address);
        }
        content.append("，详情：");
        content.append(place.url);
        content.append(" -[百度地图]");

        shareBundle.putString("poi_addr", address);
        shareBundle.putString("subject", subject);
        shareBundle.putString("content", content.toString());
        shareBundle.putString("filepath", filepath);
        // ****optional****	the preview image url
        shareBundle.putString("img_url", null);
        shareBundle.putString("share_url", place.url);

        shareHelper.share(shareBundle);
    }

    /**
     * OnActivityResult for share
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Does nothing until a share has created the helper.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Add or remove the location as favorite
     */
    public void toggleFavorite() {
        // Any status other than 0 counts as favorited and starts removal.
        if (locationData.status == 0) {
            // not favorite
            showAddFavoriteDialog();
        } else {
            // already favorited
            new RemoveFavoriteTask().execute(new Void[0]);
        }
    }

    // ======== Favorite Auxiliary ===========

    /**
     * Load cached location from SearchResultFacade
     */
    private void loadCachedLocation() {
        // Uses the same cache slot as MyLocationAddressResolver. A null result leaves any earlier
        // result in place.
        Object cachedResult = SearchResultFacade.getInstance().getResult(11, 1);
        if (cachedResult != null) {
            locationData.result = (RouteSegment) cachedResult;
        }
    }

    /**
     * Update the favorite state by comparing to the current FavPoiManager
     */
    private void updateFavoriteState() {
        FavPoiManager favoredManager = FavPoiManager.getInstance();

        String oldKey = locationData.resolveAddress();
        if (oldKey != null) {
            // A favorite with rank 2 is not treated as this location's favorite
            FavoritePoi tmpPoi = favoredManager.getPoi(oldKey);
            // A favorite with rank 2 that is stored under this key clears the key, so the point is
            // reported as not favorited.
            if (tmpPoi != null  && tmpPoi.getRank() == 2) {
                oldKey = null;
            }
        }

        // On a match, status becomes 1 and the key is kept as the address. Otherwise status is
        // left as it was, and only a 0 message is posted.
        if (favoredManager.hasPoi(oldKey)) {
            locationData.status = 1;
            locationData.address = oldKey;
            notifyFavoriteState(1);
        } else {
            notifyFavoriteState(0);
        }
    }

    /**
     * Show the dialog for naming the location and adding it to favorites
     */
    private void showAddFavoriteDialog() {
        if (favoriteDialog != null) {
            // The existing dialog is shown again as it is. Its text is not reset to the default
            // name.
            favoriteDialog.show();
        } else {
            final EditText mtextview = new EditText(context);
            mtextview.setSingleLine();
            mtextview.setText("我的位置");
            mtextview.setFilters(new InputFilter[]{
                new InputFilter() {
                    private static final int MAX_LENGTH = 20;

                    @Override
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend) {
                        CharSequence text = null;
                        // keep is the number of characters still allowed: 20 minus the text that
                        // remains outside the replaced range. For example, with 18 characters
                        // present, nothing selected, and 5 characters pasted, keep is 2, so only
                        // the first 2 characters are accepted.
                        int keep = MAX_LENGTH - (dest.length() - (dend - dstart));
                        // The field is already full, so the input is rejected with a toast.
                        if (keep <= 0) {
                            MessageToast.show(context, "长度不能超过20个字符");
                            text = "";
                        } else if (keep >= end - start) {
                            text = null; // keep original
                        } else {
                            keep += start;
                            // If the cut would fall just after a high surrogate, it moves back one
                            // character so a surrogate pair is not split.
                            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                                --keep;
                                if (keep == start) {
                                    // When the cut reaches start, the next line still runs and
                                    // returns an empty subsequence, so the insert is dropped
                                    // either way.
                                    text = "";
                                }
                            }
                            text = source.subSequence(start, keep);
                        }

                        return text;
                    }
                }
            });
            mtextview.setSelectAllOnFocus(true);
            //initialize the dialog
            DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = mtextview.getText().toString();
                    // Both lengths are checked again here. On an error, the dialog is shown again
                    // before the toast so the user can edit the name.
                    if (name.length() == 0) {
                        showAddFavoriteDialog();
                        MessageToast.show(context, "收藏失败，名称不能为空");
                    } else if (name.length() > 20) {
                        showAddFavoriteDialog();
                        MessageToast.show(context, "收藏失败，名称长度超过20");
                    } else {
                        // Reads the field again and passes the name as the only parameter, which
                        // saveFavorite takes as params[0].
                        new AddFavoriteTask().execute(new String[]{mtextview.getText().toString()});
                    }
                }
            };
            //show the dialog
            favoriteDialog = new AlertDialog.Builder(context).setTitle("收藏我的位置")
                    .setView(mtextview).setPositiveButton("收藏", okButtonListener)
                    .show();
        }
    }

    /**
     * Notify the favorite state to UI through mainHandler
     */
    private void notifyFavoriteState(int status) {
        // The receiver reads what 0 as a favorite-state update, with the state in arg1.
        Message msg = Message.obtain();
        msg.arg1 = status;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * The flow is: onPreExecute shows the point as favorited, doInBackground calls addPoi, and
     * onPostExecute shows a toast for the code that comes back.
     */
    private final class AddFavoriteTask extends AsyncTask {
        // Taken when the user confirms, so leaving the page (clear) does not drop the save.
        private final LocationInfo data = locationData;

        @Override
        protected Object doInBackground(Object... params) {
            return saveFavorite((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showAddResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            notifyFavoriteState(1);
        }

        protected Integer saveFavorite(String... params) {
            FavPoiManager favoredManager = FavPoiManager.getInstance();
            if (data == null) {
                // data is null only if the task was created after clear. In that case 0 is
                // returned, which shows the failure toast.
                return 0;
            }

            // showAddResult reads the return code as follows: -2 means favorites are full, -1
            // means a duplicate or empty name, 0 means failure, and 1 means success.
            return favoredManager.addPoi(params[0], data.getFavourite());
        }

        protected void showAddResult(Integer retmsg) {
            // Checks the live field, not the captured data, so after clear no toast or state
            // message is shown.
            if (locationData != null) {
                switch (retmsg) {
                    case -2:
                        MessageToast.show(context, "本地收藏夹已满");
                        break;
                    case -1:
                        MessageToast.show(context, "重命名或名称为空");
                        break;
                    case 0:
                        MessageToast.show(context, "添加收藏失败");
                        break;
                    case 1:
                        MessageToast.show(context, "添加收藏成功");
                        locationData.status = 1;
                        // Success also posts a RouteItem event, besides setting status to 1.
                        de.greenrobot.event.EventBus.getDefault().post(new RouteItem());
                        break;
                    default:
                        break;
                }

                // On any result other than 1, status is still 0, so the earlier 1 is replaced with
                // 0.
                if (locationData.status == 0) {
                    notifyFavoriteState(0);
                }
            }
        }
    }

    private final class RemoveFavoriteTask extends AsyncTask {
        // Taken when the user confirms, so leaving the page (clear) does not drop the delete.
        private final LocationInfo data = locationData;

        @Override
        protected Object doInBackground(Object... params) {
            return removeFavorite((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showRemoveResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            // The panel shows not favorited while the deletion runs.
            notifyFavoriteState(0);
        }

        protected Boolean removeFavorite(Void... params) {
            FavPoiManager favoredManager = FavPoiManager.getInstance();

            if (data == null) {
                return false;
            }
            // Deletes by the key that resolveAddress gives for the captured data.
            return favoredManager.deletePoi(data.resolveAddress());
        }

        protected void showRemoveResult(Boolean succeeded) {
            if (locationData != null) {
                if (succeeded) {
                    MessageToast.show(context, "删除成功");
                    locationData.status = 0;
                    locationData.address = null;
                    de.greenrobot.event.EventBus.getDefault().post(new RouteItem());
                } else {
                    MessageToast.show(context, "删除失败");
                }

                // On failure, status stays 1 and the favorited state is posted again.
                if (locationData.status == 1) {
                    notifyFavoriteState(1);
                }
            }
        }
    }

    /**
     * Unregister and clear the cached data
     */
    public void clear() {
        // After this, the event handlers and tasks see a null locationData. Only
        // restoreFromBundle, called on a new instance, fills it again.
        unregister();

        this.shareHelper = null;
        this.favoriteDialog = null;
        this.locationData = null;
    }

    @Override
    public void update(Observable observable, Object o) {
        // The progress dialog is dismissed on every notification, before the base class handles
        // it.
        ProgressDialogHelper.dismissDialog();
        super.update(observable, o);
    }
}
