/*
 * Requests place details for a uid within a city by passing the city name, uid and Bundle to
 * SearchManager.searchPlaceDetailsInCityName from search().
 */
package com.baidu.mapframework.query;

import android.os.Bundle;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.parser.SearchManager;

public class CityUidSearchTask extends SearchWrapper {

	private String uid;
	private String cityName;
	private Bundle extParam;
	
	public CityUidSearchTask(String uid, Bundle extParam) {
		// The target constructor takes cityName first and uid second, so the roam city id string
		// goes in front of uid here.
		this(String.valueOf(MapStatusSourceImpl.getInstance().getRoamCityId()), uid, extParam);
	}
	
	public CityUidSearchTask(String cityName, String uid, Bundle extParam) {
		this.cityName = cityName;
		this.uid = uid;
		this.extParam = extParam;
	}
	
	@Override
	boolean search() {
		return SearchManager.getInstance().searchPlaceDetailsInCityName(cityName, uid, extParam);
	}

}
