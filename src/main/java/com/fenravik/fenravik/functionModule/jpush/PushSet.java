package com.fenravik.fenravik.functionModule.jpush;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送设置: names this device by the user's id so the server can push to that user; an empty
 * alias clears it (logout).
 */
public class PushSet {

	private static final String TAG = "PushSet";
	private Context mContext;

	public PushSet(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 设置别名
	 *
	 * @param alias 用户id, "" 清除
	 */
	public void setAlias(String alias) {
		JPushInterface.setAlias(mContext.getApplicationContext(), alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.d(TAG, "setAlias " + alias + " result " + code);
			}
		});
	}
}
