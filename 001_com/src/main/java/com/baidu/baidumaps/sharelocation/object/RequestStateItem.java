package com.baidu.baidumaps.sharelocation.object;

/**
 * One row of the request-state list: state 1 waiting, 2 invited by, 3 accepted, 4 declined.
 */
public class RequestStateItem {
    public int state;
    public String name;
}
