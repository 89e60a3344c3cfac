package com.fenravik.fenravik.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravik.fenravik.R;

/**
 * Toast in the app's own look (light text on a dark box). Its text view carries the
 * platform's message id, so setText works on it as on a plain toast.
 */
public class XToast extends Toast {

	public XToast(Context context) {
		super(context);
	}

	public static XToast makeText(Context context, CharSequence text, int duration) {
		XToast toast = new XToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.v_xtoast, null);
		TextView tv = (TextView) view.findViewById(android.R.id.message);
		tv.setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
