/*
 * Holds intent action strings, grouped in the nested IntentAction class, for starting screens.
 */
package com.baidu.mapframework.common.util;

public class IntentActions {

	public static class IntentAction {
		public final static String ACTION_WEBSHELL = "baidumaps.intent.action.WEBSHELL";
        public final static String ACTION_SEND_TO_LEXUS = "baidumaps.intent.action.SENDTOLEXUS";
	}

}
