/*
 * Base screen with four bottom tabs and a center button. A tab click shows one of four fragments
 * in content_frame by hiding the current one and adding the target the first time it is needed;
 * showId tracks which fragment is visible. The center button checks a placeholder radio button and
 * opens a bottom popup whose items call abstract hooks that subclasses implement, and dismissing
 * it restores the tab saved in radioButton_id. A receiver registered in onCreate opens message
 * screens for push payloads, toggles unread dots on the find and mine tabs, and rebuilds the
 * fragments and labels when the language changes.
 */
package com.fenravik.fenravik.functionModule.TabUi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.MsgCenterActivity;
import com.fenravik.fenravik.activity.mine.NotificationActivity;
import com.fenravik.fenravik.fragment.find.FindFragment;
import com.fenravik.fenravik.fragment.home.HomeFragment;
import com.fenravik.fenravik.fragment.mine.MineFragment;
import com.fenravik.fenravik.fragment.wristband.WristbandFragment;
import com.fenravik.fenravik.functionModule.jpush.ExtraBean;

@SuppressLint("InflateParams")
public abstract class TabBarActivity extends FragmentActivity implements
		View.OnClickListener {

	public RadioButton rb_home;
	public RadioButton rb_wristband;
	public RadioButton rb_find;
	public RadioButton rb_mine;
	private RadioGroup rg_radioGroup;
	private PopupWindow popupWindow;
	private FrameLayout fl_shadow;
	/**
	 * Checked tab id to restore when the popup closes, because opening the popup moves the check
	 * to rb_center.
	 */
	private int radioButton_id;
	private ImageView iv_dian_find, iv_dian_mine;
	/**
	 * Fixed order: 0 home, 1 wristband, 2 find, 3 mine. These indexes match the startFragmentAdd
	 * positions and showId.
	 */
	private Fragment[] mFragments;
	private Intent intent;
	private int showId = 0;

	TextView tv_door;
	TextView tv_course;
	TextView tv_store;
	TextView tv_data;
	private FrameLayout content_frame;
	private Receiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ted_tabui_activity_tabbar);
		rg_radioGroup = (RadioGroup) findViewById(R.id.rg_radioGroup);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_wristband = (RadioButton) findViewById(R.id.rb_wristband);
		rb_find = (RadioButton) findViewById(R.id.rb_find);
		rb_mine = (RadioButton) findViewById(R.id.rb_mine);
		findViewById(R.id.ll_center).setOnClickListener(this);
		rb_home.setOnClickListener(this);
		rb_wristband.setOnClickListener(this);
		rb_find.setOnClickListener(this);
		rb_mine.setOnClickListener(this);
		// Adds home first. The performClick below reaches startFragmentAdd(0), which sees showId
		// already 0 and commits nothing. The dot views are looked up only after that, which works
		// because position 0 never touches them.
		initFragment(0);
		findViewById(R.id.rb_home).performClick();
		radioButton_id = rg_radioGroup.getCheckedRadioButtonId();
		iv_dian_find = (ImageView) findViewById(R.id.iv_dian_find);
		iv_dian_mine = (ImageView) findViewById(R.id.iv_dian_mine);
		content_frame = (FrameLayout) this.findViewById(R.id.content_frame);

		regBroad();
	}

	/**
	 * Creates all four fragments anew but adds only the one at id; startFragmentAdd adds the rest
	 * later. It uses commitAllowingStateLoss, so it does not throw if state was already saved, as
	 * can happen when language() calls it from a broadcast.
	 */
	private void initFragment(int id) {
		mFragments = new Fragment[4];
		mFragments[0] = new HomeFragment();
		mFragments[1] = new WristbandFragment();
		mFragments[2] = new FindFragment();
		mFragments[3] = new MineFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, mFragments[id]).show(mFragments[id])
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Each popup item runs its subclass hook and then dismisses the popup. The dismiss
			// fires onDismiss, which restores the previous tab check and hides the shadow.
			case R.id.tv_data:// 数据详情
				clickData();
				popupWindow.dismiss();
				break;
			case R.id.btn_cancel:// 取消
				popupWindow.dismiss();
				break;
			case R.id.tv_door:// 运动导航
				clickDoor();
				popupWindow.dismiss();
				break;
			case R.id.tv_store:// 查附近连锁店
				clickStore();
				popupWindow.dismiss();
				break;
			case R.id.tv_course:// 热门课程
				clickCourse();
				popupWindow.dismiss();
				break;
			case R.id.rb_home:
				radioButton_id = rg_radioGroup.getCheckedRadioButtonId();
				startFragmentAdd(0);
				break;
			case R.id.rb_wristband:
				radioButton_id = rg_radioGroup.getCheckedRadioButtonId();
				startFragmentAdd(1);
				break;
			case R.id.rb_find:
				radioButton_id = rg_radioGroup.getCheckedRadioButtonId();
				startFragmentAdd(2);
				break;
			case R.id.rb_mine:
				radioButton_id = rg_radioGroup.getCheckedRadioButtonId();
				startFragmentAdd(3);
				break;
			case R.id.ll_center:
				// Moves the check off the real tabs while the popup is open; radioButton_id keeps
				// the tab to restore.
				rg_radioGroup.check(R.id.rb_center);
				showPopWindow();
				break;
		}
	}

	/**
	 * Built once on first open. Later opens reload the labels from string resources.
	 */
	private void showPopWindow(){
		// fl_shadow and the four label fields are assigned only in this branch, so onDismiss and
		// the else branch depend on this first pass having run.
		if (popupWindow == null) {
			fl_shadow = (FrameLayout) findViewById(R.id.fl_shadow);
			View v = LayoutInflater.from(this).inflate(R.layout.pw_home_page, null);
			tv_door = (TextView) v.findViewById(R.id.tv_door);
			tv_course = (TextView) v.findViewById(R.id.tv_course);
			tv_store = (TextView) v.findViewById(R.id.tv_store);
			tv_data = (TextView) v.findViewById(R.id.tv_data);
			Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

			tv_door.setOnClickListener(this);
			tv_course.setOnClickListener(this);
			tv_store.setOnClickListener(this);
			tv_data.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);

			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popupWindow2Animation);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					rg_radioGroup.check(radioButton_id);
					fl_shadow.setVisibility(View.GONE);
				}
			});
		} else {
			tv_door.setText(R.string.pw_door);
			tv_course.setText(R.string.pw_class);
			tv_store.setText(R.string.pw_store);
			tv_data.setText(R.string.pw_data);
		}
		// The dimming overlay is shown on every open and hidden again only in onDismiss.
		fl_shadow.setVisibility(View.VISIBLE);
		popupWindow.showAtLocation((View) findViewById(R.id.content_frame), Gravity.BOTTOM, 0, 0);
	}

	private void startFragmentAdd(int position) {
		// Tapping the tab already shown skips the transaction but still clears that tab's dot
		// below.
		if (showId != position) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(mFragments[showId]); // 隐藏当前的fragment
			// The isAdded check keeps a fragment from being added twice. Once added, a fragment is
			// only hidden and shown, so it is not rebuilt on each switch.
			if (!mFragments[position].isAdded()) { // 先判断是否被add过
				trx.add(R.id.content_frame, mFragments[position]); // 隐藏当前的fragment，add下一个到Activity中
			}
			trx.show(mFragments[position]).commit(); // 显示需要显示的
		}
		showId = position;
		// Opening find or mine counts as reading its messages, so the matching unread dot is
		// cleared.
		if (position == 2){
			if (iv_dian_find.getVisibility() == View.VISIBLE)
				iv_dian_find.setVisibility(View.GONE);
		}
		if (position == 3){
			if (iv_dian_mine.getVisibility() == View.VISIBLE)
				iv_dian_mine.setVisibility(View.GONE);
		}
	}

	/**
	 * 多语言
	 */
	private void language() {
		// Removes each fragment with a synchronous commit, so removal finishes before
		// initFragment(3) builds four fresh instances and adds only mine.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// a transaction can be committed only once
		fragmentManager.beginTransaction().remove(mFragments[0]).commitNowAllowingStateLoss();
		fragmentManager.beginTransaction().remove(mFragments[1]).commitNowAllowingStateLoss();
		fragmentManager.beginTransaction().remove(mFragments[2]).commitNowAllowingStateLoss();
		fragmentManager.beginTransaction().remove(mFragments[3]).commitNowAllowingStateLoss();
		this.initFragment(3);
		// Keeps showId and radioButton_id on mine to match the only fragment now added. check()
		// does not fire onClick, so no further transaction runs.
		showId = 3;
		radioButton_id = R.id.rb_mine;
		rg_radioGroup.check(R.id.rb_mine);

		rb_home.setText(R.string.homePage);
		rb_wristband.setText(R.string.wristband);
		rb_find.setText(R.string.find);
		rb_mine.setText(R.string.mine);
	}

	/**
	 * 注册广播
	 */
	private void regBroad() {
		// Registered once in onCreate; onDestroy unregisters this same instance.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jpush.msg");
		filter.addAction("com.mineinfo.msgcenter");
		filter.addAction("com.mineinfo.notification");
		filter.addAction("com.mineinfo.language");
		this.registerReceiver(receiver, filter);
	}

	/**
	 *接收广播
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jpush.msg".equals(action)) {
				Bundle bundle = intent.getExtras();
				String extra = bundle == null ? null : bundle.getString(
						JPushInterface.EXTRA_EXTRA);
				Gson gson = new Gson();
				ExtraBean extras;
				try {
					// Gson returns null for a null string, so missing extras fall through to the
					// null check below. Malformed JSON ends the handling without any action.
					extras = gson.fromJson(extra, ExtraBean.class);
				} catch (JsonParseException e) {
					return;
				}
				if (extras == null || extras.notify == null) {
					return;
				}
				// A notify value of "0" opens the notification screen, and any other non-null
				// value opens the message center. CLEAR_TOP finishes any activities above an
				// existing instance of that screen in the task.
				if (extras.notify.equals("0")) {
					Intent intents = new Intent(TabBarActivity.this,
							NotificationActivity.class);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
				} else {
					Intent intents = new Intent(TabBarActivity.this,
							MsgCenterActivity.class);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
				}
			} else if ("com.mineinfo.msgcenter".equals(action)) {
				// No dot while the find tab is showing, because that tab is already in view;
				// otherwise the dot marks unread messages.
				if (showId == 2) {
					iv_dian_find.setVisibility(View.GONE);
				} else {
					iv_dian_find.setVisibility(View.VISIBLE);
				}
			} else if ("com.mineinfo.notification".equals(action)) {
				if (showId == 3) {
					iv_dian_mine.setVisibility(View.GONE);
				} else {
					iv_dian_mine.setVisibility(View.VISIBLE);
				}
			} else if ("com.mineinfo.language".equals(action)) {
				language();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mFragments != null) {
			mFragments = null;
		}
	}

	/**
	 * Hooks for the four popup items, called from onClick before the popup is dismissed.
	 */
	protected abstract void clickData();

	protected abstract void clickDoor();

	protected abstract void clickStore();

	protected abstract void clickCourse();

}
