package com.baidu.baidumaps.common.event;

import com.baidu.platform.comapi.parser.StationGroup;

/**
 * A message event that also carries a station group, which is null until assigned.
 */
public class PoiResult extends MessageBase {

	public StationGroup stationGroup;

}
