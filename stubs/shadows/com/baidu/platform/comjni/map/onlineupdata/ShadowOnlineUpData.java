// Shadow for the native online-update engine: init gives handle 0 (valid); with no update server
// no query or download is accepted (every native answers Robolectric's default 0 / false).
package com.baidu.platform.comjni.map.onlineupdata;

import org.robolectric.annotation.Implements;

@Implements(OnlineUpData.class)
public class ShadowOnlineUpData {
}
