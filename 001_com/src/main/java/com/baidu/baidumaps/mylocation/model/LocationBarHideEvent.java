package com.baidu.baidumaps.mylocation.model;

/**
 * Posted when the my-location bar closes; map pages then show their normal bar again.
 */
public class LocationBarHideEvent {
}
