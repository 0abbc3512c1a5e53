package com.baidu.mapframework.app.mvc;

import java.util.Observer;

/** A view a BaseController notifies; registered with registerView. */
public interface BaseView extends Observer {
}
