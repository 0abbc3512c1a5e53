/*
 * Receives raw network responses after registering itself with the network data manager. It parses
 * them by result type into cached models, then notifies Observable subscribers with a
 * MapNotifyCodes value naming what changed. The shared instance registers as listener on
 * construction. release clears that listener, the cached models, all observers and the instance,
 * so the next getInstance builds and registers a fresh one. Observers read parsed data through the
 * getters after a notification. On a reference still held after release, the model getters return
 * null.
 */
package com.baidu.baidumaps.personalcenter;

import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceSearchResult;
import com.baidu.baidumaps.personalcenter.commonplace.parser.CommonPlaceSearchParser;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapDetails;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapList;
import com.baidu.baidumaps.ugc.usercenter.data.parser.ThemeMapDetailsParser;
import com.baidu.baidumaps.ugc.usercenter.data.parser.ThemeMapListParser;
import com.baidu.platform.comapi.network.NetworkDataListener;
import com.baidu.platform.comapi.network.NetworkDataManager;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 个人中心数据帮忙类，处理数据解析
 */
public class PersonalCenterManager extends Observable implements NetworkDataListener {
    private CommonPlaceSearchResult commonPlace;
    private ThemeMapList themeMapList;
    private ThemeMapDetails themeMapDetails;
    private int errorCode;
    private static PersonalCenterManager sInstance = null;

    public static PersonalCenterManager getInstance() {
        if (sInstance == null)
            sInstance = new PersonalCenterManager();

        return sInstance;
    }

    private PersonalCenterManager() {
        // Models start as empty objects, so the getters return non-null values before any response
        // arrives.
        commonPlace = new CommonPlaceSearchResult();
        themeMapList = new ThemeMapList();
        themeMapDetails = new ThemeMapDetails();

        NetworkDataManager.getInstance().setListener(this);
    }

    public void release() {
        sInstance = null;

        commonPlace = null;
        themeMapList = null;
        themeMapDetails = null;

        NetworkDataManager.getInstance().clearListener();
        deleteObservers();
    }

    public CommonPlaceSearchResult getCommonPlace() {
        return commonPlace;
    }

    public ThemeMapList getThemeMapList() {
        return themeMapList;
    }

    public ThemeMapDetails getThemeMapDetails() {
        return themeMapDetails;
    }

    @Override
    public void onGetNetworkData(String result, int resultType) {
        // Null or empty responses are dropped without notifying observers.
        if (result == null || result.length() == 0) {
            return;
        }

        // Types 1 and 4 fill the common-place and detail models. Types 2 and 3 both fill
        // themeMapList but send different codes. Other types are ignored.
        switch (resultType) {
            case 1: {
                CommonPlaceSearchParser paser = new CommonPlaceSearchParser();
                try {
                    JSONObject bundle = new JSONObject(result);
                    // If parsing throws, the trace is printed and the previous model is kept, yet
                    // observers are still notified below.
                    commonPlace = paser.parse(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Observable only delivers notifyObservers after setChanged, so each branch calls
                // it first.
                setChanged();
                notifyObservers(MapNotifyCodes.NOTIFY_COMMON_PLACE);
                break;
            }

            case 2: {
                ThemeMapListParser themeMapMyListParser = new ThemeMapListParser();

                try {
                    JSONObject bundle = new JSONObject(result);
                    // Cases 2 and 3 share themeMapList, so a later response of either type
                    // replaces the data of the other.
                    themeMapList = themeMapMyListParser.parse(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setChanged();
                notifyObservers(MapNotifyCodes.NOTIFY_THEME_MY_LIST);
                break;
            }

            case 3: {
                ThemeMapListParser themeMapListParser = new ThemeMapListParser();

                try {
                    JSONObject bundle = new JSONObject(result);
                    themeMapList = themeMapListParser.parse(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setChanged();
                notifyObservers(MapNotifyCodes.NOTIFY_THEME_LIST);
                break;
            }

            case 4: {
                ThemeMapDetailsParser themeMapDetailsParser = new ThemeMapDetailsParser();

                try {
                    JSONObject bundle = new JSONObject(result);
                    themeMapDetails = themeMapDetailsParser.parse(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setChanged();
                notifyObservers(MapNotifyCodes.NOTIFY_THEME_DETAILS);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Holds the most recent network error; successful responses do not reset it.
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void onGetNetworkError(int iError) {
        // Stored before notifying, so observers that receive NOTIFY_ERROR can read it through
        // getErrorCode.
        errorCode = iError;
        setChanged();
        notifyObservers(MapNotifyCodes.NOTIFY_ERROR);
    }
}
