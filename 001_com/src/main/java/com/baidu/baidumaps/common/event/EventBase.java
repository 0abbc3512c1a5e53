/*
 * ResponseEvent subtype adding nothing, extended by ErrorEvent and DiscountHintHolder.
 */
package com.baidu.baidumaps.common.event;

public class EventBase extends ResponseEvent {
}
