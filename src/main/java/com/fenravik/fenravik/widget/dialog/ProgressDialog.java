package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenravik.fenravik.R;

/**
 * Small "loading" box with a spinner, shown while a request runs. Back closes it; a touch outside
 * does not.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.common_dialog_bg);
		setContentView(R.layout.dg_progress);
		setCanceledOnTouchOutside(false);
	}
}
