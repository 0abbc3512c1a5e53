/*
 * Collects ActivityItem entries in insertion order. addEvent appends anything, including nulls and
 * duplicates, and getEvents hands back the live list itself.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

public class EventList implements ResponseModel {
    private ArrayList<ActivityItem> events = new ArrayList<ActivityItem>();

    public void addEvent(ActivityItem event) {
        events.add(event);
    }

    public ArrayList<ActivityItem> getEvents() {
        return events;
    }
}
