/*
 * Parsed list payload: ad items plus a version that OperateTask compares.
 */
package com.baidu.baidumaps.promote.model;

import com.baidu.mapframework.util.json.ResponseModel;

import java.util.List;

public class OperateList implements ResponseModel {
    public List<AdItem> items;
    public long version;
}
