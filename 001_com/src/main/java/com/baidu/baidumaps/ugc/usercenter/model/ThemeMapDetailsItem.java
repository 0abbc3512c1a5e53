package com.baidu.baidumaps.ugc.usercenter.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * One entry of the theme map details.
 */
public class ThemeMapDetailsItem implements ResponseModel {
}
