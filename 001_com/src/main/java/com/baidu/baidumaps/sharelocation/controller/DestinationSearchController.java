/*
 * Drives a destination picker for location sharing. It builds intents for map point and favourite
 * selection, runs keyword and suggestion searches from typed or spoken text, and builds list rows
 * from stored history and suggestion results. It also turns common-place results into a
 * DestinationInfo that goes back to the DestinationSelectPage. Voice results pass through
 * onVoiceResult into searchKeyword, and an accepted search shows a cancellable progress dialog
 * that hideSearchProgress later closes. The chooser dialog is kept in one field and dismissed
 * before a new one is built, so the controller holds at most one list dialog. Choosing a place
 * saves its name to history before the page is notified.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.task.SelectPointTask;
import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceResultItem;
import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceSearchResult;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.object.DestinationInfo;
import com.baidu.baidumaps.sharelocation.page.DestinationSelectPage;
import com.baidu.baidumaps.ugc.favourite.FavSelectTask;
import com.baidu.baidumaps.voice.VoiceSearchListener;
import com.baidu.baidumaps.voice.VoiceSearchTool;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.KeywordSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.HistoryInfo;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.search.SearchEngine;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;
import java.util.HashMap;

public class DestinationSearchController {

    private FragmentActivity activity;

    /**
     * Receives the chosen DestinationInfo from selectDestination.
     */
    private DestinationSelectPage destinationPage;

    /**
     * Current common-place chooser, or null; showCommonPlaceChoices dismisses it before building a
     * new one.
     */
    private Dialog dialog;

    public DestinationSearchController(FragmentActivity context, DestinationSelectPage page) {
        this.activity = context;
        this.destinationPage = page;
    }

    /**
     * The caller starts this intent; the selection type extra 4 is passed as is.
     */
    public Intent createSelectPointIntent() {
        Intent intent = new Intent(activity, SelectPointTask.class);
        intent.putExtra("pt_sel_type", 4);
        return intent;
    }

    /**
     * The nodeType value travels inside a nested Bundle under the FAV_SELECT_BUNDLE key, not as a
     * top-level extra.
     */
    public Intent createFavSelectIntent() {
        Intent intent = new Intent(activity, FavSelectTask.class);
        Bundle bundle = new Bundle();
        bundle.putInt("nodeType", 2);
        intent.putExtra("com.baidu.BaiduMap.FAV_SELECT_BUNDLE", bundle);
        return intent;
    }

    /**
     * The button stays disabled for the whole voice session and is re-enabled by either callback.
     * If startListening returns false, no listener is set and the button is re-enabled at once.
     */
    public void startVoiceSearch(final Button voiceButton) {
        voiceButton.setEnabled(false);
        MapStatusSource provider = MapStatusSourceImpl.getInstance();
        // Listening is capped at 60000 ms and scoped to the roam city taken from the current map
        // status.
        if (VoiceSearchTool.getInstance().startListening(this.activity, 60000, provider.getRoamCityId())) {
            // The listener is set only after listening has started, so a failed start never leaves
            // a callback behind.
            VoiceSearchTool.getInstance().setListener(new VoiceSearchListener() {
                @Override
                public void onResult(String[] result, int scheme) {
                    onVoiceResult(result, scheme);
                    voiceButton.setEnabled(true);
                }

                @Override
                public void onError() {
                    voiceButton.setEnabled(true);
                }
            }, true);
        } else {
            voiceButton.setEnabled(true);
        }
    }

    /**
     * Only scheme 3 is handled; any other scheme is ignored here, though the caller still
     * re-enables the button. With scheme 3, a null result shows a toast. Otherwise only the first
     * recognised string is searched, and the progress dialog appears only if the search engine
     * accepted the request.
     */
    private void onVoiceResult(String[] resultFromVoice, int scheme) {
        switch (scheme) {
            case 3:
                if (resultFromVoice == null) {
                    MessageToast.show(this.activity, "未找到相关结果");
                } else {
                    if (searchKeyword(resultFromVoice[0])) {
                        showSearchProgress();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when a non-blank query was handed to the search engine and the engine
     * accepted it; a null or blank query returns false and sends no request. The search asks for
     * page 0 with 10 results and uses the current map bounds, the zoom level and the device
     * location when one is available.
     */
    public boolean searchKeyword(String query) {
        boolean isSearching = false;
        if (query != null && query.trim().length() > 0) {
            // Passed as the user parameters but left empty.
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            MapStatusSource msProvider = MapStatusSourceImpl.getInstance();

            // Stays null when the location manager is missing or has no fix, so the search then
            // runs without a current point.
            Point curLoc = null;
            if (LocationManager2.getInstance() != null &&
                    LocationManager2.getInstance().isLocationAvailable()) {
                // The int cast truncates toward zero, so a coordinate of 12.9 becomes 12.
                int ptx = (int) (LocationManager2.getInstance().getLocation(
                        (LocationListener2.CoordType) null).longitude);
                int pty = (int) (LocationManager2.getInstance().getLocation(
                        (LocationListener2.CoordType) null).latitude);
                curLoc = new Point(ptx, pty);
            }
            isSearching = SearchEngine.getInstance().keywordSearch(
                    query,
                    msProvider.getRoamCityId(),
                    0,
                    10, // pre-defined data entries
                    msProvider.getBound(), // get the searching region
                    (int) msProvider.getLevel(), // get the zoom level
                    curLoc, // specify the current location
                    paramsMap // user parameters
            );
        }

        return isSearching;
    }


    /**
     * Requests suggestions for the trimmed keyword only when it is 1 to 99 characters long; an
     * empty or longer key returns false and sends no request. keyword must not be null, since trim
     * is called on it directly. The location is looked up the same way as in searchKeyword.
     */
    public boolean requestSuggestion(String keyword) {
        boolean isSearching = false;
        String key = keyword.trim();
        if (key.length() != 0 && key.length() <= 99) {
            Point curLoc = null;
            if (LocationManager2.getInstance() != null &&
                    LocationManager2.getInstance().isLocationAvailable()) {
                int ptx = (int) (LocationManager2.getInstance().getLocation(
                        (LocationListener2.CoordType) null).longitude);
                int pty = (int) (LocationManager2.getInstance().getLocation(
                        (LocationListener2.CoordType) null).latitude);
                curLoc = new Point(ptx, pty);
            }

            // The wrapper gets the trimmed key, 0, the current point (possibly null) and "1",
            // passed through unchanged.
            isSearching = SearchRequestManager.getInstance().runSuggestion(new KeywordSearchWrapper(key,
                    0, curLoc, "1"));
        }
        return isSearching;
    }

    /**
     * Wraps text in a grey font tag for HTML display. With an empty keyword the whole string is
     * wrapped, so "ab" becomes <font color="#333333">ab</font>. With a keyword, only a leading
     * match is wrapped: text "park st" with keyword "park" gives the tagged "park" followed by "
     * st". Text that does not start with the keyword is returned unchanged.
     */
    public String highlightKeyword(String array, String keyword) {
        StringBuilder sb = new StringBuilder(array);
        if (keyword.length() == 0) {
            sb.append("</font>");
            sb.insert(0, "<font color=\"#333333\">");
        } else {
            if (sb.indexOf(keyword) == 0) {
                // The closing tag goes in first, while keyword.length() still points at the end of
                // the match; inserting the opening tag first would shift that position.
                sb.insert(keyword.length(), "</font>");
                sb.insert(0, "<font color=\"#333333\">");
            }
        }
        return sb.toString();
    }

    /**
     * Builds rows keyed ItemTitle and ItemText in a fixed order. Up to five history entries
     * matching the keyword come first, then one row per suggestion city id, then a clear-history
     * row when the list is not empty and the keyword is blank. A null keyword is treated as empty.
     */
    public ArrayList<HashMap<String, Object>> buildSearchItems(String keyword, AddressComponents result) {
        if (keyword == null) {
            keyword = "";
        }

        ArrayList<HashMap<String, Object>> hashList = new ArrayList<HashMap<String, Object>>();
        FavoriteManager favMngr = FavoriteManager.getInstance();
        if (favMngr != null) {
            ArrayList<String> history = favMngr.listFavorites(keyword, 5);
            if (history != null) {
                // The i < 5 bound caps the history rows even if listFavorites returns more
                // entries.
                for (int i = 0; i < history.size() && i < 5; ++i) {
                    // Entries are split on spaces: the first part becomes the highlighted title
                    // and the second part the info. Anything after the second space is dropped, so
                    // "Home Road 1" gives title "Home" and info "Road".
                    String[] splitstring = history.get(i).split(" ");
                    String text = "";
                    String info = "";
                    if (splitstring != null && splitstring.length > 0) {
                        text = splitstring[0];
                         text = highlightKeyword(text,keyword);
                    }
                    if (splitstring != null && splitstring.length > 1) {
                        info = splitstring[1];
                    }
                    // Type 0 marks the row as history.
                    addItem(hashList, text, info, -1, null, 0);
                }
            }
        }
        if (result != null && result.getCityIds() != null) {
            for (int i = 0; i < result.getCityIds().length; ++i) {
                // The info text joins the city name and the district name with no separator.
                addItem(hashList, result.getPoiName(i),
                        result.getCityName(i) + result.getDistrictName(i),
                        -1, null, 1);
            }
        }
        // clear history item
        if (hashList.size() > 0 && keyword.trim().length() == 0) {

            // The clear-history row uses type 1, so it carries no history marker and can be told
            // apart only by its title text.
            String clearHistoryStr = this.activity.getString(R.string.sharelocation_delete_history);
            addItem(hashList, clearHistoryStr, "", -1, null, 1);
        }
        return hashList;
    }

    /**
     * Appends or inserts one row, and silently drops it when the list, name or info is null. If
     * excludeDum holds an entry equal, after trimming, to "name info", the row is skipped as a
     * duplicate. An insertPos outside 0..size, such as the -1 every caller here passes, appends
     * the row at the end.
     */
    private void addItem(ArrayList<HashMap<String, Object>> sorceList, String name, String info, int insertPos, ArrayList<String> excludeDum, int type) {
        if (sorceList == null) {
            return;
        }
        if (name == null || info == null) {
            return;
        }

        boolean isItemUserful = true;
        if (excludeDum != null && excludeDum.size() > 0) {
            for (String extra : excludeDum) {
                String itemName = name + " " + info;
                if (itemName.trim().equals(extra.trim())) {
                    isItemUserful = false;
                    break;
                }
            }
        }
        if (!isItemUserful) {
            return;
        }

        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("ItemTitle", name);
        item.put("ItemText", info);

        // Only type 0 rows get the history key, which lets the list tell history rows from
        // suggestion rows.
        if (type == 0) {
            item.put("history", "history");
        }

        if (insertPos < 0 || insertPos > sorceList.size()) {
            sorceList.add(item);
        } else {
            sorceList.add(insertPos, item);
        }

    }

    /**
     * Saves the keyword as a history entry stamped with the current time in milliseconds and
     * marked unsynced. Returns false when no favourite manager exists; otherwise returns what
     * syncFavorite reports.
     */
    public boolean saveHistory(String keyword) {
        HistoryInfo info = new HistoryInfo();
        info.addTime = String.valueOf(System.currentTimeMillis());
        info.isSync = false;
        info.actionType = 3;
        info.nid = 0;
        info.version = 4;
        info.content = keyword;

        FavoriteManager favMngr = FavoriteManager.getInstance();
        if (favMngr != null) {
            return favMngr.syncFavorite(keyword, info, 3);
        }
        return false;
    }

    /**
     * Returns false when no favourite manager exists.
     */
    public boolean clearHistory() {
        FavoriteManager favMngr = FavoriteManager.getInstance();
        if (favMngr != null) {
            return favMngr.clearFavorites();
        }
        return false;
    }

    /**
     * Keeps only items with a non-empty name and geo whose poiType is neither 2 nor 4. A single
     * remaining item is selected at once with no dialog, and two or more open a chooser that lists
     * name and address. If no items remain, nothing happens. Any exception is swallowed, so a
     * failure has no visible effect.
     */
    public void showCommonPlaceChoices(CommonPlaceSearchResult cpResult) {
        if (cpResult == null)
            return;
        try {
            ArrayList<CommonPlaceResultItem> testlist = cpResult.getItems();
            if (testlist != null && testlist.size() > 0) {
                final ArrayList<HashMap<String, String>> placeInfo
                        = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < testlist.size(); i++) {
                    CommonPlaceResultItem type = testlist.get(i);
                    HashMap<String, String> mItem = new HashMap<String, String>();
                    if (type.name != null && type.name.length() > 0
                            && type.geo != null && type.geo.length() > 0) {
                        // poiType 2 and 4 entries are left out of both the direct pick and the
                        // chooser.
                        if (type.poiType == 2 || type.poiType == 4) {
                            continue;
                        } else {
                            mItem.put("name", type.name);
                            mItem.put("addr", type.addr);
                            mItem.put("geo", type.geo);
                            placeInfo.add(mItem);
                        }
                    }

                }

                if (placeInfo != null && placeInfo.size() > 0) {

                    if (placeInfo.size() == 1) {
                        selectDestination(placeInfo.get(0).get("name"),
                                placeInfo.get(0).get("addr"),
                                placeInfo.get(0).get("geo"));
                    } else {
                        SimpleAdapter adapter = new SimpleAdapter(activity,
                                placeInfo, R.layout.commonplace_list_item,
                                new String[]{"name", "addr"}, new int[]{
                                R.id.title, R.id.address});
                        // Closes any earlier chooser before the new dialog replaces the field.
                        dismissDialog();
                        dialog = new AlertDialog.Builder(
                                activity)
                                .setTitle("您要找的是：").setAdapter(adapter,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // which is the index of the tapped row; it matches
                                        // placeInfo because the adapter is built on that same
                                        // list.
                                        selectDestination(placeInfo.get(
                                                which).get("name"),
                                                placeInfo.get(
                                                        which)
                                                        .get("addr"),
                                                placeInfo.get(
                                                        which)
                                                        .get("geo"));
                                    }
                                }).show();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Drops the reference after dismissing, so the next chooser starts from null.
     */
    public void dismissDialog() {
        ShareLocConstants.dismissDialog(dialog);
        dialog = null;
    }

    /**
     * Converts the geo string to integer coordinates through a Bundle: the string goes in under
     * strkey, and the native call fills ptx and pty. Missing keys read as 0 from Bundle.getInt.
     * The name is saved to history before the page learns of the choice.
     */
    private void selectDestination(String name, String addr, String geoStr) {
        DestinationInfo destInfo = new DestinationInfo();
        destInfo.startName = name;
        destInfo.address = addr;

        Bundle b = new Bundle();
        b.putString("strkey", geoStr);
        JNITools.TransGeoStr2Pt(b);
        destInfo.point = new Point(b.getInt("ptx"), b.getInt("pty"));
        saveHistory(name);

        destinationPage.selectDestination(destInfo);
    }

    public void showSearchProgress() {
        // The cancel listener cancels the pending search engine request when the user dismisses
        // the dialog.
        ProgressDialogHelper.showDialogWithCancel(activity, null, "正在搜索...",
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SearchEngine.getInstance().cancelRequest();
                    }
                });
    }

    public void hideSearchProgress() {
        ProgressDialogHelper.dismissDialog();
    }

    public void showError(String errorMsg){
        MessageToast.show(this.activity, errorMsg);
    }


}
