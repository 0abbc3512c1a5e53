/*
 * Lazily created single RouteLayer, built with value 12, whose index (0 until setIndex) is
 * exported in a Bundle under routeIndex.
 */
package com.baidu.platform.comapi.map;

import android.os.Bundle;

public class RouteLayer extends LayerBase {
	
	int index;

	static RouteLayer instance = null;

	public RouteLayer(int value){
		super(value);
	}
	
	public static LayerBase getInstance(){
		if(null == instance){
		    instance = new RouteLayer(12);
		}
		return instance;
	}
	
	public void setIndex(int i){
		index = i;
	}

    @Override
    public Bundle toBundle() {
        Bundle param = new Bundle();
        param.putInt("routeIndex", index);
        return param;
    }
    
}
