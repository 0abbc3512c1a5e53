package com.baidu.mapframework.app.mvc;

/** A page attached to a PageController. */
public interface PageView {
}
