/*
 * BundleState holding POI search parameters: typed values set through its setters, plus the last
 * Bundle handed to restoreState, which getBundle returns.
 */
package com.baidu.baidumaps.poi.state;

import android.os.Bundle;

import com.baidu.mapframework.app.state.BundleState;
import com.baidu.platform.comapi.parser.TransitDetail;

public class PoiSearchParams implements BundleState {

    private int cityId;
    private int stationIndex;
    private TransitDetail.StationGroup lineInfo;
    private boolean fromBusLine;
    private String searchKey;
    private Bundle bundle;
    
    
    @Override
    public void restoreState(Bundle bundle) {
        // Keeps the Bundle reference as given, without reading any of its values into the typed
        // fields.
        this.bundle = bundle;
    }

    /**
     * Writes nothing, so the typed fields are not put into the saved Bundle.
     */
    @Override
    public void saveState(Bundle bundle) {
    }

    /**
     * Returns null until restoreState has stored a Bundle.
     */
    public Bundle getBundle() {
        return bundle != null ? bundle : null;
    }

    public void setLineInfo(TransitDetail.StationGroup lineInfo) {
        this.lineInfo = lineInfo;
    }
    public TransitDetail.StationGroup getLineInfo() {
        return lineInfo;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
    public int getCityId() {
        return cityId;
    }

    public void setStationIndex(int stationIndex) {
        this.stationIndex = stationIndex;
    }
    public int getStationIndex() {
        return stationIndex;
    }

    public void setFromBusLine(boolean fromBusLine) {
        this.fromBusLine = fromBusLine;
    }
    public boolean isFromBusLine() {
        return fromBusLine;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
    public String getSearchKey() {
        return searchKey;
    }
}
