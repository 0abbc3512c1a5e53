package com.baidu.platform.comapi.map;

import com.baidu.navi.NaviSession;

/** The map's navigation layer; its engine is the navigation session while one is running. */
public class NaviLayer extends LayerBase {
    private static NaviLayer instance;

    public static synchronized NaviLayer getInstance() {
        if (instance == null) {
            instance = new NaviLayer();
        }
        return instance;
    }

    public NaviSession getNaviEngine() {
        return NaviSession.getInstance().isNavigating() ? NaviSession.getInstance() : null;
    }
}
