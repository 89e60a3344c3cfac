/*
 * Provides the shared activity frame. onCreate sets a common layout with a top bar and a content
 * area, wires the left button, right text and right image button to overridable callbacks, and
 * then calls the subclass's initialize(). Subclasses must call contentView(layoutId) in
 * initialize() before looking up their own views, because findViewById only finds those views once
 * the layout is added under the bar. The class also offers typed find helpers, toasts, and one
 * lazily created progress dialog per activity.
 */
package com.fenravik.fenravik.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;

/**
 * 所有界面的基类：公共顶部栏（左返回、标题、右文字/右图标）加上各界面自己的布局。
 * 子类在 initialize() 里调用 contentView(layout)，布局放在顶部栏下面。
 */
public abstract class BaseActivity extends FragmentActivity {

	private RelativeLayout rl_top;
	private ImageButton ib_left, ib_right;
	private TextView tv_right;
	/** 左右图标按钮上的文字（与按钮图片同名的字符串） */
	private TextView tv_ib_left, tv_ib_right;
	private FrameLayout fl_content;
	protected TextView tv_center;
	/** 界面自己的布局（contentView(int) 放进来的那个 View） */
	protected View contentView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frame layout is set here, so a subclass calling setContentView itself would replace
		// the top bar and the content area.
		setContentView(R.layout.ac_base);
		rl_top = (RelativeLayout) findViewById(R.id.base_rl_top);
		ib_left = (ImageButton) findViewById(R.id.base_ib_left);
		tv_center = (TextView) findViewById(R.id.base_tv_center);
		tv_right = (TextView) findViewById(R.id.base_tv_right);
		ib_right = (ImageButton) findViewById(R.id.base_ib_right);
		tv_ib_left = (TextView) findViewById(R.id.base_tv_ib_left);
		tv_ib_right = (TextView) findViewById(R.id.base_tv_ib_right);
		fl_content = (FrameLayout) findViewById(R.id.base_fl_content);
		ib_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLeft();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRight();
			}
		});
		ib_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibClickRight();
			}
		});
		// Called last, after every bar view is found and wired, so initialize() can use
		// setTitleName, hideTopBar and the other bar helpers.
		initialize();
	}

	/**
	 * 初始化界面，onCreate 里调用
	 */
	protected abstract void initialize();

	/**
	 * 把界面布局放到顶部栏下面
	 */
	protected void contentView(int layoutId) {
		// fl_content is passed only so the layout params apply, and the view is added explicitly.
		// Calling this twice stacks both layouts, and contentView keeps only the last one.
		contentView = LayoutInflater.from(this).inflate(layoutId, fl_content, false);
		fl_content.addView(contentView);
	}

	/** 隐藏顶部栏 */
	protected void hideTopBar() {
		rl_top.setVisibility(View.GONE);
	}

	/** 标题 */
	protected void setTitleName(String title) {
		tv_center.setText(title);
	}

	/** 左边按钮图片 */
	protected void setLeftImg(int resId) {
		ib_left.setImageResource(resId);
		// Unlike setIbRightImg, this leaves the visibility of the left button and its label
		// unchanged.
		setIconWord(tv_ib_left, resId);
	}

	/** 右边按钮图片，点击回调 ibClickRight() */
	protected void setIbRightImg(int resId) {
		ib_right.setImageResource(resId);
		ib_right.setVisibility(View.VISIBLE);
		setIconWord(tv_ib_right, resId);
		tv_ib_right.setVisibility(View.VISIBLE);
	}

	/** 图标按钮的文字：与图片同名的字符串（如 R.string.qr_icon），没有就不显示文字 */
	private void setIconWord(TextView label, int resId) {
		// The string is found by the drawable's entry name at run time, so renaming the drawable
		// drops its label. An id that is not a resource makes getResourceEntryName throw.
		int wordId = getResources().getIdentifier(getResources().getResourceEntryName(resId), "string", getPackageName());
		label.setText(wordId == 0 ? "" : getString(wordId));
	}

	/** 右边文字，点击回调 clickRight() */
	protected void setRightName(String name) {
		tv_right.setText(name);
		tv_right.setVisibility(View.VISIBLE);
	}

	/** 左边按钮：默认关闭界面 */
	public void clickLeft() {
		// CommonWebActivity overrides clickLeft to go back through page history before falling
		// back to this.
		AnimationUtil.finishActivityAnimation(this);
	}

	/** 右边文字点击 */
	public void clickRight() {
	}

	/** 右边图片按钮点击 */
	public void ibClickRight() {
	}

	/**
	 * Each helper casts the found view. A wrong view type throws ClassCastException, and an id
	 * that is not in the layout returns null.
	 */
	protected TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	protected ImageView findImageViewById(int id) {
		return (ImageView) findViewById(id);
	}

	protected Button findButtonById(int id) {
		return (Button) findViewById(id);
	}

	protected EditText findEditTextById(int id) {
		return (EditText) findViewById(id);
	}

	protected LinearLayout findLinearLayoutById(int id) {
		return (LinearLayout) findViewById(id);
	}

	protected RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) findViewById(id);
	}

	protected void showToast(String msg) {
		ToastUtil.showShort(this, msg);
	}

	protected void showToast(int resId) {
		ToastUtil.showShort(this, resId);
	}

	/** 显示加载框 */
	public void showProgress() {
		// Created on first use and reused afterwards, so repeated calls show the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.show();
	}

	/** 关闭加载框 */
	public void dismissProgress() {
		// Does nothing when the dialog was never created or is already hidden, so it can be called
		// from any callback without checks.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
