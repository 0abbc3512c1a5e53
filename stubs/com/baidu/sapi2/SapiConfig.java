// Stand-in for the account SDK's configuration (product id, app id, sign key, server, binding).
package com.baidu.sapi2;

import com.baidu.sapi2.social.config.BindType;
import com.baidu.sapi2.social.config.Domain;

public class SapiConfig {
    public SapiConfig(String tpl, String appId, String signKey, Domain domain, BindType bindType) {
    }
}
