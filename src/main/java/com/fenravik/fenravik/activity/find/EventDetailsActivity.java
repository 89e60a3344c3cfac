/*
 * Loads one event by the contentId extra and shows its image, fee, name, time, HTML detail and
 * related topics. The apply button sends the loaded EventBean to EventApplyActivity. bean stays
 * null until the detail request returns 0, so a tap before then is ignored. A tap on a topic opens
 * TopicDetailsActivity with that topic's id. An event whose end date is already past gets a
 * disabled, greyed button.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.EventTopicAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.EventBean;
import com.fenravik.fenravik.beans.TopicBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.XGridView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class EventDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private TextView tv_activeFee,tv_time,tv_activeName;
	/**立即报名*/
	private Button bt_apply;
	private EventTopicAdapter adapter;
	private XGridView gv;
	private LinearLayout ll_topic;
	private ArrayList<TopicBean> mList;
	private Intent intent;
	private WebView wv_activeDetail;
	private ImageView iv_img;
	/**
	 * Stays null until the detail request returns 0; onClick checks it before opening the apply
	 * form.
	 */
	private EventBean bean;
	private String contentId;
	@Override
	protected void initialize() {
		contentView(R.layout.ac_event_details);
		setTitleName(getString(R.string.event_details_title));
		
		ll_topic = findLinearLayoutById(R.id.ll_topic);
		bt_apply = findButtonById(R.id.bt_apply);
		iv_img = findImageViewById(R.id.iv_img);
		tv_activeFee = findTextViewById(R.id.tv_activeFee);
		tv_time = findTextViewById(R.id.tv_time);
		tv_activeName = findTextViewById(R.id.tv_activeName);
		wv_activeDetail = (WebView) findViewById(R.id.wv_activeDetail);
		gv = (XGridView) findViewById(R.id.gv);
		
		bt_apply.setOnClickListener(this);
        gv.setOnItemClickListener(this);
        
        // The id is sent as the contentId body parameter of the detail request.
        contentId = getIntent().getStringExtra("contentId");
        
        reqActiveDetails();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		intent = new Intent(this, TopicDetailsActivity.class);
		// This local bean is the tapped topic and hides the EventBean field inside this method.
		TopicBean bean = (TopicBean)parent.getItemAtPosition(position);
		
		// NEW_TASK and CLEAR_TOP are set together on the topic intent before it starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("topicId", bean.topicId);
		AnimationUtil.startActivityAnimation(this, intent);
		
	}
	private void initAdapter(){
		// The adapter is built on the first load and refreshed with the new list on any later
		// call.
		if(adapter==null){
			adapter = new EventTopicAdapter(this, mList,R.layout.item_event_topic);
			gv.setAdapter(adapter);
		}else{
			adapter.refresh(mList);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_apply:
			if(bean!=null){
				intent = new Intent(this, EventApplyActivity.class);
				intent.putExtra("eventBean", bean);
				AnimationUtil.startActivityAnimation(this,intent);
			}
			break;
		default:
			break;
		}
	}
	private void reqActiveDetails(){
		String url = "/api/activecontentapi/detail?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("contentId", contentId);
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int returnCode, String returnMsg,String response) {
				if (returnCode == 0) {
					Gson gson = new Gson();
					bean = gson.fromJson(response,EventBean.class);
					setContent(bean);
				} else if (returnCode == -1) {
					ToastUtil.showShort(EventDetailsActivity.this, returnMsg);
				} else if (returnCode == 2) {
					ToastUtil.showShort(EventDetailsActivity.this, returnMsg);
				} else if (returnCode == 1) {
					ToastUtil.showShort(EventDetailsActivity.this, returnMsg);
				}
			}
			@Override
			public void onFailed() {
			}
		});
	}
	private void setContent(EventBean bean){
		// The image URL is imgServerUrl with the bean's topimg path appended.
		ImageLoader.getInstance().displayImage(
				HttpRequest.imgServerUrl + bean.topimg, iv_img, ImageUtil.getImageOptionsLong());
		tv_activeFee.setText("￥"+bean.activeFee);
		tv_activeName.setText("#"+bean.activeName+"#");
		// ctime is parsed as a long of milliseconds and shown as yyyy-MM-dd HH:mm; text that is
		// not a number makes parseLong throw.
		tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(bean.ctime), "yyyy-MM-dd HH:mm"));
		wv_activeDetail.loadDataWithBaseURL(null, bean.activeDetail, "text/html", "UTF-8", null);
		mList = new ArrayList<TopicBean>();
		// With a null or empty topic array the topic section is hidden and no adapter is created.
		if(bean.listTopic!=null&&bean.listTopic.length>0){
			mList.addAll(Arrays.asList(bean.listTopic));
			initAdapter();
		}else{
			ll_topic.setVisibility(View.GONE);
		}
		//如果过期
		if(Long.parseLong(bean.enddate)<System.currentTimeMillis()){
			bt_apply.setEnabled(false);
			bt_apply.setText(R.string.event_gq);
			bt_apply.setBackgroundResource(R.color.gray_deep);
		}
	}
}
