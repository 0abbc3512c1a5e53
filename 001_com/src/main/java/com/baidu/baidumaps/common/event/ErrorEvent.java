/*
 * EventBase subtype adding no fields, distinguished only by its type.
 */
package com.baidu.baidumaps.common.event;

public class ErrorEvent extends EventBase {
}
