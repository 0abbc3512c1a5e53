/*
 * Wraps one JNIPersonalcenter instance and the int handle it returns, so callers never pass the
 * handle themselves. create() must run first, because the stored handle is 0 until then and every
 * other method forwards that stored value unchanged.
 */
package com.baidu.platform.comjni.map.personalcenter;

import android.os.Bundle;

public class PersonalCenterClient
{

    public PersonalCenterClient()
    {
        handle = 0;
        personalCenter = null;
        personalCenter = new JNIPersonalcenter();
    }

    /**
     * Stores the returned handle and also returns it. Calling it twice replaces the first handle,
     * so only the second one is used afterwards.
     */
    public int create()
    {
        handle = personalCenter.Create();
        return handle;
    }

    public int queryInterface()
    {
        return personalCenter.QueryInterface(handle);
    }

    /**
     * The stored handle keeps its value after release, so later calls still pass that same value.
     */
    public int release()
    {
        return personalCenter.Release(handle);
    }

    public boolean requestCommonPlace(Bundle bundle)
    {
        return personalCenter.ReqCommonPlace(handle, bundle);
    }

    public String getPersonalResult(int resultType)
    {
        return personalCenter.GetPersonalResult(handle, resultType);
    }

    public boolean requestThemeMapHotList(Bundle bundle)
    {
        return personalCenter.ReqThemeMapHotList(handle, bundle);
    }

    public boolean requestThemeMapMyList(Bundle bundle)
    {
        return personalCenter.ReqThemeMapMyList(handle, bundle);
    }

    public boolean requestThemeMapDetails(Bundle bundle)
    {
        return personalCenter.ReqThemeMapDetails(handle, bundle);
    }

    public boolean cancelCommonPlaceRequest()
    {
        return personalCenter.CancelCommonPlaceRequest(handle);
    }

    private int handle;
    private JNIPersonalcenter personalCenter;
}
