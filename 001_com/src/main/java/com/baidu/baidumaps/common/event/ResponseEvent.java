package com.baidu.baidumaps.common.event;

/**
 * Common parent of the results async commands hand to their callbacks.
 */
public class ResponseEvent {
}
