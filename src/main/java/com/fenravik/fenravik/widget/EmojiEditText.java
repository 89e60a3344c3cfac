package com.fenravik.fenravik.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji as they are typed or pasted, so posts and comments hold only text the
 * server can store. Filters set in the layout (such as maxLength) stay in place.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = null;
				int i = start;
				while (i < end) {
					int cp = Character.codePointAt(source, i);
					int len = Character.charCount(cp);
					if (isEmoji(cp)) {
						if (sb == null) {
							sb = new StringBuilder(source.subSequence(start, i));
						}
					} else if (sb != null) {
						sb.appendCodePoint(cp);
					}
					i += len;
				}
				// null keeps the input as it is.
				return sb;
			}
		};
		setFilters(filters);
	}

	/**
	 * Characters outside the basic plane (where emoji live), the symbol and dingbat blocks, and
	 * the joiner and variation selector that combine emoji.
	 */
	private static boolean isEmoji(int cp) {
		return cp > 0xFFFF
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| cp == 0x200D
				|| (cp >= 0xFE00 && cp <= 0xFE0F);
	}
}
