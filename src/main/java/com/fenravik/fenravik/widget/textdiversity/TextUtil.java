package com.fenravik.fenravik.widget.textdiversity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Puts several pieces of text into one TextView, each in its own colour (and size, when given),
 * each tappable: a tap on piece i calls listener.click(i).
 */
public class TextUtil {

	/**
	 * @param strs   the pieces, in order
	 * @param colors one colour per piece
	 * @param sizes  one text size in sp per piece, or null to keep the view's size
	 */
	public static void setText(Context context, TextView tv, List<String> strs, List<Integer> colors,
			List<Integer> sizes, final ClickListener listener) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < strs.size(); i++) {
			String str = strs.get(i) == null ? "" : strs.get(i);
			int start = builder.length();
			builder.append(str);
			int end = builder.length();
			final int position = i;
			final int color = colors.get(i);
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.click(position);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (sizes != null) {
				builder.setSpan(new AbsoluteSizeSpan(sizes.get(i), true), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(builder);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setHighlightColor(Color.TRANSPARENT);
	}
}
