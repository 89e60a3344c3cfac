/*
 * Reads whole text files from the app's assets, and decodes local images downsampled to about a
 * requested size.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileUtil {

	/** 读 assets 下的文本文件，读不到返回 null */
	public static String readAssetsByName(Context context, String name, String encoding) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The file is copied in 4 KB chunks into memory, so the whole file is held at once
			// before decoding.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException, so it also ends up as null.
			return out.toString(encoding);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 按目标宽高缩小读取本地图片，文件不存在或无法解码时返回 null */
	public static Bitmap getBitmapFromPath(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles only while the next halving still covers both targets. For 4000x3000
		// and 1000x1000, sample 2 gives 2000x1500, but 4 would give a height of 750, so the loop
		// stops at 2. A width or height of zero or less decodes at full size.
		while (width > 0 && height > 0
				&& (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
