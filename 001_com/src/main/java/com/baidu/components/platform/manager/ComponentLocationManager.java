/*
 * Keeps the latest device location for components. The singleton registers itself with
 * LocationManager2 when it is built, so each location update replaces locData. getLastLocation
 * uses that cached value. If no update has arrived yet, it asks LocationManager2 directly in the
 * CoordType_BD09LL type and caches the answer.
 */
package com.baidu.components.platform.manager;

import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;

public class ComponentLocationManager implements LocationListener2 {
  /**
   * Created eagerly, so listener registration happens the first time this class is used.
   */
  protected static ComponentLocationManager instance = new ComponentLocationManager();
  private com.baidu.mapframework.location.LocationManager2.LocationInfo locData;

  protected ComponentLocationManager() {
    com.baidu.mapframework.location.LocationManager2.getInstance().addListener(this);
  }

  public static ComponentLocationManager getInstance() {
    return instance;
  }

  @Override
  public void onLocationChanged(com.baidu.mapframework.location.LocationManager2.LocationInfo locData) {
    this.locData = locData;
  }

  @Override
  public CoordType getCoordType() {
    return CoordType.CoordType_BD09LL;
  }

  public com.baidu.mapframework.location.LocationManager2.LocationInfo getLastLocation() {
    if (locData == null) {
      locData = com.baidu.mapframework.location.LocationManager2.getInstance().getLocation(CoordType.CoordType_BD09LL);
    }
    return locData;
  }
  
  public int getLocationCacheSize(){
  	// Returns the last location city id stored in AppPrefs.
  	return AppPrefs.getInstance().getLastLocCityId();
  }
}
