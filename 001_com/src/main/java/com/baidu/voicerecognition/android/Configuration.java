/*
 * Holds debug settings in shared static fields of Constants and DebugControl. Three bits of
 * Constants.debugMask act as save switches: the should... methods test them and setDebugFlag sets
 * or clears them. readProperty writes the same mask, log level and DebugControl fields from a
 * Properties object, so whichever path runs last decides the value. All members are static and the
 * constructor is private.
 */
package com.baidu.voicerecognition.android;

import android.os.Environment;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;

import java.util.Properties;

/**
 * 定制相关参数。
 */
final class Configuration
{
	private static final String TAG = "Configuration";
	public static final String CONFIGURATION_FILENAME = "/debug.cfg";
	private static final String CONFIGURATION_SD_FILENAME;

	private static Properties sProperties;

	private static final String PROPERTY_KEY_SERVERURL = "ServerURL";
	private static final String PROPERTY_KEY_LOG2FILE = "LogToFile";
	private static final String PROPERTY_KEY_SAVERAW = "SaveRawSound";
	private static final String PROPERTY_KEY_SAVECOMPRESS = "SaveCompressed";
	private static final String PROPERTY_KEY_LOGLEVEL = "LogLevel";
	private static final String PROPERTY_KEY_NETWORK_PKG_SIZE = "NetworkPackSize";
	private static final String PROPERTY_KEY_CONNECT_TIMEOUT = "ConnectTimeout";
	private static final String PROPERTY_KEY_USERDATA_URL = "UserDataUrl";
	private static final String PROPERTY_KEY_USERDATA_SIZE = "UserDataMaxSize";
	private static final String PROPERTY_KEY_USERDATA_TIMEOUT_IN_MS = "UserDataTimeOutInMs";
	
	private static final String PROPERTY_VALUE_DEBUG = "DEBUG";
	private static final String PROPERTY_VALUE_VERBOSE = "VERBOSE";
	private static final String PROPERTY_VALUE_INFO = "INFO";
	private static final String PROPERTY_VALUE_WARNING = "WARNING";
	private static final String PROPERTY_VALUE_ERROR = "ERROR";
	private static final String STR_TRUE = "true";
	private static final String STR_FALSE = "false";
	private static final String STR_EMPTY = "";
	/**
	 * 60*60*24*1000 = 86,400,000 ms, one day.
	 */
	private static final int DEFAULT_TIME_OUT_IN_MS = 60 * 60 * 24 * 1000;

	static
	{
		// Resolved once when the class loads, from the external storage root at that moment.
		CONFIGURATION_SD_FILENAME = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/BDVRDebug.cfg").toString();
	}

	private Configuration()
	{
		// 这是一个工具类。不允许创建。
	}

	// 调试掩码位：1 保存日志文件，2 保存原始录音，4 保存压缩录音
	static boolean shouldSaveRawVoice()
	{
		// Bit value 2 is the same bit readProperty sets from SaveRawSound.
		return (Constants.debugMask & 2) != 0;
	}

	static boolean shouldSaveCompressed()
	{
		return (Constants.debugMask & 4) != 0;
	}

	static boolean shouldSaveLog2File()
	{
		return (Constants.debugMask & 1) != 0;
	}

	static int getLogLevel()
	{
		return Constants.logLevel;
	} 

	static void setLogLevel(int logLevel)
	{
		// Writes the shared Constants field directly; a later readProperty call overwrites it.
		Constants.logLevel = logLevel;
	}

	/**
	 * 设置是否保存数据文件。
	 * 
	 * @param flag
	 *            要支持的数据类型
	 * @param bValue
	 *            布尔值
	 */
	static void setDebugFlag(int flag, boolean bValue)
	{
		// flag may combine several bits. For example, setDebugFlag(6, false) clears both 2 and 4
		// and leaves bit 1 as it was.
		if (bValue)
		{
			Constants.debugMask |= flag;
		}
		else
		{
			Constants.debugMask &= ~flag;
		}
		return;
	}

	static void loadConfig()
	{
	}

	static void readProperty(Properties properties)
	{
		String property = STR_EMPTY;

		// A null properties object leaves every setting unchanged.
		if (null != properties)
		{
			// The current URL is the default, so a missing ServerURL key keeps it.
			property = properties.getProperty(PROPERTY_KEY_SERVERURL, Constants.sSearchUrl);
			Constants.sSearchUrl = property;

			// Boolean keys default to "false" and match only the exact lowercase "true". A missing
			// key or "TRUE" therefore clears the bit rather than leaving it alone.
			property = properties.getProperty(PROPERTY_KEY_SAVERAW, STR_FALSE);
			if (STR_TRUE.equals(property))
			{
				Constants.debugMask |= 2;
			}
			else
			{
				Constants.debugMask &= ~2;
			}

			property = properties.getProperty(PROPERTY_KEY_SAVECOMPRESS, STR_FALSE);
			if (STR_TRUE.equals(property))
			{
				Constants.debugMask |= 4;
			}
			else
			{
				Constants.debugMask &= ~4;
			}

			property = properties.getProperty(PROPERTY_KEY_LOG2FILE, STR_FALSE);
			if (STR_TRUE.equals(property))
			{
				Constants.debugMask |= 1;
			}
			else
			{
				Constants.debugMask &= ~1;
			}

			// The match is case-sensitive, so a missing or unrecognized level such as "info" falls
			// back to DEBUG.
			property = properties.getProperty(PROPERTY_KEY_LOGLEVEL, PROPERTY_VALUE_DEBUG);
			if (property.equals(PROPERTY_VALUE_INFO))
			{
				Constants.logLevel = android.util.Log.INFO;
			}
			else if (property.equals(PROPERTY_VALUE_VERBOSE))
			{
				Constants.logLevel = android.util.Log.VERBOSE;
			}
			else if (property.equals(PROPERTY_VALUE_WARNING))
			{
				Constants.logLevel = android.util.Log.WARN;
			}
			else if (property.equals(PROPERTY_VALUE_ERROR))
			{
				Constants.logLevel = android.util.Log.ERROR;
			}
			else
			{
				Constants.logLevel = android.util.Log.DEBUG;
			}

			// An empty or missing value leaves the field alone. A non-numeric value stores -1,
			// because the parse failure is swallowed after ivalue was preset.
			property = properties.getProperty(PROPERTY_KEY_NETWORK_PKG_SIZE, STR_EMPTY);
			if (!TextUtils.isEmpty(property)) {
				int ivalue =  -1;
				try {
					ivalue = Integer.valueOf(property);
				} catch (NumberFormatException e) {
				}
				DebugControl.sNetworkPackSize = ivalue;
			}
			
			property = properties.getProperty(PROPERTY_KEY_CONNECT_TIMEOUT, STR_EMPTY);
			if (!TextUtils.isEmpty(property)) {
				int intValue = -1;
				try {
					intValue = Integer.valueOf(property);
				} catch (NumberFormatException e) {
				}
				DebugControl.sConnectTimeout = intValue;
			}
			
			property = properties.getProperty(PROPERTY_KEY_USERDATA_URL, STR_EMPTY);
			if (!TextUtils.isEmpty(property)) {
				DebugControl.sUserDataServerUrl = property;
			}
			
			// Unlike the two numeric fields above, a bad number here is logged and the previous
			// value is kept.
			property = properties.getProperty(PROPERTY_KEY_USERDATA_SIZE, STR_EMPTY);
			if (!TextUtils.isEmpty(property)) {
				try {
					DebugControl.sMaxUserDataSize = Integer.valueOf(property);
				} catch (NumberFormatException e) {
					Log.e(TAG, "bad UserDataMaxSize value");
				}
			}
			
			property = properties.getProperty(PROPERTY_KEY_USERDATA_TIMEOUT_IN_MS, STR_EMPTY);
			if (!TextUtils.isEmpty(property)) {
				try {
					DebugControl.sUserDataTimeOutInMilliSeconds = Integer
							.valueOf(property);
				} catch (NumberFormatException e) {
					Log.e(TAG, "bad UserDataTimeOut value");
				}
			}
		}
	}

}
