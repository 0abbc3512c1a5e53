/*
 * Map item carrying a single public integer code, zero until assigned.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class CodeEvent extends BaseMapItem {

    public int code;

}
