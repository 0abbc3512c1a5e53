/*
 * One list entry: an id and display name, filled by ItemListModel.
 */
package com.baidu.components.uploadpic.model;

public class NamedItem {
	public String id;
	public String name;
}
