/*
 * Shows one guide image taken from the fragment arguments. On the last page only, it also shows a
 * start button that opens LoginActivity and finishes the host. The image and the last-page flag
 * travel in the arguments Bundle rather than in fields, so they survive when the system recreates
 * the fragment with the empty constructor.
 */
package com.fenravik.fenravik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.util.AnimationUtil;

/**
 * 引导页的一页：一张图片，最后一页带进入按钮（去登录）。
 */
public class WelcomeFragmentGuide extends BaseFragment implements View.OnClickListener {

	/**
	 * The system uses this constructor to recreate the fragment. It sets no arguments, so
	 * getArguments() in onCreateView is null unless arguments were saved from an earlier instance.
	 */
	public WelcomeFragmentGuide() {
	}

	/**
	 * @param resId  引导图
	 * @param isLast 是否最后一页
	 */
	public WelcomeFragmentGuide(int resId, boolean isLast) {
		Bundle bundle = new Bundle();
		bundle.putInt("resId", resId);
		bundle.putBoolean("isLast", isLast);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_welcome_guide, container, false);
		ImageView iv_guide = (ImageView) view.findViewById(R.id.iv_guide);
		Button btn_start = (Button) view.findViewById(R.id.btn_start);
		// The "resId" and "isLast" keys must match the ones written by the two-argument
		// constructor. The button stays at its layout visibility on every other page.
		iv_guide.setImageResource(getArguments().getInt("resId"));
		if (getArguments().getBoolean("isLast")) {
			btn_start.setVisibility(View.VISIBLE);
			btn_start.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		AnimationUtil.startActivityAnimation(mContext, intent);
		// Login is started first, and then the host is finished with its exit animation.
		AnimationUtil.finishActivityAnimation(mContext);
	}
}
