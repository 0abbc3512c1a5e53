package com.baidu.BaiduMap.fute.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.baidumaps.share.WechatShareManager;

/**
 * The activity WeChat starts with its answer to a share: the intent goes to WechatShareManager,
 * which hands the response to the handler of that share.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatShareManager.getInstance().handleIntent(getIntent());
        finish();
    }
}
