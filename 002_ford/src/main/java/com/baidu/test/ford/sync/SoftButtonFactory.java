/*
 * Builds text-only Sync soft buttons that start unhighlighted; the two-argument form uses the
 * STEAL_FOCUS system action, and the other takes any action.
 */
package com.baidu.test.ford.sync;

import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.enums.SoftButtonType;
import com.ford.syncV4.proxy.rpc.enums.SystemAction;

public class SoftButtonFactory {
    public static SoftButton createSoftButton(int id, String text) {
        return createSoftButtonWithAction(id, text, SystemAction.STEAL_FOCUS);
    }

    /**
     * The caller chooses the id; nothing here checks that ids are unique within a set of buttons.
     */
    public static SoftButton createSoftButtonWithAction(int id, String text, SystemAction action) {
        SoftButton softButton = new SoftButton();
        softButton.setSoftButtonID(id);
        softButton.setText(text);
        softButton.setType(SoftButtonType.SBT_TEXT);
        softButton.setSystemAction(action);
        softButton.setIsHighlighted(false);
        return softButton;
    }
}
