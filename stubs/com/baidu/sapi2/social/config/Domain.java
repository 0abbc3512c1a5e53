// Stand-in for the account SDK's server environment choice.
package com.baidu.sapi2.social.config;

public enum Domain {
    DOMAIN_ONLINE
}
