package com.baidu.mapframework.app.mvc;

/** Controller bound to one page view; updateData hands it the page's arguments. */
public interface PageController {
	void attachView(PageView view);

	void detachView(PageView view);

	void updateData(Object data);
}
