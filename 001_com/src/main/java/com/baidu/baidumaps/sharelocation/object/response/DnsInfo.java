/*
 * Mutable record of a DNS address with integer x and y.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

public class DnsInfo implements ResponseModel {
    public int y;
    public int x;
    public String dnsAddress;
}
