/*
 * Provides one shared commander that stores a connected flag and forwards the numeric commands 3,
 * 7, 8 and 9 to the component manager. Each send method builds a fresh Bundle whose "command" int
 * holds its value and launches the SIMPLE page category with it. None of the send methods reads
 * the connected flag, so callers that care about connection state must check isConnected
 * themselves.
 */
package com.baidu.baidumaps.car.ford;

import android.os.Bundle;

import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.PageCategory;

public class FordCommander {

    private boolean connected = false;

    private static final int COMMAND_THREE = 3;
    private static final int COMMAND_SEVEN = 7;
    private static final int COMMAND_EIGHT = 8;
    private static final int COMMAND_NINE = 9;

    /**
     * The JVM initialises this holder class only on the first getInstance call, and it does so
     * once, which creates the single INSTANCE lazily without explicit locking.
     */
    static class InstanceHolder {
        static final FordCommander INSTANCE = new FordCommander();
    }


    public static FordCommander getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The flag is only written here; nothing in this class resets it.
     */
    public void setConnected(boolean isConnect) {
        connected = isConnect;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendCommandThree() {
        Bundle bundle = new Bundle();
        bundle.putInt("command", COMMAND_THREE);

        ComponentManager.getInstance().launchCategory(PageCategory.SIMPLE, bundle);
    }

    public void sendCommandSeven() {
        Bundle bundle = new Bundle();
        bundle.putInt("command", COMMAND_SEVEN);

        ComponentManager.getInstance().launchCategory(PageCategory.SIMPLE, bundle);
    }

    public void sendCommandEight() {
        Bundle bundle = new Bundle();
        bundle.putInt("command", COMMAND_EIGHT);

        ComponentManager.getInstance().launchCategory(PageCategory.SIMPLE, bundle);
    }

    public void sendCommandNine() {
        Bundle bundle = new Bundle();
        bundle.putInt("command", COMMAND_NINE);

        ComponentManager.getInstance().launchCategory(PageCategory.SIMPLE, bundle);
    }
}
