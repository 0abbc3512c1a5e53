/*
 * Response model naming a shared discount, with its content text and identifiers.
 */
package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

public class PlaceShare implements ResponseModel {
	
	public String discountContent;
	public String name;
	public String discountId;
	public String discountDl;

}
