// Stand-in for the native engine's message pump (com.baidu.vi); messages go through MessageProxy.
package com.baidu.vi;

public class VMsg {
    public static void init() {
    }

    public static void destroy() {
    }
}
