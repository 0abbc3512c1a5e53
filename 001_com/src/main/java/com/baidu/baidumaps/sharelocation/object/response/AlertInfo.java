/*
 * Carries one alert: its id, message text, link and session, all fixed at construction, plus an
 * alert type that can be changed later.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

public class AlertInfo implements ResponseModel {
    public final String aid;
    public final String alert;
    public final String url;
    public final SessionInfo session;
    public String alertType;

    public AlertInfo(String alertId, String message, String url, SessionInfo session) {
        this.aid = alertId;
        this.alert = message;
        this.url = url;
        this.session = session;
    }

/**
 * Same as the four-argument constructor but also sets alertType. Objects built with the other
 * constructor keep alertType null.
 */
public AlertInfo(String alertId, String message, String url, String alertType, SessionInfo session) {
	        this.aid = alertId;
	        this.alert = message;
	        this.url = url;
	        this.session = session;
	        this.alertType = alertType;
	    }

}
