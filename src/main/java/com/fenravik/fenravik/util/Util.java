/*
 * Input format checks for phone, password, email and ID numbers, one-time Universal Image Loader
 * setup, and a height fix for a GridView placed inside a scrolling parent.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.regex.Pattern;

/**
 * 输入校验和一些通用方法
 */
public class Util {

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobiles) {
		// Beyond the leading 1, the second digit must be 3 to 9, and no spaces or a country prefix
		// are allowed.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 密码：6-16 位，不含空白 */
	public static boolean isPwd(String pwd) {
		return pwd != null && Pattern.matches("^\\S{6,16}$", pwd);
	}

	/** 邮箱 */
	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}

	/** 身份证号：15 位数字，或 17 位数字加校验位（数字或 X），校验位按 GB 11643 计算 */
	public static boolean isIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// A 15-digit number passes on its format alone, since it has no check character to verify.
		if (Pattern.matches("^\\d{15}$", idCard)) {
			return true;
		}
		if (!Pattern.matches("^\\d{17}[\\dXx]$", idCard)) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight and summed, and the sum modulo
		// 11 picks the expected last character. A sum of 167 gives 167 % 11 = 2, so the number
		// must end in X.
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * weights[i];
		}
		// toUpperCase lets a lowercase x match as well.
		return Character.toUpperCase(idCard.charAt(17)) == checks[sum % 11];
	}

	/** 初始化图片加载框架 Universal Image Loader */
	public static void initImageLoader(Context context) {
		// Must run before any ImageLoader display call. It keeps one size per image in memory,
		// names disk files by MD5, caps the disk cache at 50 MB, lowers the loader threads'
		// priority, and serves the newest requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * GridView 放在列表里时按内容算出高度（按列数算行数，每行取该行第一个 item 的高度）
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		// getNumColumns can return a value of zero or less, for example with auto_fit before
		// layout, so the code falls back to one column.
		if (columns <= 0) {
			columns = 1;
		}
		int totalHeight = 0;
		// Only the first item of each row is measured, with unspecified size in both directions,
		// so rows whose items are taller than their first item come out too short.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// Rows are rounded up: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, and so 2 vertical
		// gaps are added below.
		int rows = (adapter.getCount() + columns - 1) / columns;
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The grid's own top and bottom padding are added because the measured rows do not include
		// them.
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
