/*
 * Shows a message centre with three rows (comments, likes, fans) and a count badge on each,
 * refreshed from the server every time the screen starts. initialize builds the views and wires
 * the rows to onClick; onStart calls reqMsgNum, whose callback parses the counts and shows or
 * hides each badge. Tapping a row opens a list screen: MsgReviewActivity with TYPE 1 or 2, or
 * MineFansActivity with TYPE 5.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.MineFansActivity;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.MsgCenterBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * 消息中心
 *
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_pl,rl_zan,rl_fs;
	private TextView tv_review_num,tv_like_num,tv_fans_num;
	/**
	 * Shared by all three click branches and replaced on every click, so it only ever holds the
	 * last launched intent.
	 */
	private Intent intent;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_find_msg_center);
		setTitleName(getString(R.string.find_msg_title));
		
		rl_pl=findRelativeLayoutById(R.id.rl_pl);
		rl_zan=findRelativeLayoutById(R.id.rl_zan);
		rl_fs=findRelativeLayoutById(R.id.rl_fs);
		tv_review_num=findTextViewById(R.id.tv_review_num);
		tv_like_num=findTextViewById(R.id.tv_like_num);
		tv_fans_num=findTextViewById(R.id.tv_fans_num);
		// All three rows share this activity as listener; onClick tells them apart by view id.
		rl_pl.setOnClickListener(this);
		rl_zan.setOnClickListener(this);
		rl_fs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pl://评论
			intent=new Intent(this,MsgReviewActivity.class);
			// The comment and like rows open the same activity, so the TYPE extra (1 here, 2
			// below) is the only thing that tells it which list to show.
			intent.putExtra("TYPE", 1);
			AnimationUtil.startActivityAnimation(this, intent);
			break;
		case R.id.rl_zan://赞
			intent=new Intent(this,MsgReviewActivity.class);
			intent.putExtra("TYPE", 2);
			AnimationUtil.startActivityAnimation(this, intent);
			break;
		case R.id.rl_fs://粉丝
			intent=new Intent(this,MineFansActivity.class);
			intent.putExtra("TYPE", 5);
			AnimationUtil.startActivityAnimation(this, intent);
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Requesting here rather than in initialize refreshes the badges whenever the screen
		// becomes visible again, for example after returning from one of the list screens.
		reqMsgNum();
	}
	
	private void reqMsgNum() {
		String url="/api/socialMessage/selectSocialMessage?";
		RequestParams params=new RequestParams();
		new HttpRequest(url, params,this, true, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if(status==0){
					Gson gson=new Gson();
					MsgCenterBean bean= gson.fromJson(jsonString, MsgCenterBean.class);
					
					// A count of zero or less hides the badge with INVISIBLE, which keeps its
					// layout space so the row does not shift; a count of 3 shows "3".
					if (bean.commentnum > 0) {
						// Appending "" turns the int into a String; passing the bare int to
						// setText would be read as a string resource id.
						tv_review_num.setText(bean.commentnum+"");
						tv_review_num.setVisibility(View.VISIBLE);
					} else {
						tv_review_num.setVisibility(View.INVISIBLE);
					}
					
					if (bean.likenum > 0) {
						tv_like_num.setText(bean.likenum+"");
						tv_like_num.setVisibility(View.VISIBLE);
					} else {
						tv_like_num.setVisibility(View.INVISIBLE);
					}
					
					if (bean.fansnum > 0) {
						tv_fans_num.setText(bean.fansnum+"");
						tv_fans_num.setVisibility(View.VISIBLE);
					} else {
						tv_fans_num.setVisibility(View.INVISIBLE);
					}
				}else if(status==-1){
					ToastUtil.showShort(MsgCenterActivity.this, msg);
				}else if(status==2){
					ToastUtil.showShort(MsgCenterActivity.this, msg);
				}else if(status==1){
					ToastUtil.showShort(MsgCenterActivity.this, msg);
				}
				
			}
			
			@Override
			public void onFailed() {
				
			}
		});
		
	}

}
