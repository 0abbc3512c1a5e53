package com.baidu.components.platform.api;

import android.content.Context;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.app.fpstack.BasePage;

/**
 * default constants of {@link SimpleServiceProxy}
 * 
 */
public interface ServiceConstants {
  /**
   * Extras that NaviApiImpl sets and SimpleServiceProxy reads to locate the component service.
   */
  String KEY_SERVICE_CLASS = "service_class_name";
  String KEY_SERVICE_PACKAGE = "service_package_name";
  /** command to operate service */
  String KEY_SERVICE_COMMAND = "service_command";
  /** stop service, extra must have KEY_SERVICE_CLASS */
  String CMD_STOP_SERVICE = "stop_service";

  /**
   * Interface fields are implicitly static. This one is evaluated once when the interface is
   * initialized, so the application instance must already exist.
   */
  final Context appContext = BaiduMapApplication.getInstance().getApplicationContext();

  /**
   * page classes of the host application
   */
  public final class PageClasses {
    public static final Class<? extends BasePage> nearbyPage = NearbyPage.class;
    public static final Class<? extends BasePage> routeSearchPage = RouteSearchPage.class;
    public static final Class<? extends BasePage> mapFramePage = MapFramePage.class;
  }

}
