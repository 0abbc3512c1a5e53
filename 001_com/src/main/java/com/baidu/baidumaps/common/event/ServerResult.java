/*
 * MessageBase subtype adding no members beyond the message text.
 */
package com.baidu.baidumaps.common.event;

public class ServerResult extends MessageBase {

}
