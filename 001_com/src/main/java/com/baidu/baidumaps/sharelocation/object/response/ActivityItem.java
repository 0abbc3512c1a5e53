/*
 * Fields of one share activity, filled from the server response. compareTo sorts by tsStart
 * descending, so items starting at 200 and 100 order as 200 then 100, and equal starts compare as
 * 0.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * One share activity of the event list; newer activities sort first.
 */
public class ActivityItem implements ResponseModel, Comparable<ActivityItem> {
    public String aid;
    public String theme;
    public int status;
    public String destLoc;
    public String destDesc;
    public String hint;
    public int partNum;
    public int tsStart;
    public int tsEnd;
    public int readFlag;
    public TripleStringInfo ancestor;
    public int state;
    public String statusText;

    @Override
    public int compareTo(ActivityItem another) {
        return another.tsStart < tsStart ? -1 : (another.tsStart == tsStart ? 0 : 1);
    }
}
