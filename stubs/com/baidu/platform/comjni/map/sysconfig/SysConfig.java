// Stand-in for the native system-config store, which only the engine writes: every key reads as
// its default.
package com.baidu.platform.comjni.map.sysconfig;

public class SysConfig {
    public int create() {
        return 1;
    }

    public boolean init(String root, String name, String strategy, int maxCacheKeys, int maxFileKeys,
            int maxFileLength, String extra) {
        return true;
    }

    public long getLong(String key, long def) {
        return def;
    }

    public void release() {
    }
}
