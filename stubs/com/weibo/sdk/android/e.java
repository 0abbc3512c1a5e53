// Stand-in for the Weibo SDK's authorization listener (com.weibo.sdk.android, obfuscated name e).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface e {
    void onComplete(Bundle values);

    void onError(f error);

    void onCancel();

    void onWeiboException(g exception);
}
