/*
 * Map item with a public message text, null until assigned.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class MessageBase extends BaseMapItem {

    public String message;

}
