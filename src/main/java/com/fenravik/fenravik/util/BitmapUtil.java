/*
 * Prepares local pictures for upload by decoding them at reduced size and re-encoding them as JPEG
 * at quality 80 in the app's cache directory. Both public methods share saveBitmap, which reports
 * failure as false instead of throwing.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片处理
 */
public class BitmapUtil {

	/** 上传图片的最长边 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把本地图片缩到最长边不超过 1280 像素并压成 jpg，存到缓存目录，返回压好的文件；读不出图片时返回原文件
	 */
	public static File getimageTwo(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the width and height, without allocating pixels. If the file
		// cannot be read, the sizes come back as -1, the loop below never runs, and the real
		// decode then returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// The sample size doubles until the longest side fits. For a 4000 px side: 4000/1 > 1280
		// gives 2, then 2000 > 1280 gives 4, and 1000 stops the loop, so the image is decoded
		// about 1000 px long.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return new File(path);
		}
		// The name comes from the path's hash, so uploading the same path again overwrites the
		// same cache file instead of adding a new one.
		File file = new File(context.getCacheDir(), "upload_" + Integer.toHexString(path.hashCode()) + ".jpg");
		if (!saveBitmap(bitmap, file)) {
			file = new File(path);
		}
		// The bitmap is recycled only after it has been written, because compress still needs its
		// pixels.
		bitmap.recycle();
		return file;
	}

	/**
	 * 保存裁剪后的头像，返回文件；保存失败返回 null
	 */
	public static File saveAvatar(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A millisecond timestamp in the name gives each saved avatar its own file.
		File file = new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
		return saveBitmap(bitmap, file) ? file : null;
	}

	private static boolean saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Returns compress's own result, so a bitmap that fails to encode also counts as a
			// failure.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
