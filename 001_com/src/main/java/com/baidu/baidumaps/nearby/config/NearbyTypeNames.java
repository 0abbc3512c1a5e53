/*
 * Titles that updateBadges matches to find the groupon and discount cells.
 */
package com.baidu.baidumaps.nearby.config;

public interface NearbyTypeNames {

    String GROUPON_NAME = "团购";
    String DISCOUNT_NAME = "优惠";
}
