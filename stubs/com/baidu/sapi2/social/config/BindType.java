// Stand-in for the account SDK's social-account binding mode.
package com.baidu.sapi2.social.config;

public enum BindType {
    IMPLICIT
}
