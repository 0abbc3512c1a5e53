// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): data MenuParams.
package com.ford.syncV4.proxy.rpc;

public class MenuParams {
    public String menuName;
    public Integer position;

    public void setMenuName(String v) {
        menuName = v;
    }

    public void setPosition(Integer v) {
        position = v;
    }
}
