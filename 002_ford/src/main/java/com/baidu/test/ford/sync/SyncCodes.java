/*
 * Groups plain integer codes in two nested holders: command numbers in the 100s and 200s, and
 * request codes from 10002 to 10006. Nothing here maps a code to an action.
 */
package com.baidu.test.ford.sync;

public class SyncCodes {

	/**
	 * Holds 100 to 107 and 200 to 216 with no gaps. Because they are compile-time constants, they
	 * are read as SyncCodes.FunctionCodes.COMMAND_100 without any instance, even though the nested
	 * class is not static.
	 */
	public class FunctionCodes {
		public static final int COMMAND_100=100;
		public static final int COMMAND_101=101;
		public static final int COMMAND_102=102;
		public static final int COMMAND_103=103;
		public static final int COMMAND_104=104;
		public static final int COMMAND_105=105;
		public static final int COMMAND_106=106;
		public static final int COMMAND_107=107;
				
		public static final int COMMAND_200=200;
		public static final int COMMAND_201=201;
		
		public static final int COMMAND_202=202;
		public static final int COMMAND_203=203;
		public static final int COMMAND_204=204;
		public static final int COMMAND_205=205;
		public static final int COMMAND_206=206;
		public static final int COMMAND_207=207;
		public static final int COMMAND_208=208;
		public static final int COMMAND_209=209;
		
		public static final int COMMAND_210=210;
		public static final int COMMAND_211=211;
		public static final int COMMAND_212=212;
		public static final int COMMAND_213=213;
		public static final int COMMAND_214=214;
		public static final int COMMAND_215=215;
		public static final int COMMAND_216=216;
	}
	
	/**
	 * Five consecutive values, none of which overlaps a FunctionCodes value.
	 */
	public class RequestCodes {
		public static final int CODE_10002=10002;
		public static final int CODE_10003=10003;
		public static final int CODE_10004=10004;
		public static final int CODE_10005=10005;
		public static final int CODE_10006=10006;
		
	}
	
	
}
