/*
 * Holds a point and an extra-parameter Bundle, passes both to SearchManager.searchAroundPoint when
 * search() runs, and returns its result. Nothing is defaulted from map state.
 */
package com.baidu.mapframework.query;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

public class ReverseGeocodeTask extends SearchWrapper {

    private Point reversedPoint;
    private Bundle extParams;
    
    public ReverseGeocodeTask(Point reversedPoint, Bundle extParams) {
        this.reversedPoint = reversedPoint;
        this.extParams = extParams;
    }
    
    @Override
    boolean search() {
        return SearchManager.getInstance().searchAroundPoint(reversedPoint, extParams);
    }
}
