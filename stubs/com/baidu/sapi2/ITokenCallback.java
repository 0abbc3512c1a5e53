// Stand-in for the account SDK's token callback: gets the session token ("" when there is none).
package com.baidu.sapi2;

public interface ITokenCallback {
    void onResult(String bduss);
}
