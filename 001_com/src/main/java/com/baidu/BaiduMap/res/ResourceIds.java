/*
 * Groups integer resource ID constants into nested classes, one per resource kind, under generic
 * ITEM_n names. Attr holds none. Styleable instead re-exposes two int arrays from R.styleable, and
 * these fields hold the same array objects as R, not copies.
 */
package com.baidu.BaiduMap.res;

public final class ResourceIds {
    public static final class Attr {
    }
    public static final class Drawable2 {
        public static final int ITEM_1 = 0x7f040000;
        public static final int ITEM_2 = 0x7f040001;
    }
    public static final class Layout {
        public static final int ITEM_1 = 0x7f020000;
    }
    /**
     * Inside ResourceIds the simple name String means this nested class, not java.lang.String, so
     * code placed here must write java.lang.String when it means text.
     */
    public static final class String {
        public static final int ITEM_1 = 0x7f080001;
        public static final int ITEM_2 = 0x7f080000;
    }
    public static final class Color2 {
        public static final int ITEM_1 = 0x7f030000;
    }
    public static final class Dimen {
        public static final int ITEM_1 = 0x7f070000;
    }
    public static final class Id2 {
        public static final int ITEM_1 = 0x7f050001;
        public static final int ITEM_2 = 0x7f050000;
        public static final int ITEM_3 = 0x7f050002;
    }
    public static final class Styleable {
        public static final int[] SwitchRouteTopbar = R.styleable.SwitchRouteTopbar;
        public static final int[] UserCenterImageView = R.styleable.UserCenterImageView;
    }
    public static final class Style {
        public static final int ITEM_1 = 0x7f060000;
        public static final int ITEM_2 = 0x7f060001;
    }
}
