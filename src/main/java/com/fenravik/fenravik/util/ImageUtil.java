/*
 * Display settings for Universal Image Loader. Most variants start from one shared builder with a
 * grey placeholder, memory and disk caching, EXIF rotation and RGB_565 pixels, and change only how
 * the image is drawn or scaled.
 */
package com.fenravik.fenravik.util;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal Image Loader 的显示配置
 */
public class ImageUtil {

	/** 图片加载中、地址为空或加载失败时显示的底色 */
	private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;

	/**
	 * A new builder, and new drawables, are made on every call, so no variant's settings leak into
	 * another.
	 */
	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(PLACEHOLDER_COLOR))
				.showImageForEmptyUri(new ColorDrawable(PLACEHOLDER_COLOR))
				.showImageOnFail(new ColorDrawable(PLACEHOLDER_COLOR))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 圆形头像 */
	public static DisplayImageOptions getCircleImageOptions() {
		// Only the displayer changes, so avatars keep the shared placeholder and caching.
		return builder().displayer(new CircleBitmapDisplayer()).build();
	}

	/** 普通图片 */
	public static DisplayImageOptions getImageOptions() {
		// EXACTLY decodes the image down to the target view's size.
		return builder().imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/** 发布动态里“添加图片”的格子：地址为空时只显示底色，不缓存 */
	public static DisplayImageOptions getImageOptionsAdd() {
		// Starts from a bare builder, so none of the shared settings apply: no loading
		// placeholder, no EXIF handling, no RGB_565.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(new ColorDrawable(PLACEHOLDER_COLOR))
				.showImageOnFail(new ColorDrawable(PLACEHOLDER_COLOR))
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
	}

	/** 横幅长图：拉伸铺满控件 */
	public static DisplayImageOptions getImageOptionsLong() {
		// EXACTLY_STRETCHED scales the image to the view's exact size, even when that means
		// enlarging it.
		return builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
}
