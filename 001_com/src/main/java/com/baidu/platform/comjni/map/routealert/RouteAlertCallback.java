/*
 * Links callbacks into a singly linked chain. dispatch hands the Bundle to the next link and
 * returns 0 when no next link is set.
 */
package com.baidu.platform.comjni.map.routealert;

import android.os.Bundle;

public abstract class RouteAlertCallback
{

    public RouteAlertCallback()
    {
        next = null;
    }

    /**
     * A null argument leaves the current link unchanged and returns false, so setNext cannot be
     * used to end the chain.
     */
    public boolean setNext(RouteAlertCallback routealertcallback)
    {
        if(routealertcallback != null)
        {
            next = routealertcallback;
            return true;
        } else
        {
            return false;
        }
    }

    public long dispatch(Bundle bundle)
    {
        if(next == null)
            return 0L;
        else
            return next.dispatch(bundle);
    }

    private RouteAlertCallback next;
}
