package com.baidu.components.uploadpic.model;

/** One page of suggested items; same layout as ItemListModel. */
public class ItemListPageModel extends ItemListModel {
}
