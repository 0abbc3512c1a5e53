/*
 * Plain holder for an origin and a destination, each a keyword–value pair; both nested types are
 * inner classes, so creating one needs a JumpInfo instance.
 */
package com.baidu.baidumaps.common.jump;

/**
 * 跳转的信息
 *
 */
public class JumpInfo
{
    public Origin origin;
    public Destination destination;

    public class Origin
    {
        public String keyword;
        public String value;
    }

    public class Destination
    {
        public String keyword;
        public String value;
    }
}
