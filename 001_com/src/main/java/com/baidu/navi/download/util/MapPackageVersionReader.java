/*
 * Reads the version of a map expansion package from the first 40 bytes of its file, where the
 * header must begin with a fixed marker and the rest is a dotted version turned into an int.
 * readVersion returns -1 for a missing file, an unreadable file (whose header is then empty), a
 * wrong marker or an unparsable version.
 */
package com.baidu.navi.download.util;

import com.baidu.navi.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MapPackageVersionReader {

	private static final String TAG = MapPackageVersionReader.class.getSimpleName();

	private static final String HEADER_PREFIX = "THEEXPANDMAPRESOFBAIDUNAVIGATION";
	private static final int HEADER_LENGTH = 40;

	/**
	 * 读取地图扩展包的标识及版本号，并且转换为版本号Int值。
	 * @param filePath 地图扩展包路径
	 * @return 地图扩展包版本号Int值
	 */
	public static int readVersion(String filePath) {
		int version = -1;
		File mapPkgFile = new File(filePath);
		if (mapPkgFile.exists()) {
			String des = readHeader(mapPkgFile);
			if (!des.startsWith(HEADER_PREFIX)) {
				Logger.debug(TAG, "invalid des str");
				return version;
			}
			if (des != null && des.length() > 0) {
				try {
					// The version text is everything after the marker, so the marker followed by
					// "1.2.3" yields "1.2.3".
					String versionStr = des.substring(HEADER_PREFIX.length());
					version = parseVersion(versionStr);
					Logger.debug(TAG, filePath + " version ==> " + version);
				} catch (Exception e) {
					Logger.error(TAG, "error when parse version int.", e);
					version = -1;
				}
			}
		}
		return version;
	}

	private static String readHeader(File mapPkgFile) {
		String header = "";
		FileInputStream filein = null;
		try {
			filein = new FileInputStream(mapPkgFile);
			byte[] desBuf = new byte[HEADER_LENGTH];
			// One read may fill fewer than 40 bytes, and unfilled bytes stay zero; trim then
			// strips them along with any spaces or control characters at either end.
			filein.read(desBuf);
			header = new String(desBuf).trim();
		} catch (Exception ex) {
			Logger.error(TAG, "", ex);
		} finally {
			if (filein != null) {
				try {
					filein.close();
				} catch (IOException e) {
				}
			}
		}
		return header;
	}

	/**
	 * 将点号的版本号转换为整型的版本号
	 * @param versionStr 点号分隔的版本号
	 * @return 整型版本号，无法解析时为-1
	 * @throws NumberFormatException
	 */
	public static int parseVersion(String versionStr) throws NumberFormatException {
		int version = -1;
		if (versionStr == null || versionStr.trim().length() == 0) {
			return version;
		}
		String[] intVersionArray = versionStr.split("\\.");
		if (intVersionArray != null && intVersionArray.length != 0) {
			version = 0;
			for (int index = 0; index < intVersionArray.length; index++) {
				int val = Integer.parseInt(intVersionArray[index]);
				// Each part is weighted by ten to the power of its position counted from the
				// right, so "1.2.3" gives 1*100 + 2*10 + 3 = 123. A non-numeric part throws
				// NumberFormatException, which readVersion turns into -1.
				double tmpVersion = val * Math.pow(10, intVersionArray.length - index - 1);
				version = (int) (version + tmpVersion);
			}
		}
		return version;
	}

}
