/*
 * Marker interface with no methods, implemented by parsed response models.
 */
package com.baidu.mapframework.util.json;

public interface ResponseModel {

}
