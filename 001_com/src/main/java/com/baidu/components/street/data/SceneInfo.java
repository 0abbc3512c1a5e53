/*
 * Plain holder describing a scene: indoor flag, address, floor id, index and name, map status, and
 * scene id.
 */
package com.baidu.components.street.data;

import com.baidu.platform.comapi.map.MapStatus;

public class SceneInfo {
    public boolean indoor;
    public String address;
    public String floorId;
    public int floorIndex;
    public String floorName;
    public MapStatus mapStatus;
    public String sceneId;
}
