/*
 * Holds one JNIRouteAlert and the int handle returned by its Create, and forwards each call
 * together with that handle. Call create() before anything else, because the handle is 0 until
 * then.
 */
package com.baidu.platform.comjni.map.routealert;

import android.os.Bundle;

public class RouteAlertClient
{

    public RouteAlertClient()
    {
        handle = 0;
        routeAlert = null;
        routeAlert = new JNIRouteAlert();
    }

    /**
     * Each call overwrites the stored handle, so later calls use the newest value.
     */
    public int create()
    {
        handle = routeAlert.Create();
        return handle;
    }

    public int queryInterface()
    {
        return routeAlert.QueryInterface(handle);
    }

    public int release()
    {
        return routeAlert.Release(handle);
    }

    public boolean start()
    {
        return routeAlert.Start(handle);
    }

    public boolean stop()
    {
        return routeAlert.Stop(handle);
    }

    public boolean setRouteResult(Bundle bundle)
    {
        return routeAlert.SetRouteRst(handle, bundle);
    }

    public boolean setAlertNodeType(Bundle bundle)
    {
        return routeAlert.SetAlertNodeType(handle, bundle);
    }

    public boolean getAlertNodeNum(Bundle bundle)
    {
        return routeAlert.GetAlertNodeNum(handle, bundle);
    }

    /**
     * Unlike most of the forwarding calls, this one passes only the handle and no Bundle.
     */
    public boolean setGpsInfoCallback()
    {
        return routeAlert.SetGpsInfoCallBack(handle);
    }

    private int handle;
    private JNIRouteAlert routeAlert;
}
