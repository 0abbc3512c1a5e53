package com.baidu.baidumaps.common.event;

import com.baidu.platform.comapi.parser.TransitDetail;

/**
 * A message event that also carries a bus line's JSON and a station group, both null until
 * assigned.
 */
public class PoiResult extends MessageBase {

	public String json;
	public TransitDetail.StationGroup stationGroup;

}
