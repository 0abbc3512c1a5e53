/*
 * Carries a panorama id, type, heading and pitch, and on search() sends them to
 * SearchManager.searchPanorama, returning its result. Values are stored as given, with no range
 * check on heading or pitch.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.parser.SearchManager;

public class StreetScapeSearchWrapper extends SearchWrapper {

    private String panoId;
    private String panoType;
    private int heading;
    private int pitch;

    public StreetScapeSearchWrapper(final String panoId, final String panoType,
                                    final int heading, final int pitch) {
        this.panoId = panoId;
        this.panoType = panoType;
        this.heading = heading;
        this.pitch = pitch;
    }

    @Override
    boolean search() {
        return SearchManager.getInstance().searchPanorama(panoId, panoType,
                heading, pitch);
    }
}
