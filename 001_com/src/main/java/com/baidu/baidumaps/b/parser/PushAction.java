/*
 * Handles a push notification bundle by loading the class whose fully qualified name is in
 * "push_type". The class must extend BasePushHandler and have a public constructor taking a
 * Context, and it is built with the controller's activity. The handler runs its click action only
 * when it accepts the bundle's timestamp. Any failure along the way, including a missing or
 * unrelated class, shows an empty error.
 */
package com.baidu.baidumaps.b.parser;

import android.content.Context;
import android.os.Bundle;

import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.push.BasePushHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PushAction extends BaseParser {
    public PushAction(MapEntryController controller) {
        super(controller);
    }

    public void handlePush(Bundle bundle) {
        Context context = controller.getActivity();
        String pushClassName = bundle.getString("push_type");
        try {
            // The push type names the handler class to instantiate
            Class<?> cls = Class.forName(pushClassName, false, BasePushHandler.class.getClassLoader());
            // asSubclass throws ClassCastException for a class outside the BasePushHandler
            // hierarchy, and the general catch below turns that into the error.
            Class<? extends BasePushHandler> handlerClass = cls.asSubclass(BasePushHandler.class);
            Constructor<? extends BasePushHandler> c = handlerClass.getConstructor(Context.class);
            BasePushHandler handler = c.newInstance(context);
            invokePushUtil(handler, bundle);
        } catch (ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            controller.showError("");
        } catch (Exception e) {
            controller.showError("");
        }
    }

    private void invokePushUtil(BasePushHandler util, Bundle bundle) {
        Context context = controller.getActivity();
        // -1 is passed when the bundle carries no timestamp; updateTimestamp's answer decides
        // whether onClick2 runs.
        long timestamp = bundle.getLong("timestamp", -1L);
        if (util.updateTimestamp(context, timestamp)) {
            util.onClick2(bundle, controller);
        }
    }
}
