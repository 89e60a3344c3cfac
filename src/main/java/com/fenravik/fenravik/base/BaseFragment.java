/*
 * Stores the context given at attach time in a protected field for subclasses. The field is not
 * cleared on detach.
 */
package com.fenravik.fenravik.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类：保存宿主 Activity 为 mContext，onCreateView 之前即可使用。
 */
public class BaseFragment extends Fragment {

	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
}
