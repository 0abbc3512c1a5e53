package com.baidu.baidumaps.route.util;

import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.SdkBootstrap;

/**
 * Route search settings stored in the "route_config" preferences file. The singleton is created on
 * the first getInstance using the cached context.
 */
public class RoutePreferences {

    public static final String KEY_LAST_VEHICLE_TYPE = "route_search_last_vehicle_type";
    public static final String KEY_LAST_STRATEGY_CAR = "route_search_last_strategy_car";
   public static final String KEY_STRATEGY_BUS = "route_search_strategy_bus";

   public static final String KEY_RESEARCH_TIP_SHOW_NUM = "route_search_research_tip_show_num";

    private SharedPrefs config;

   /**
    * Wrap the singleton instance of RoutePreferences in the inner class. This
    * guarantees that the instance won't be constructed until the getInstance()
    * method is called. And you don't need to consider synchronized problems for
    * creation.
    */
   private static class InstanceHolder {
      static final RoutePreferences instance = new RoutePreferences();
   }

   public static RoutePreferences getInstance() {
      return InstanceHolder.instance;
   }

   private RoutePreferences() {
      config = SharedPrefs.create(SdkBootstrap.getContext(), "route_config");
   }

   public int getLastVehicleType() {
      // Returns 1 when no type has been stored yet.
      return config.getInt(KEY_LAST_VEHICLE_TYPE, 1);
   }

   public void setLastVehicleType(int type) {
      config.putInt(KEY_LAST_VEHICLE_TYPE, type);
   }

   public void setResearchTipShowNum(int num) {
      config.putInt(KEY_RESEARCH_TIP_SHOW_NUM, num);
   }

   public int getResearchTipShowNum() {
      // Returns 0 when no count has been stored yet.
      return config.getInt(KEY_RESEARCH_TIP_SHOW_NUM, 0);
   }
}
