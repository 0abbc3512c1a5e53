/*
 * Starts a keyword suggestion search: a constructor fixes the keyword, search type, map point and
 * highlight flag, and createResult checks the network, registers the callback and passes these
 * values to SearchRequestManager.runSuggestion.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.query.KeywordSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.platform.comapi.geo.Point;

public class KeywordSearchCommand extends CommandBase {
    private Point mapLoc;

    private int searchType;

    private String keyWord;

    private String highLightFlag;

    private ComponentCallback callback;

    public KeywordSearchCommand(String keyWord, int searchType, Point mapLoc,
            String highLightFlag, ComponentCallback callback) {
        this.keyWord = keyWord;
        this.searchType = searchType;
        this.mapLoc = mapLoc;
        this.highLightFlag = highLightFlag;
        this.callback = callback;
    }

    public KeywordSearchCommand(String keyWord, String highLightFlag, ComponentCallback callback) {
        this.keyWord = keyWord;
        this.searchType = 0;
        this.highLightFlag = highLightFlag;
        this.callback = callback;

        // 定位可用时以当前位置作为 mapLoc
        Point mapLocTemp = null;
        if (null != LocationManager2.getInstance()
                && LocationManager2.getInstance().isLocationAvailable()) {
            int longitude = (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).longitude;
            int latitude = (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).latitude;
            mapLocTemp = new Point(longitude, latitude);
        }
        this.mapLoc = mapLocTemp;
    }

    @Override
    public CommandResult createResult() {
        // Every path, including a successful search, returns super.createResult(), so suggestions
        // are never in the returned value. The search is skipped when the network check or the
        // callback registration with code 13 fails.
        if (!checkNetwork()) {
            return super.createResult();
        }
        if (!registerCallback(callback, 13)) {
            return super.createResult();
        }
        // 执行联想词查找
        SearchRequestManager.getInstance().runSuggestion(
                new KeywordSearchWrapper(keyWord, searchType, mapLoc, highLightFlag));
        return super.createResult();
    }

}
