/*
 * Names the two template modules; getName supplies the directory name and the preference key that
 * ModuleManager uses.
 */
package com.baidu.platform.comapi.filesync;

/**
 * 模板资源载体的枚举，共两种：场景和地铁
 *
 */
public enum ModuleType {
    PLACE("place"),
    SUBWAY("subway");

    private String name;
    private ModuleType(String name) {
        this.name = name;
    }

    /**
     * 获得模板的名字
     *
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ModuleType(" + name + ")";
    }
}
