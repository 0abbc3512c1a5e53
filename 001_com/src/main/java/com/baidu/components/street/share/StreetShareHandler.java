/*
 * Shares a street-view panorama through a short link. share() shows a cancellable progress dialog,
 * starts a short-URL request, and registers this object as an observer of SearchResultFacade. When
 * update() sees result type 7, it dismisses the dialog and removes the observer. If a URL came
 * back and the user has not cancelled, it builds a share Bundle and hands it to ShareHelper.
 * Cancelling only sets a flag; the request still completes.
 */
package com.baidu.components.street.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.StreetScapeSearchWrapper;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.parser.NameTag;

import java.util.Observable;
import java.util.Observer;

public class StreetShareHandler implements Observer {
    private FragmentActivity activity;
    private boolean cancelled = false;
    private String address;
    private String panoName;
    private ShareHelper shareDialog;

    public StreetShareHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    public void share(String panoid, String type, int overlooking, int rotation, String panoName,
            String address) {
        // A null panoid does nothing at all: no dialog, no request, no observer.
        if (panoid != null) {
            this.address = address;
            this.panoName = panoName;
            // Cleared on each share so an earlier cancellation does not block this one.
            cancelled = false;
            ProgressDialogHelper.showDialogWithCancel(activity, null,
                    activity.getString(R.string.streetscape_share_preparing),
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onShareCancelled();
                        }
                    });
            SearchRequestManager.getInstance().runStreetScapeShareUrl(
                    new StreetScapeSearchWrapper(panoid, type, overlooking, rotation));
            // java.util.Observable ignores an observer it already holds, so repeated calls before
            // a result do not add duplicates.
            SearchResultFacade.getInstance().addObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notification data must be an Integer; other types throw ClassCastException, and null
        // throws NullPointerException on unboxing.
        int type = (Integer) data;
        switch (type) {
        case 7:
            ProgressDialogHelper.dismissDialog();
            NameTag shareUrlResult = (NameTag) SearchResultFacade.getInstance().getResult(type, 1);
            if (shareUrlResult != null) {
                if (shareUrlResult.url != null) {
                	shareWithUrl(shareUrlResult.url);
                }
            }
            // The observer is removed whether or not a URL arrived, so only the first type-7
            // notification per registration is handled.
            SearchResultFacade.getInstance().removeObserver(this);
            break;
        default:
            break;
        }
    }

    private void shareWithUrl(String shortUrl) {
        // Checked here, after the URL has arrived, so a cancelled share sends nothing even though
        // the request finished.
        if (shortUrl == null || cancelled) {
            return;
        }

        // Created once and reused for every later share by this handler.
        if (shareDialog == null) {
            shareDialog = new ShareHelper(activity, 5);
        }

        Bundle shareBundle = new Bundle();

        String subject = "示例应用";
        String filepath = "";
        shareBundle.putString("bundle_key_street_short_content", address);
        shareBundle.putString("subject", subject);
        String content;
        // With panoName "A", address "B" and URL "u", content is "A\nB\nu[示例应用全景]". With no
        // panoName it is "B\nu[示例应用全景]".
        if (panoName != null && panoName.length() > 0){
            content = String.format("%s\n%s\n%s[示例应用全景]", panoName, address, shortUrl);
        } else {
            content = String.format("%s\n%s[示例应用全景]", address, shortUrl);
        }
        shareBundle.putString("content", content);
        shareBundle.putString("filepath", filepath);
        shareBundle.putString("img_url", null);
        shareBundle.putString("share_url", shortUrl);

        shareDialog.share(shareBundle);
    }

    /**
     * Dismisses the dialog and marks the share cancelled. The observer stays registered until the
     * type-7 result arrives.
     */
    private void onShareCancelled() {
        ProgressDialogHelper.dismissDialog();
        cancelled = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shareDialog exists only after shareWithUrl has run. Calling this earlier throws
        // NullPointerException.
        shareDialog.onActivityResult(requestCode, resultCode, data);
    }
}
