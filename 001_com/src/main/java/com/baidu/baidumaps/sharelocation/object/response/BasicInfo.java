package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Activity/request basic information.
 */
public class BasicInfo implements ResponseModel {
    public String aid;
    public String theme;
    public int status;
    public String destLoc;
    public String url;
    public String destDesc;
    public String hint;
    public int partNum;
    public int tsEnd;
    public int tsStart;
    public int readFlag;
    public String ancestorDeviceId;
    public String ancestorLoc;
    public String ancestorNick;
    public int isJoin;

    /**
     * Builds debug text. Labels use underscored names such as part_num rather than the field
     * names, and null strings print as "null". The isJoin field is not included in the text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BasicInfoType [aid=").append(aid)
                .append(", theme=").append(theme)
                .append(", status=").append(status)
                .append(", destloc=").append(destLoc)
                .append(", url=").append(url)
                .append(", destdesc=").append(destDesc)
                .append(", hint=").append(hint)
                .append(", part_num=").append(partNum)
                .append(", ts_end=").append(tsEnd)
                .append(", ts_start=").append(tsStart)
                .append(", readflag=").append(readFlag)
                .append(", ancestor_deviceid=").append(ancestorDeviceId)
                .append(", ancestor_loc=").append(ancestorLoc)
                .append(", ancestor_nick=").append(ancestorNick)
                .append("]");

        return builder.toString();
    }
}
