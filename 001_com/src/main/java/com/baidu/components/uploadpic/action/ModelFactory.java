package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.UrlPaths;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.components.uploadpic.model.ItemListModel;
import com.baidu.components.uploadpic.model.ItemListPageModel;

/** Picks the model that parses the reply of a request, by the request's page name. */
public class ModelFactory {
	public static BaseModel forPage(String pageName) {
		if (UrlPaths.commodityPaths[0].equals(pageName)) {
			return new ItemListModel();
		} else if (UrlPaths.suggestPaths[0].equals(pageName)) {
			return new ItemListPageModel();
		}
		return new BaseModel();
	}
}
