/*
 * Builds a share Bundle from a title, message, link and optional image, and hands it to the
 * wrapped framework ShareHelper, picking one of three targets by a string key. Separately, it asks
 * PackageManager which activities accept ACTION_SEND for an image or text type and looks for one
 * specific activity class. release drops every reference, after which neither share nor
 * hasWeixinShareImage may be called.
 */
package com.baidu.baidumaps.promote.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.net.URI;
import java.util.List;

/**
 * Wraps the common ShareHelper for three targets and checks installed send handlers through PackageManager.
 */
public class ShareHelper {
    private PackageManager packageManager = null;
    /**
     * Overwritten by each queryShareApps call and cleared by release.
     */
    private List<ResolveInfo> resolvedShareApps = null;
    public com.baidu.mapframework.common.util.ShareHelper shareHelper = null;
    public static final String SHARE_WEIXIN = "weixin";
    public static final String SHARE_FRIEND = "friend";
    public static final String SHARE_WEIBO = "weibo";

    public ShareHelper(final Activity ac) {
        packageManager = ac.getPackageManager();
        shareHelper = new com.baidu.mapframework.common.util.ShareHelper(ac, 4);
    }

    /**
     * 分享内容
     *
     * @param shareType
     *            分享类型
     * @param title
     *            分享标题
     * @param msg
     *            分享内容
     * @param shareUrl
     *            分享链接
     * @param filePath
     *            分享缩略图
     */
    public void share(String shareType, String title, String msg, String shareUrl, URI filePath) {
        Bundle shareBundle = new Bundle();
        shareBundle.putString("subject", title);
        shareBundle.putString("content", msg);

        shareBundle.putString("share_url", shareUrl);

        // The image URI goes into both filepath and img_url as its string form. Without an image,
        // both keys are absent.
        if (filePath != null) {
            shareBundle.putString("filepath", filePath.toString());
            shareBundle.putString("img_url", filePath.toString());
        }

        // shareType must be non-null. A value matching none of the three constants builds the
        // bundle but shares nothing.
        if (shareType.equals(SHARE_WEIXIN)) {
            shareHelper.shareToWeixin(shareBundle);
        } else if (shareType.equals(SHARE_FRIEND)) {
            shareHelper.shareToWeixinTimeline(shareBundle);
        } else if (shareType.equals(SHARE_WEIBO)) {
            shareHelper.shareToWeibo(shareBundle);
        }
    }

    public boolean hasWeixinShareImage(boolean isImg) {
        List<ResolveInfo> appList = queryShareApps(isImg);
        for (ResolveInfo resilve : appList) {
            // Compares the resolved activity class name while ignoring case. An empty query result
            // simply yields false.
            if (resilve.activityInfo.name.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        packageManager = null;
        resolvedShareApps = null;
        shareHelper = null;
    }

    private List<ResolveInfo> queryShareApps(boolean isImg) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.addCategory(Intent.CATEGORY_DEFAULT);
        // isImg selects image/png, otherwise text/plain, so only handlers declaring that MIME type
        // are listed.
        if (isImg) {
            intentShare.setType("image/png");
        } else {
            intentShare.setType("text/plain");
        }
        // MATCH_DEFAULT_ONLY together with CATEGORY_DEFAULT limits the results to activities that
        // can be started by an implicit intent.
        resolvedShareApps = packageManager.queryIntentActivities(intentShare,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolvedShareApps;
    }
}
