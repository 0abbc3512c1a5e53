package com.baidu.components.platform.manager.util;

import android.content.Context;

import com.baidu.baidumaps.BaiduMapApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers of the component platform. The unzip calls run on the calling thread and are done
 * when they return.
 */
public class FileUtils {

	public static class UnzipCallback {
		public interface Listener {
			void onSuccess();

			void onFailure();
		}
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean dirExists(String path) {
		return new File(path).isDirectory();
	}

	public static boolean fileExists(String path) {
		return new File(path).isFile();
	}

	/** The UTF-8 text of the file, or null when it cannot be read. */
	public static String readFile(String path) {
		try {
			return read(new FileInputStream(path));
		} catch (IOException e) {
			Logger.logWarning("readFile failed: " + path);
			return null;
		}
	}

	/** The UTF-8 text of an asset, or null when it cannot be read. */
	public static String readFile(Context context, String assetPath) {
		try {
			return read(context.getAssets().open(assetPath));
		} catch (IOException e) {
			Logger.logWarning("readFile failed: " + assetPath);
			return null;
		}
	}

	/** Copies the asset byte for byte to destFile (the packed component zip). */
	public static void unzip(String assetPath, String destFile) {
		try {
			InputStream in = BaiduMapApplication.getInstance().getAssets().open(assetPath);
			try {
				copy(in, getFile(destFile));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.logWarning("copy asset failed: " + assetPath);
		}
	}

	/** Extracts every entry of the zip below destDir, then reports to the listener. */
	public static void unzip(String zipPath, String destDir, UnzipCallback.Listener listener) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					extract(zip, entries.nextElement(), destDir);
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Logger.logWarning("unzip failed: " + zipPath);
			if (listener != null) {
				listener.onFailure();
			}
			return;
		}
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/** Extracts the one entry below destDir. */
	public static void unzipFile(String zipPath, String destDir, String entryName) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				ZipEntry entry = zip.getEntry(entryName);
				if (entry != null) {
					extract(zip, entry, destDir);
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Logger.logWarning("unzip " + entryName + " failed: " + zipPath);
		}
	}

	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** A fresh, empty place for path: its parents exist and an old file is gone. */
	public static File prepareFile(String path) {
		File file = getFile(path);
		file.delete();
		return file;
	}

	/** The file at path, with its parent directories created. */
	public static File getFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return file;
	}

	/**
	 * Writes one entry. An extracted apk is made read-only, as DexClassLoader refuses writable
	 * code files.
	 */
	private static void extract(ZipFile zip, ZipEntry entry, String destDir) throws IOException {
		File out = new File(destDir, entry.getName());
		String root = new File(destDir).getCanonicalPath();
		String path = out.getCanonicalPath();
		if (!path.equals(root) && !path.startsWith(root + File.separator)) {
			throw new IOException("entry outside target directory: " + entry.getName());
		}
		if (entry.isDirectory()) {
			out.mkdirs();
			return;
		}
		InputStream in = zip.getInputStream(entry);
		try {
			out.delete();
			copy(in, getFile(out.getPath()));
		} finally {
			in.close();
		}
		if (out.getName().endsWith(".apk")) {
			out.setReadOnly();
		}
	}

	public static void copy(InputStream in, File dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
