/*
 * Callback receiving the two int arguments of message 539 as type and err.
 */
package com.baidu.platform.comapi.session;

public interface SessionListener {
    
    public void onResult2(int type, int err);
    
}
