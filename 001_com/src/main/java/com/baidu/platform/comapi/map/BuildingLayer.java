package com.baidu.platform.comapi.map;

public class BuildingLayer extends LayerBase {
}
