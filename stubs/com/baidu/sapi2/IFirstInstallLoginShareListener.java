// Stand-in for the account SDK's listener for a login shared by another app on first install.
package com.baidu.sapi2;

public interface IFirstInstallLoginShareListener {
    void onSuccess();
}
