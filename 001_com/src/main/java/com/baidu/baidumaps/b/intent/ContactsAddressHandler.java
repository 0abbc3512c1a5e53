/*
 * Chain link that claims any intent whose data URI host is exactly "com.android.contacts" and
 * hands that URI to the content-URI action.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.ContentUriAction;
import com.baidu.mapframework.util.chain.ChainHandler;

public class ContactsAddressHandler extends BaseHandler implements ChainHandler<Intent> {

    private static final String CONTACTS_HOST = "com.android.contacts";

    public ContactsAddressHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Uri uri = intent.getData();
        // TextUtils.equals accepts a null host, so a URI without a host returns false instead of
        // throwing.
        if (uri != null && TextUtils.equals(uri.getHost(), CONTACTS_HOST)) {
            ContentUriAction parser = new ContentUriAction(controller);
            parser.handleContentUri(uri);
            return true;
        }
        return false;
    }
}
