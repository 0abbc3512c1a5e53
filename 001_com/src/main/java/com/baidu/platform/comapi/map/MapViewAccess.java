package com.baidu.platform.comapi.map;

public interface MapViewAccess {
}
