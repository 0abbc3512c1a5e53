/*
 * Persists three user-centre strings in the "user_center_info" preferences file. Each getter
 * returns an empty string until its setter has stored a value.
 */
package com.baidu.baidumaps.ugc.usercenter.store;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.common.prefs.SharedPrefs;

/**
 * Keeps the last shown nick name, head picture and address of the user centre.
 */
public class UserInfoStore {
    /**
     * Opened through the application instance, so a store can be created without a Context being
     * passed in.
     */
    private final SharedPrefs prefs = SharedPrefs.create(BaiduMapApplication.getInstance(), "user_center_info");

    public String getNickName() { return prefs.getString("nick_name", ""); }
    public void setNickName(String nickName) { prefs.putString("nick_name", nickName); }
    public String getHeadPic() { return prefs.getString("head_pic", ""); }
    public void setHeadPic(String headPic) { prefs.putString("head_pic", headPic); }
    public String getAddress() { return prefs.getString("address", ""); }
    public void setAddress(String address) { prefs.putString("address", address); }
}
