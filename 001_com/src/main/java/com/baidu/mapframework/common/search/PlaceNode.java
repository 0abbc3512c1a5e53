/*
 * Adds a source tag, one of three string constants and defaulting to "Others", plus a uid to
 * NavigationParam so it can serve as a route start or end node.
 */
package com.baidu.mapframework.common.search;

import com.baidu.platform.comapi.parser.NavigationParam;

/**
 * <p>
 * MapFramework中PlaceNode的作用：
 * <ul>
 * <li>1.起终点信息，用于构造路径规划请求。</li>
 * <li>2.source: 节点来源（收藏、地图选点或其他）。</li>
 * </ul>
 * </p>
 */
public class PlaceNode extends NavigationParam {
    public static final String SOURCE_OTHERS="Others";
    public static final String SOURCE_FAVORITE="Favorite";
    public static final String SOURCE_MAP_SELECT="MapSelect";
    public String source = SOURCE_OTHERS;
    public String uid;
}
