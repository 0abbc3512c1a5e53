// Stand-in for the Weibo SDK's authorization listener (com.weibo.sdk.android.WeiboAuthListener).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError error);

    void onCancel();

    void onWeiboException(WeiboException exception);
}
