// Stand-in for the account SDK's helper singleton; destroy drops the account manager's pending
// login callback.
package com.baidu.sapi2;

public class SapiHelper {
    private static final SapiHelper INSTANCE = new SapiHelper();

    public static SapiHelper getInstance() {
        return INSTANCE;
    }

    public void destroy() {
        BDAccountManager.getInstance().finishLogin(null);
    }
}
