/*
 * Builds a SapiConfig from three string resources (template, app id and sign key), with the domain
 * fixed to online and the bind type fixed to implicit.
 */
package com.baidu.baidumaps.common.util;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.BaiduMap.fute.R;
import com.baidu.sapi2.SapiConfig;
import com.baidu.sapi2.social.config.BindType;
import com.baidu.sapi2.social.config.Domain;

/**
 * SapiConfig构造工厂，该类的静态方法createSapiConfig
 * 需要传入ApplicationContext，其他的参数将会从资源文件内装载。
 *
 */
public class SapiConfigFactory {

    /**
     * 该方法除了传入ApplicationContext外，其他的参数将会从资源文件内装载。
     *
     * @param appContext ApplicationContext
     * @return <code>SapiConfig</code>
     */
    public static SapiConfig createSapiConfig(Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("illegal context argument!");
        }

        Resources resources = appContext.getResources();
        // Resources.getString throws Resources.NotFoundException if a resource id cannot be
        // resolved.
        String tpl = resources.getString(R.string.sapi_tpl);
        String appId = resources.getString(R.string.sapi_appid);
        String signKey = resources.getString(R.string.sapi_signkey);
        SapiConfig config = new SapiConfig(tpl, appId, signKey, Domain.DOMAIN_ONLINE, BindType.IMPLICIT);

        return config;
    }
}
