/*
 * Top-level parsed response holding the OperateList taken from contents.
 */
package com.baidu.baidumaps.promote.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class OperateResult implements ResponseModel {
    public OperateList operateList;
}
