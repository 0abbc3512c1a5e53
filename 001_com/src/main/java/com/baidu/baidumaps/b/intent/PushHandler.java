/*
 * Chain link that claims any intent whose extras contain the "push_type" key and passes the whole
 * extras bundle to the push action.
 */
package com.baidu.baidumaps.b.intent;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.b.parser.PushAction;
import com.baidu.mapframework.util.chain.ChainHandler;

public class PushHandler extends BaseHandler implements ChainHandler<Intent> {

    public PushHandler(MapEntryController controller) {
        super(controller);
    }

    @Override
    public boolean handle(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only the key's presence is tested. A key mapped to null still counts.
        if (bundle == null || !bundle.containsKey("push_type")) {
            return false;
        }
        PushAction parser = new PushAction(controller);
        parser.handlePush(bundle);
        return true;
    }
}
