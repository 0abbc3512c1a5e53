/*
 * Reads the logged-in account's name and receives token results. getUserName returns "username",
 * falls back to "displayname", and gives an empty string when no one is logged in. BdussCallback
 * puts each non-empty result into the shared static cachedBduss and the sync data manager.
 */
package com.baidu.mapframework.common.util;

import android.text.TextUtils;

import com.baidu.platform.comapi.syncdata.SyncDataManager;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;

public class AccountUtils {
    
    public static String cachedBduss = "";

    public static String getUserName() {
        String userName = "";
        if (BDAccountManager.getInstance().isLogin()) {
            userName = BDAccountManager.getInstance().getUserData("username");
            if (TextUtils.isEmpty(userName)) {
                userName = BDAccountManager.getInstance().getUserData("displayname");
            }
        }
        return userName;
    }
    
    public static class BdussCallback implements ITokenCallback{
        
        public String bduss = "";
        

        @Override
        public void onResult(String result) {
            // A null or empty result is ignored, so the last good value stays cached.
            if (!TextUtils.isEmpty(result)) {
                cachedBduss = result;
                SyncDataManager.getInstance().setUserInfo(result);
            }
        }
        
    }

}
