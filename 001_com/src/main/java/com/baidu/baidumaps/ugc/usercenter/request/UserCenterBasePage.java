/*
 * Empty observer type that adds nothing to BaseObserver.
 */
package com.baidu.baidumaps.ugc.usercenter.request;

import com.baidu.mapframework.app.observer.BaseObserver;

public class UserCenterBasePage extends BaseObserver {

}
