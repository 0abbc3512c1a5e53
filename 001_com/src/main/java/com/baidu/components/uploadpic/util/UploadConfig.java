package com.baidu.components.uploadpic.util;

public class UploadConfig {
	/** Host of the account service; requests to it are told apart by ApiRequest.isSpecialUrl. */
	public static String sapiUrl = "passport.service.example";
}
