/*
 * Holds one activity label plus two growing lists, DNS entries and URS entries. The add methods
 * append to them, and the getters return the live lists rather than copies.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

public class ActivityLabelInfo implements ResponseModel {
    public String activityLabel;
    private ArrayList<DnsInfo> dnsList = new ArrayList<DnsInfo>();
    private ArrayList<UrsInfo> ursList = new ArrayList<UrsInfo>();

    public void addDnsInfo(DnsInfo dns) {
        dnsList.add(dns);
    }

    public ArrayList<DnsInfo> getDnsList() {
        return dnsList;
    }

    public void addUrsInfo(UrsInfo urs) {
        ursList.add(urs);
    }

    public ArrayList<UrsInfo> getUrsList() {
        return ursList;
    }

}
