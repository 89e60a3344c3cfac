/*
 * Builds the profile tab. onCreateView finds the header views, labels and wires every settings row
 * from the ROWS table, registers a broadcast receiver, fills the name and avatar from the global
 * user info, and requests the dynamic, follow and fan counts from the server. One switch in
 * onClick routes every click to its target activity, and the wristband row goes to device info or
 * to pairing depending on ClingUtils' bond flag. The receiver refreshes the header or the counts
 * when other screens broadcast changes, and onDestroy unregisters it.
 */
package com.fenravik.fenravik.fragment.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.ChangePasswordActivity;
import com.fenravik.fenravik.activity.mine.ChangePhoneActivity;
import com.fenravik.fenravik.activity.mine.ClockRemindActivity;
import com.fenravik.fenravik.activity.mine.FeedBackActivity;
import com.fenravik.fenravik.activity.mine.GoalSetActivity;
import com.fenravik.fenravik.activity.mine.GuardianListActivity;
import com.fenravik.fenravik.activity.mine.MineDynamicActivity;
import com.fenravik.fenravik.activity.mine.MineFansActivity;
import com.fenravik.fenravik.activity.mine.MineInfoActivity;
import com.fenravik.fenravik.activity.mine.NotificationActivity;
import com.fenravik.fenravik.activity.mine.SmartRemindActivity;
import com.fenravik.fenravik.activity.mine.WristbandInfoActivity;
import com.fenravik.fenravik.activity.mine.WristbandSetActivity;
import com.fenravik.fenravik.activity.wristband.WristbandDevicesActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.beans.FriendInfoBean;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的（第四个 tab）：头像、昵称，动态/关注/粉丝数，以及个人和手环的各个设置入口。
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ImageView iv_head;
	private TextView tv_name, tv_dynamic_num, tv_attention_num, tv_fans_num, tv_wristband;
	/**
	 * Kept so onDestroy can unregister the same instance that regBroad registered on the host
	 * activity.
	 */
	private Receiver receiver;

	/** 各行的 id 和文字 */
	private static final int[][] ROWS = {
			{ R.id.tv_notification, R.string.notification },
			{ R.id.tv_goal_set, R.string.goal_set },
			{ R.id.tv_wristband, R.string.wristband_info_title },
			{ R.id.tv_wristband_set, R.string.wristband_set_title },
			{ R.id.tv_smart_remind, R.string.smart_remind_title },
			{ R.id.tv_clock_remind, R.string.clock_remind_title },
			{ R.id.tv_guardian, R.string.guardian_title },
			{ R.id.tv_change_password, R.string.mine_change_password },
			{ R.id.tv_change_phone, R.string.change_phone_title1 },
			{ R.id.tv_feedback, R.string.mine_feedback } };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_mine, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.mine);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_dynamic_num = (TextView) view.findViewById(R.id.tv_dynamic_num);
		tv_attention_num = (TextView) view.findViewById(R.id.tv_attention_num);
		tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num);
		tv_wristband = (TextView) view.findViewById(R.id.tv_wristband);
		view.findViewById(R.id.ll_info).setOnClickListener(this);
		view.findViewById(R.id.ll_dynamic).setOnClickListener(this);
		view.findViewById(R.id.ll_attention).setOnClickListener(this);
		view.findViewById(R.id.ll_fans).setOnClickListener(this);
		// Each ROWS entry pairs a view id with its label string, and all rows share this click
		// listener. Adding a row therefore needs both a ROWS entry and a matching case in onClick.
		for (int[] row : ROWS) {
			TextView tv = (TextView) view.findViewById(row[0]);
			tv.setText(row[1]);
			tv.setOnClickListener(this);
		}
		// Registered before the first counts request, so a broadcast sent while that request is in
		// flight still triggers a refresh.
		regBroad();

		// null means the avatar stored in the user info is used.
		setUserInfo(null);
		reqCounts();
		return view;
	}

	/**
	 * 头像和昵称（没有昵称显示用户名）；avatarFile 是刚保存的本地头像
	 */
	private void setUserInfo(String avatarFile) {
		// Before login the user info is null, and both this method and reqCounts return without
		// touching the views.
		UserInfo userInfo = BMApplication.getUserData().mUserInfo;
		if (userInfo == null) {
			return;
		}
		// TextUtils.isEmpty treats null and "" alike, so a user without a nickname is shown by
		// username.
		tv_name.setText(TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getUsername() : userInfo.getNickname());
		String headimg = userInfo.getAvatar();
		if (avatarFile != null) {
			headimg = "file://" + avatarFile;
		} else if (headimg != null && !headimg.startsWith("http")) {
			// A relative path such as "avatar/1.jpg" gets the imgServerUrl prefix. Anything
			// starting with "http", including https, is used as it is, and a null avatar stays
			// null.
			headimg = HttpRequest.imgServerUrl + headimg;
		}
		ImageLoader.getInstance().displayImage(headimg, iv_head, ImageUtil.getCircleImageOptions());
	}

	/**
	 * 动态、关注、粉丝数
	 */
	private void reqCounts() {
		UserInfo userInfo = BMApplication.getUserData().mUserInfo;
		if (userInfo == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userInfo.getUserid());
		// userid is sent as a body parameter. The callback updates the three counters only for
		// status 0 with a parsed bean; on failure it does nothing, so the previous numbers remain.
		new HttpRequest("/api/casrelationship/userSocialData?", params, mContext, false, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if (status == 0) {
					FriendInfoBean bean = new Gson().fromJson(jsonString, FriendInfoBean.class);
					if (bean != null) {
						tv_dynamic_num.setText(bean.dynamics);
						tv_attention_num.setText(bean.follows);
						tv_fans_num.setText(bean.fans);
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * 手环一行：已绑定看手环信息，未绑定去配对
	 */
	private void setWristbandRow() {
		// Sets the label only. onClick reads the same flag again at click time, so the target
		// stays correct even if the bond changes in between.
		tv_wristband.setText(ClingUtils.getInstance().isBondWithCling ? R.string.wristband_info_title : R.string.wr_choose);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume because pairing happens in another activity, and the bond flag
		// may have changed on return.
		setWristbandRow();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// When tabs are switched by show and hide, onResume is not called again, so the row is
			// also refreshed whenever the tab becomes visible.
			setWristbandRow();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for an id no case matches, so such clicks do nothing.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_info:// 个人资料
			intent = new Intent(mContext, MineInfoActivity.class);
			break;
		case R.id.ll_dynamic:// 我的动态
			intent = new Intent(mContext, MineDynamicActivity.class);
			break;
		case R.id.ll_attention:// 我的关注
			intent = new Intent(mContext, MineFansActivity.class);
			// Follows and fans open the same screen and are told apart by TYPE: 2 for follows and
			// 1 for fans.
			intent.putExtra("TYPE", 2);
			break;
		case R.id.ll_fans:// 我的粉丝
			intent = new Intent(mContext, MineFansActivity.class);
			intent.putExtra("TYPE", 1);
			break;
		case R.id.tv_notification:
			intent = new Intent(mContext, NotificationActivity.class);
			break;
		case R.id.tv_goal_set:
			intent = new Intent(mContext, GoalSetActivity.class);
			break;
		case R.id.tv_wristband:
			if (ClingUtils.getInstance().isBondWithCling) {
				intent = new Intent(mContext, WristbandInfoActivity.class);
			} else {
				intent = new Intent(mContext, WristbandDevicesActivity.class);
			}
			break;
		case R.id.tv_wristband_set:
			intent = new Intent(mContext, WristbandSetActivity.class);
			break;
		case R.id.tv_smart_remind:
			intent = new Intent(mContext, SmartRemindActivity.class);
			break;
		case R.id.tv_clock_remind:
			intent = new Intent(mContext, ClockRemindActivity.class);
			break;
		case R.id.tv_guardian:
			intent = new Intent(mContext, GuardianListActivity.class);
			break;
		case R.id.tv_change_password:
			intent = new Intent(mContext, ChangePasswordActivity.class);
			break;
		case R.id.tv_change_phone:
			intent = new Intent(mContext, ChangePhoneActivity.class);
			break;
		case R.id.tv_feedback:
			intent = new Intent(mContext, FeedBackActivity.class);
			break;
		}
		if (intent != null) {
			AnimationUtil.startActivityAnimation(mContext, intent);
		}
	}

	// 注册广播：资料保存后刷新头像昵称，发动态/关注后刷新数目
	private void regBroad() {
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		// These action strings must exactly match what the sending screens broadcast. The refresh
		// action may carry an avatarFile extra.
		filter.addAction("com.mineinfo.refresh");
		filter.addAction("com.mineinfo.msg");
		// Registered on the host activity rather than on the fragment, and unregistered from that
		// same activity in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.mineinfo.refresh".equals(intent.getAction())) {
				// A missing avatarFile extra gives null, which reloads the stored avatar.
				setUserInfo(intent.getStringExtra("avatarFile"));
			} else if ("com.mineinfo.msg".equals(intent.getAction())) {
				reqCounts();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check covers onDestroy running when onCreateView never registered the receiver.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
}
