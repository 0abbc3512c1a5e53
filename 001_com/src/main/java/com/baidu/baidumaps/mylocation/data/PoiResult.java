package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;
import com.baidu.platform.comapi.geo.Point;

/**
 * Plain response model for one result; unset numbers stay zero and unset references stay null.
 */
public class PoiResult implements ResponseModel {
	
	public String uid;
	public int bizType;
	public int detail;
	public String geo;
	public Point geoPoint;
	public int poiOrigin;
	public String tel;
	public int extType;
	public PoiShow show;
	public String sepChar;
	public String addr;
	public LocationDetail ext;
	public String storageSrc;
	public int poiType;
	public String[] recReason;
	/**
	 * Starts at -1 rather than zero, so a distance the server did not send can be told apart from
	 * a distance of zero.
	 */
	public int dis = -1;
	public int geoType;
	public String name;
	public String[] showTag;
	public String primaryUid;

}
