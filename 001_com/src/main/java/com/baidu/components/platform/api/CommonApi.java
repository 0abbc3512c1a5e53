/*
 * Host queries and actions that components call, served here by NaviApiImpl's command forwarding.
 */
package com.baidu.components.platform.api;

public interface CommonApi {
  String getVersion();

  int getMode();

  String getCuid();

  void search(String keyWord, String highLightFlag, ComponentCallback cb);
  
  void locate(int lon, int lat, final ComponentCallback cb);

  boolean executeAction(String strAction);
}
