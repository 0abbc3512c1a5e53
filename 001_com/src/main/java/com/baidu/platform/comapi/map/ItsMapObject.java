package com.baidu.platform.comapi.map;

/** 底图返回的实时路况对象 */
public class ItsMapObject {
}
