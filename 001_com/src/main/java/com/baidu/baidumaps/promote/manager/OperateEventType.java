/*
 * Integer codes that PromoteManager passes to observers and OperateTask switches on.
 */
package com.baidu.baidumaps.promote.manager;

public class OperateEventType {
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_ERROR = -1;
}
