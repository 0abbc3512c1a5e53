/*
 * Loads one bitmap on a background thread and passes it to a BitmapCallback on the UI thread. A
 * "photo:<number>" string is resolved to a contact's photo scaled to 40x40. Any other string is
 * treated as an image URL and looked up first in a file cache named by the MD5 of the URL. On a
 * miss it is downloaded, either through a thumbnail service sized to width and height or directly
 * and then rescaled, and saved to the cache as PNG. Cancellation or an error yields null, and
 * clearCallback stops delivery.
 */
package com.baidu.mapframework.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThumbnailLoadTask extends AsyncTask {
	private BitmapCallback callback;

	private int width;

	private int height;

	/**
	 * True from the constructor, where the server sizes the image and no local scaling is done;
	 * false downloads the URL as-is and scales it to width by height.
	 */
	private boolean useThumbnail;

	public interface BitmapCallback {
		public void onBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * A width or height of 0 is replaced by 103 or 88 when loading starts.
	 */
	public ThumbnailLoadTask(BitmapCallback imageView, int width, int height) {
		this.callback = imageView;
		this.width = width;
		this.height = height;
		useThumbnail = true;
	}

	public boolean getUseThumbnail() {
		return useThumbnail;
	}

	private boolean isClose(int num1, int num2) {
		return Math.abs(num1 - num2) < 3;
	}

	public void setUseThumbnail(boolean isCompressed) {
		useThumbnail = isCompressed;
	}

	final static String PHOTO_PREFIX = "photo";

	/**
	 * Takes the first contact whose phone number matches, opens that contact's photo stream and
	 * decodes it. Returns null if there is no resolver, cursor, match or photo. A decoded photo is
	 * always 40x40 whatever width and height the task holds, and it is not cached.
	 */
	private Bitmap loadContactPhoto(Context context, String num) {
		Bitmap b = null;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
		Uri contactUri = null;
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst()) {
			long personId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
		}
		cursor.close();
		if (contactUri == null) {
			return null;
		}
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		if (input == null) {
			return null;
		}
		b = BitmapFactory.decodeStream(input);
		if (b != null) {
			b = Bitmap.createScaledBitmap(b, 40, 40, false);
		}
		try {
			input.close();
		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * Only urls[0] is used; null or empty input returns null.
	 */
	protected Bitmap loadImage(String... urls) {
		if ((null == urls) || (0 >= urls.length)) {
			return null;
		}
		// 默认width 103 height 88
		if (0 == width) {
			width = 103;
		}
		if (0 == height) {
			height = 88;
		}
		// 从缓存中读取不存在时从网络中去获取
		Bitmap bmp = null;
		String url = urls[0];
		try {
			String[] spls = url.split(":");
			if (spls != null && spls.length > 0) {
				String type = spls[0];
				if (type != null && type.equals(PHOTO_PREFIX) && spls != null && spls.length > 1) {
					String mobile = spls[1];
					Bitmap pbm = loadContactPhoto(SdkBootstrap.getContext(), mobile);
					return pbm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cache key is the original url in both modes, so a cached file is served whether or
		// not useThumbnail has changed since.
		bmp = loadFromCache(url);
		if (null == bmp) {
			try {
				URL imgUrl = null;
				if (useThumbnail) {
					String thumnailUrl = "http://images.example/maps/services/thumbnails?width=" + width + "&height=" + height
							+ "&align=center,center&src=" + URLEncoder.encode(url) + "&phoneinfo="
							+ URLEncoder.encode(DeviceInfo.getInstance().getOsVersion());
					imgUrl = new URL(thumnailUrl);
				} else {
					imgUrl = new URL(url);
				}

				if ((null == imgUrl) || isCancelled()) {
					return null;
				}

				InputStream inS = imgUrl.openStream();
				if (null == inS) {
					return null;
				}
				// 从流中创建图片检测是否取消
				if (isCancelled()) {
					inS.close();
					return null;
				}
				bmp = BitmapFactory.decodeStream(inS);
				// Scaling only happens on direct downloads whose size differs; the unscaled bitmap
				// is recycled once the copy exists.
				if (bmp != null && !useThumbnail && (bmp.getWidth() != width || bmp.getHeight() != height)) {
					Bitmap b = Bitmap.createScaledBitmap(bmp, width, height, true);
					bmp.recycle();
					bmp = b;
				}
				inS.close();

				if ((null == bmp) || isCancelled()) {
					return null;
				}

				String fileName = getCacheFilePath(url);
				if (fileName == null) {
					return bmp;
				}
				File file = new File(fileName);
				if (file != null) {
					file.delete();
				}
				// 根据URL创建文件流存入缓存中
				FileOutputStream outS = new FileOutputStream(fileName);
				if ((null == outS) || isCancelled()) {
					if (null != outS) {
						outS.close();
					}
					return null;
				}
				// 将Bitmap转换为PNG类型并存入流中。
				bmp.compress(Bitmap.CompressFormat.PNG, 100, outS);
				outS.close();
			} catch (Exception e) {
				// Any failure in download, decode or cache write yields null, even if a bitmap was
				// already decoded.
				bmp = null;
			}

		}
		return bmp;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadImage((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverBitmap((Bitmap) result);
	}

	/**
	 * The callback is skipped once clearCallback has cleared it.
	 */
	protected void deliverBitmap(Bitmap result) {
		if (callback != null) {
			callback.onBitmapLoaded(result);
		}
		super.onPostExecute(result);
	}

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Names the file by the MD5 of the url as lowercase hex. Each byte is ORed into 0xFFFFFF00 so
	 * toHexString always gives eight digits, and substring(6) keeps the last two; byte 0x0a gives
	 * ffffff0a, then 0a, for 32 characters in all. Without MD5 the last path segment is used.
	 * Returns null for a null url or if the PoiImageCache directory cannot be made, and mkdir
	 * creates only one level.
	 */
	public static String getCacheFilePath(String url) {
		if (url == null) {
			return null;
		}
		String fileName = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digestRet = md5.digest(url.getBytes());
			for (int i = 0; i < digestRet.length; i++) {
				int currentB = digestRet[i] & 0xFF;
				int t = 0xFFFFFF00 | currentB;
				String hex = Integer.toHexString(t);
				fileName += hex.substring(6);
			}
		} catch (NoSuchAlgorithmException e) {
			String[] urls = url.split("/");
			fileName = urls[urls.length - 1];
		}
		if (fileName != null) {
			String dir = StorageUtils.getCachePath() + "/PoiImageCache/";
			File dirF = new File(dir);
			if (!dirF.exists()) {
				if (!dirF.mkdir()) {
					fileName = null;
					return fileName;
				}
			}
			fileName = dir + fileName;
		}
		return fileName;
	}

	/**
	 * 从本地缓存中读取图片
	 */
	private Bitmap loadFromCache(String path) {
		Bitmap bmp;
		String fileName = null;
		FileInputStream inS = null;
		if (path == null) {
			return null;
		}
		try {
			fileName = getCacheFilePath(path);
			if (fileName == null) {
				return null;
			}
			inS = new FileInputStream(fileName);
			bmp = BitmapFactory.decodeStream(inS);
		} catch (IOException e) {
			bmp = null;
		} catch (OutOfMemoryError e) {
			bmp = null;
		} finally {
			if (inS != null) {
				try {
					inS.close();
				} catch (IOException e) {
				}
			}
		}
		return bmp;
	}

	/**
	 * Drops the callback so a result that finishes later is delivered to no one.
	 */
	public void clearCallback() {
		callback = null;
	}

}
