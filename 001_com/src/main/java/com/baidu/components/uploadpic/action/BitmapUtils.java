/*
 * Decodes, saves, resamples and converts Android bitmaps. The decode helpers read the image bounds
 * first and pick a power-of-two sample size before the real decode. The byte conversions store
 * each pixel in blue, green, red (and alpha) order, and the matching ToBitmap methods read that
 * same order back. Many methods catch exceptions, print the stack trace and return null instead of
 * throwing.
 */
package com.baidu.components.uploadpic.action;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	public static Bitmap decodeFile(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		return BitmapFactory.decodeFile(imagePath, opts);
	}

	public static Bitmap decodeFileWithSize(String imagePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.outWidth = w;
		opts.outHeight = h;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int sample = 1;
		// Doubles the sample while halving again still leaves both sides at or above the target.
		// For example, a 4000x3000 file with target 1000x750 gives 2, then 4 (1000x750), and stops
		// before 8. Math.max keeps a zero target from letting the loop run until sample overflows.
		// If the bounds decode fails, the width is -1 and the sample stays 1.
		while (opts.outWidth / (sample * 2) >= Math.max(w, 1)
				&& opts.outHeight / (sample * 2) >= Math.max(h, 1)) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, opts);
	}

	public static void saveBitmapStub(String imagePath, Bitmap srcBitmap,
			int format) {
	}

	public static void saveBitmap(String imagePath, Bitmap srcBitmap, int format) {
		File myCaptureFile = new File(imagePath);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// Format 1 writes JPEG at quality 85 and format 2 writes PNG; any other value leaves
			// an empty file behind.
			if (format == 1) {
				srcBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
			} else if (format == 2) {
				srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			try {
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmapAndRecycle(String imagePath, Bitmap srcBitmap,
			int format) {
		File myCaptureFile = new File(imagePath);
		FileOutputStream bos;
		try {
			bos = new FileOutputStream(myCaptureFile);
			try {
				// For JPEG, the source is recycled before compressing, so the caller must not use
				// srcBitmap afterwards. The PNG path leaves the source unrecycled.
				if (format == 1) {
					Bitmap bitmapCopy = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
					srcBitmap.recycle();
					bitmapCopy.compress(Bitmap.CompressFormat.JPEG, 85, bos);
				} else if (format == 2) {
					srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				}
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap decodeSampledFile(String fileName, Bitmap.Config config) {
		Bitmap bitmap = null;
		FileInputStream is = null;
		int tmp_width;
		int tmp_height;
		int divide_scale = 1;

		try {
			File file = new File(fileName);

			// first decode just for scale
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			is = new FileInputStream(file);
			BitmapFactory.decodeStream(is, null, options);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			tmp_width = options.outWidth;
			tmp_height = options.outHeight;

			// halve until both sides are below 1200 pixels
			while (tmp_width >= 1200 || tmp_height >= 1200) {
				tmp_width /= 2;
				tmp_height /= 2;

				// For a 4000x3000 file the loop runs twice, giving 2000x1500 and then 1000x750, so
				// the scale is 4.
				divide_scale *= 2;
			}

			// second fresh decode real data, with scale
			if (divide_scale > 1) {
				BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
				sampleOptions.inSampleSize = divide_scale;
				sampleOptions.inJustDecodeBounds = false;
				sampleOptions.inDither = false;
				sampleOptions.inPreferredConfig = config;

				is = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(is, null, sampleOptions);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Images already under 1200 on both sides are decoded from the path at full size.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inPreferredConfig = config;
				bitmap = BitmapFactory.decodeFile(fileName, opts);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the raw EXIF orientation attribute string, or the empty string if the file cannot be
	 * read.
	 */
	public static String readExifOrientation(String filePath) {

		return ExifHelper.readOrientation(filePath);
	}

	public static Bitmap decodeAsset(String filePath, AssetManager assets) {
		Bitmap bitmap = null;

		try {
			long lasttime = System.currentTimeMillis();
			InputStream is = assets.open(filePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			long elapsed = System.currentTimeMillis() - lasttime;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Output is 3 bytes per pixel in blue, green, red order, with alpha dropped. For example,
	 * pixel 0xFF102030 becomes 0x30, 0x20, 0x10. A null bitmap yields null.
	 */
	public static byte[] bitmapToRgb24(Bitmap src) {
		byte[] dst = null;
		try {
			final int w = src.getWidth();
			final int h = src.getHeight();
			int[] pix = new int[w * h];
			dst = new byte[w * h * 3];
			src.getPixels(pix, 0, w, 0, 0, w, h);

			int i = 0, j = 0, dst_i = 0;
			byte a, b, c;

			for (i = 0; i < h; i++) {
				for (j = 0; j < w; j++) {
					a = (byte) (pix[j + i * w] & 0xff);
					b = (byte) ((pix[j + i * w] >> 8) & 0xff);
					c = (byte) ((pix[j + i * w] >> 16) & 0xff);

					dst[dst_i] = a;
					dst[dst_i + 1] = b;
					dst[dst_i + 2] = c;// RED
					dst_i += 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dst;
	}

	public static Bitmap copyBitmap(Bitmap src) {
		Bitmap bitmap = null;
		try {
			bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Uses the same layout as bitmapToRgb24, with alpha as the fourth byte: 0x80102030 becomes
	 * 0x30, 0x20, 0x10, 0x80.
	 */
	public static byte[] bitmapToRgba32(Bitmap src) {

		byte[] dst = null;
		try {
			final int w = src.getWidth();
			final int h = src.getHeight();

			dst = new byte[w * h * 4];
			int[] pix = new int[w * h];
			src.getPixels(pix, 0, w, 0, 0, w, h);

			int i = 0, j = 0, dst_i = 0;
			byte a, b, c;

			for (i = 0; i < h; i++) {
				for (j = 0; j < w; j++) {
					int value = pix[j + i * w];
					a = (byte) (value & 0xff);
					b = (byte) ((value >> 8) & 0xff);
					c = (byte) ((value >> 16) & 0xff);

					dst[dst_i] = a;
					dst[dst_i + 1] = b;
					dst[dst_i + 2] = c;// RED
					dst[dst_i + 3] = (byte) ((value >> 24) & 0xff);// alpha
					dst_i += 4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dst;
	}

	/**
	 * Returns ARGB ints in row-major order, width times height long, or null if the bitmap is
	 * null.
	 */
	public static int[] getPixels(Bitmap bitmap) {
		int[] pixels = null;

		int width = 0;
		int height = 0;
		try {
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pixels;
	};

	/**
	 * Reads blue, green, red triplets, the layout produced by bitmapToRgb24. No alpha bits are
	 * set, so every resulting pixel has alpha 0.
	 */
	public static Bitmap rgb24ToBitmap(byte[] data, int width, int height) {
		Bitmap bitmap = null;

		try {
			// The length check runs first, so the empty check below only matters when width times
			// height is 0. A null array throws inside the try and yields null.
			if (data.length != width * height * 3) {
				return null;
			}
			if (data.length <= 0) {
				return null;
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			if (bitmap == null) {
				return null;
			}

			int[] pix = new int[width * height];
			byte a, b, c;

			int i = 0, j = 0, src_i = 0;
			for (i = 0; i < height; i++) {
				for (j = 0; j < width; j++) {
					a = data[src_i];
					b = data[src_i + 1];
					c = data[src_i + 2];

					pix[i * width + j] = ((a & 0xff))
							+ ((b & 0xff) << 8) + ((c & 0xff) << 16); // ARGB
					src_i += 3;
				}
			}

			bitmap.setPixels(pix, 0, width, 0, 0, width, height);
			pix = null;
		} catch (Exception e) {
			e.printStackTrace();

			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Reads the BGRA layout produced by bitmapToRgba32 and takes the fourth byte of each group as
	 * alpha.
	 */
	public static Bitmap rgba32ToBitmap(byte[] data, int width, int height) {
		Bitmap bitmap = null;

		try {
			if (data.length <= 0) {
				return null;
			}
			if (data.length != width * height * 4) {
				return null;
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			if (bitmap == null) {
				return null;
			}

			int[] pix = new int[width * height];
			byte a, b, c, alpha;

			int i = 0, j = 0, src_i = 0;
			for (i = 0; i < height; i++) {
				for (j = 0; j < width; j++) {
					a = data[src_i];
					b = data[src_i + 1];
					c = data[src_i + 2];
					alpha = data[src_i + 3];

					pix[i * width + j] = ((a & 0xff))
							+ ((b & 0xff) << 8) + ((c & 0xff) << 16) + ((alpha & 0xff) << 24); // ARGB
					src_i += 4;
				}
			}

			bitmap.setPixels(pix, 0, width, 0, 0, width, height);
			pix = null;
		} catch (Exception e) {
			e.printStackTrace();

			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Applies the same length rule as the byte versions, with one ARGB int per pixel.
	 */
	public static Bitmap pixelsToBitmap(int[] pixelData, int width, int height) {
		Bitmap bitmap = null;

		try {
			if (pixelData.length != width * height) {
				return null;
			}
			if (pixelData.length <= 0) {
				return null;
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			if (bitmap == null) {
				return null;
			}

			bitmap.setPixels(pixelData, 0, width, 0, 0, width, height);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/**
	 * Writes into the given bitmap itself, which must be mutable, and returns it. Returns null on
	 * a size mismatch or a failure.
	 */
	public static Bitmap setBitmapPixels(Bitmap bitmap, int[] pixelsData) {
		Bitmap retBitmap = bitmap;
		try {
			int width = retBitmap.getWidth();
			int height = retBitmap.getHeight();
			if (pixelsData.length != width * height) {
				return null;
			}
			if (pixelsData.length <= 0) {
				return null;
			}

			retBitmap.setPixels(pixelsData, 0, width, 0, 0, width, height);

		} catch (Exception e) {
			e.printStackTrace();
			retBitmap = null;
		}

		return retBitmap;
	}

	/**
	 * Works on the BGRA layout of bitmapToRgba32. A negative channel value leaves that channel
	 * alone, and values above 255 are truncated by the byte cast. A length not divisible by 4
	 * stops partway through when the index runs past the end; true is returned in every case.
	 */
	public static boolean setByteChannels(byte[] src_array, int alpha,
			int red, int green, int blue) {
		boolean ret = true;
		try {
			for (int i = 0; i < src_array.length; i += 4) {
				if (alpha >= 0) {
					src_array[i + 3] = (byte) alpha;
				}
				if (red >= 0) {
					src_array[i + 2] = (byte) red;
				}
				if (green >= 0) {
					src_array[i + 1] = (byte) green;
				}
				if (blue >= 0) {
					src_array[i + 0] = (byte) blue;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean setPixelChannels(int[] pixelsData, int alpha,
			int red, int green, int blue) {
		boolean ret = true;
		try {
			for (int i = 0; i < pixelsData.length; i++) {
				// Values outside 0 to 255 leave the channel unchanged. For example, alpha 0x80
				// turns 0x12345678 into 0x80345678.
				if (alpha >= 0 && alpha < 256) {
					pixelsData[i] = (pixelsData[i] & 0xffffff)
							+ (alpha << 24);
				}
				if (red >= 0 && red < 256) {
					pixelsData[i] = (pixelsData[i] & 0xff00ffff)
							+ (red << 16);
				}
				if (green >= 0 && green < 256) {
					pixelsData[i] = (pixelsData[i] & 0xffff00ff)
							+ (green << 8);
				}
				if (blue >= 0 && blue < 256) {
					pixelsData[i] = (pixelsData[i] & 0xffffff00) + blue;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Even at equal size a new ARGB_8888 copy is returned, so recycling the source afterwards does
	 * not free the result.
	 */
	public static Bitmap scaleBitmap(Bitmap bmpSrc, int screenWidth,
			int screenHeight, boolean recycle) {
		Bitmap bitmap = null;
		try {
			if (screenWidth == bmpSrc.getWidth()
					&& screenHeight == bmpSrc.getHeight()) {
				bitmap = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bitmap = resizeBitmap(bmpSrc, screenWidth,
						screenHeight, bmpSrc.getConfig());
			}
			if (recycle) {
				bmpSrc.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap resizeBitmap(Bitmap srcBitmap, int w, int h,
			Bitmap.Config config) {
		Bitmap bitmap = null;

		try {
			Paint p1 = new Paint();
			p1.setDither(false);
			p1.setAntiAlias(true);
			p1.setFilterBitmap(true);

			// Non-positive sizes are raised to 1, because createBitmap rejects zero or negative
			// dimensions.
			if (w <= 0)
				w = 1;
			if (h <= 0)
				h = 1;
			bitmap = Bitmap.createBitmap(w, h, config);
			final Canvas c2 = new Canvas(bitmap);
			Rect rect1 = new Rect(0, 0, srcBitmap.getWidth(),
					srcBitmap.getHeight());
			Rect rect2 = new Rect(0, 0, w, h);
			// The whole source is stretched with filtering to fill the target, so the aspect ratio
			// follows w and h.
			c2.drawBitmap(srcBitmap, rect1, rect2, p1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap scaleKeepAspect(Bitmap bmpSrc, int screenWidth,
			int screenHeight,  boolean recycle) {
		Bitmap bitmap = null;
		try {
			Matrix matrix = new Matrix();
			float scale = 0.0f;
			float scaleW = 0.0f;
			float scaleH = 0.0f;
			int newWidth = (int) 0;
			int newHeight = (int) 0;

			final int w = bmpSrc.getWidth();
			final int h = bmpSrc.getHeight();
			// Cross-multiplying compares aspect ratios without division, and a relatively wider
			// source is fitted to the width. For example, 4000x3000 into 800x800 gives 800x600,
			// and 3000x4000 gives 600x800. Integer division rounds the other side down.
			if (w * screenHeight > h * screenWidth) {
				newWidth = screenWidth;
				newHeight = h * screenWidth / w;

				scale = (float) newWidth / (float) w;
			} else {
				newHeight = screenHeight;
				newWidth = w * screenHeight / h;

				scale = (float) newHeight / (float) h;
			}
			scaleW = scale;
			scaleH = scale;

			scaleW = (int) (scaleW * 1000) / 1000.0f;
			scaleH = (int) (scaleH * 1000) / 1000.0f;

			matrix.reset();
			matrix.preScale(scaleW, scaleH);

			// When the fitted size equals the source, a copy is still made, so a requested recycle
			// cannot free the returned bitmap.
			if (w == newWidth && h == newHeight) {
				bitmap = bmpSrc.copy(bmpSrc.getConfig(), true);
			} else {
				bitmap = BitmapUtils.resizeBitmap(bmpSrc, newWidth,
						newHeight, bmpSrc.getConfig());
			}

			if (recycle == true)
				bmpSrc.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private static class ExifHelper {

		/**
		 * Returns the empty string if the file cannot be opened; otherwise returns whatever
		 * getAttribute gives for the orientation tag.
		 */
		public static String readOrientation(String filePath) {
			String orientation = "";
			ExifInterface exif;
			try {
				exif = new ExifInterface(filePath);
				orientation = exif
						.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return orientation;
		}
	}
}
