/*
 * Shows one post with its author, avatar, time, text and image grid, plus a paged list under it
 * that switches between the post's comments and its likes. initialize wires the views, reads the
 * post bean from the intent, asks the server for the full post, then simulates a tap on the
 * comment tab, which starts the first page request. Paging state (p, isLoad, isRefresh) is shared
 * by both tabs and is read according to type_tag, so switching tabs always restarts from page 1.
 * Comments are sent with the reply target that a tap on a comment row set, and on destroy a
 * refresh broadcast is sent.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.SeePhotoActivity;
import com.fenravik.fenravik.adapter.DynamicDetailsReviewAdapter;
import com.fenravik.fenravik.adapter.DynamicDetailsZanAdapter;
import com.fenravik.fenravik.adapter.MineDynamicImgAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.beans.LikeBean;
import com.fenravik.fenravik.beans.ReviewBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.listeners.ReivewUserListeners;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.EmojiEditText;
import com.fenravik.fenravik.widget.XGridView;
import com.fenravik.fenravik.widget.XListView;
import com.fenravik.fenravik.widget.textdiversity.ClickListener;
import com.fenravik.fenravik.widget.textdiversity.TextUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class DynamicDetailsActivity extends BaseActivity implements 
ReivewUserListeners,PullToRefreshView.OnFooterLoadListener,PullToRefreshView.OnHeaderRefreshListener,
View.OnClickListener{
	private EmojiEditText et_review;
	private ImageView iv_add_review,iv_head;
	private PullToRefreshView mPullToRefreshView;
	private XListView lv;
	private XGridView gv;
	private TextView tv_nicename,tv_context,tv_time,tv_review,
	tv_like,tv_add_attention;
	private ImageView iv_line,iv_sanjiao;
	//评论
	private DynamicDetailsReviewAdapter adapterReview;	
	private ArrayList<ReviewBean> reviewList;
	//赞
	private DynamicDetailsZanAdapter adapterZan;	
	private ArrayList<LikeBean> likeList;
	/**
	 * Page index of the last page requested for the active tab; it starts at 1 and is stepped back
	 * when a later page fails or comes back empty.
	 */
	private int p = 1;
	/**
	 * Whether another footer load may request a new page; cleared once a page returns fewer than
	 * 10 rows or none.
	 */
	private boolean isLoad = true;
	/**
	 * True when the next response replaces the list and false when it appends; onHeaderRefresh
	 * sets it and onFooterLoad clears it.
	 */
	private boolean isRefresh = true;
	private String commentContent;
	/**
	 * Starts as the bean passed in the intent and is replaced by the server copy once the details
	 * request succeeds, so requests sent before that use the intent's values.
	 */
	private DynamicBean dynamic;
	private int type_tag = 0;//0是未点击,1是评论,2是赞
	/**
	 * Both reply fields stay "0" while the comment targets the post itself; getUser sets them and
	 * a successful send resets them.
	 */
	private String replyId = "0";//被回复评论的id，默认为0
	private String replyUserId = "0";//被回复评论的用户id，默认为0
	@Override
	protected void initialize() {
		
		contentView(R.layout.ac_dynamic_details);
		setTitleName(getString(R.string.dynamic_details_title));
		// Moves initial focus onto the title view, so the comment input is not the focused view
		// when the screen opens.
		tv_center.setFocusable(true);
		tv_center.setFocusableInTouchMode(true);
		tv_center.requestFocus();
		iv_head = (ImageView) findImageViewById(R.id.iv_head);
		tv_add_attention = (TextView) findTextViewById(R.id.tv_add_attention);
		iv_line = (ImageView) findImageViewById(R.id.iv_line);
		tv_add_attention.setVisibility(View.GONE);
		iv_line.setVisibility(View.GONE);
		tv_nicename = (TextView) findTextViewById(R.id.tv_nicename);
		tv_context = (TextView) findTextViewById(R.id.tv_context);
		tv_time = (TextView) findTextViewById(R.id.tv_time);
		tv_review = (TextView) findTextViewById(R.id.tv_review);
		tv_like = (TextView) findTextViewById(R.id.tv_like);
		gv = (XGridView) findViewById(R.id.gv);
		et_review = (EmojiEditText) findViewById(R.id.et_review);
		iv_add_review = (ImageView) findImageViewById(R.id.iv_add_review);
		iv_sanjiao = (ImageView) findImageViewById(R.id.iv_sanjiao);
		//下拉刷新上拉加载控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		// Pulling down is turned off; the list is reloaded only by code calling onHeaderRefresh,
		// from tab taps and after a comment is sent.
		mPullToRefreshView.setPullRefreshEnable(false);
		//listview
		lv = (XListView) findViewById(R.id.lv_x);
		//add button
		iv_add_review.setOnClickListener(this);
		tv_review.setOnClickListener(this);
		tv_like.setOnClickListener(this);
		//整理数据
		reviewList = new ArrayList<ReviewBean>();
		likeList = new ArrayList<LikeBean>();
		// The "dynamicId" extra holds a whole serialized DynamicBean, not just an id.
		dynamic = (DynamicBean) getIntent().getSerializableExtra("dynamicId");
		//请求动态详情数据
		reqDynamicDetails();
		//默认点击评论
		tv_review.performClick();
	}
	@Override
	public void onClick(View v) {
		// Both tab cases set the selected state and reset paging through onHeaderRefresh; the old
		// rows stay on screen until the new response clears them.
		int id = v.getId();
		switch (id) {
		case R.id.tv_review:
			type_tag = 1;
			tv_review.setSelected(true);
			tv_like.setSelected(false);
			onHeaderRefresh(null);
			break;
		case R.id.tv_like:
			type_tag = 2;
			tv_like.setSelected(true);
			tv_review.setSelected(false);
			onHeaderRefresh(null);
			break;
		case R.id.iv_add_review:
			commentContent = et_review.getText().toString().trim();
			// A blank or whitespace-only input only shows a toast and sends nothing.
			if(TextUtils.isEmpty(commentContent)){
				ToastUtil.showShort(DynamicDetailsActivity.this, getString(R.string.input_review));
				break;
			}
			reqAddReview();
			break;
		}
	}
	private void initAdapterReview(){
		// A new adapter is built and set after every response, which is also how the shared list
		// view swaps from likes to comments.
		adapterReview = new DynamicDetailsReviewAdapter(DynamicDetailsActivity.this,reviewList,R.layout.item_dynamic_details_review);
		lv.setAdapter(adapterReview);
		// Lets a tap on a comment row call back into getUser to choose the reply target.
		adapterReview.setListeners(this);
	}
	private void initAdapterZan(){
		adapterZan = new DynamicDetailsZanAdapter(DynamicDetailsActivity.this,likeList,R.layout.item_dynamic_details_zan);
		// The likes adapter gets no row listener, so tapping a like row sets no reply target.
		lv.setAdapter(adapterZan);
	}
	
	// 获取动态详情
		private void reqDynamicDetails() {
			String url = "/api/dynamicContentapi/detail?";
			RequestParams params = new RequestParams();
			params.addBodyParameter("dynamicId", dynamic.dynamicId);
			new HttpRequest(url, params, DynamicDetailsActivity.this, false,
					new HttpResultCallBack() {
						@Override
						public void onSuccessful(int status, String msg,
								String jsonString) {
							// Status 0 fills the header; -1 closes the screen with the server
							// message; 1 and 2 only show the message.
							if (status == 0) {
								Gson gson = new Gson();
								DynamicBean bean = gson.fromJson(jsonString, DynamicBean.class);
								// Kept: the comment path reads the owner and count from it.
								dynamic = bean;
								setContent(bean);
							} else if (status == -1) {
								DynamicDetailsActivity.this.finish();
								ToastUtil.showShort(DynamicDetailsActivity.this,
										msg);
							} else if (status == 2) {
								ToastUtil.showShort(DynamicDetailsActivity.this,
										msg);
							} else if (status == 1) {
								ToastUtil.showShort(DynamicDetailsActivity.this,
										msg);
							}
						}

						@Override
						public void onFailed() {

						}
					});
		}
		//动态删除
			private void reqDynamicDetele() {
				String url = "/api/dynamicContentapi/del?";
				RequestParams params = new RequestParams();
				params.addBodyParameter("dynamicId", dynamic.dynamicId);
				new HttpRequest(url, params, DynamicDetailsActivity.this, false,
						new HttpResultCallBack() {
							@Override
							public void onSuccessful(int status, String msg,
									String jsonString) {
								if (status == 0) {
									ToastUtil.showShort(DynamicDetailsActivity.this,
											msg);
									DynamicDetailsActivity.this.finish();
								} else if (status == -1) {
									ToastUtil.showShort(DynamicDetailsActivity.this,
											msg);
								} else if (status == 2) {
									ToastUtil.showShort(DynamicDetailsActivity.this,
											msg);
								} else if (status == 1) {
									ToastUtil.showShort(DynamicDetailsActivity.this,
											msg);
								}
							}

							@Override
							public void onFailed() {

							}
						});
			}
	
	@Override
	public void clickRight() {//动态删除
		reqDynamicDetele();
	}
	//设置内容
	private void setContent(final DynamicBean item){
			// The delete action appears on the title bar only when the post's owner id matches the
			// signed-in user; clickRight then sends the delete request.
			if(item.userId.equals(BMApplication.getUserData().mUserInfo.getUserid())){
				//显示删除
				setRightName(getString(R.string.detele));
			}
		// An avatar value containing "http" is used as a full URL; any other value, null included,
		// is appended to the image server base URL.
		if(item.avatar!=null&&(item.avatar).contains("http")){
		ImageLoader.getInstance().displayImage(item.avatar, iv_head,
		ImageUtil.getCircleImageOptions());
		}else{
			ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl+item.avatar, iv_head,
			ImageUtil.getCircleImageOptions());
		}
		// The literal string "null" counts as no nickname too, so the username is shown instead.
		if(item.nickname==null||item.nickname.equals("null")){
			tv_nicename.setText(item.username);
		}else{
			tv_nicename.setText(item.nickname);
		}
		//回复，点赞
		tv_review.setText(item.commentNum);
		tv_like.setText(item.likeNum);
		//时间赋值
		if(item.ctime!=null){
			tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime),"MM-dd HH:mm"));
		}else{
			tv_time.setText("");
		}
		//内容赋值
		if(item.isTopic.equals("1")){
			ArrayList<String> str_list = new ArrayList<String>();
			ArrayList<Integer> color_list = new ArrayList<Integer>();
			str_list.add(item.topicName);
			str_list.add(item.dynamicContent);
			color_list.add(getResources().getColor(R.color.blue));
			color_list.add(getResources().getColor(R.color.gray_deep));
			TextUtil.setText(DynamicDetailsActivity.this, tv_context, str_list, color_list, null,new ClickListener() {
				
				@Override
				public void click(int position) {
					if(position == 0){
				Intent intent = new Intent(DynamicDetailsActivity.this,
				TopicDetailsActivity.class);
				// CLEAR_TOP makes an existing topic screen in the task come to the front instead
				// of a new one being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("topicId", item.topicId);
				AnimationUtil.startActivityAnimation(DynamicDetailsActivity.this, intent);
					}
				}
			});
		}else{
			tv_context.setText(item.dynamicContent);
		}
		//照片
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DynamicDetailsActivity.this,SeePhotoActivity.class);
				intent.putExtra("position", position);
				// Every image URL of the post is copied into the list and the tapped index is
				// passed as "position", so the viewer opens on the tapped image.
				ArrayList<String> list = new ArrayList<String>();
				list.clear();
				for(int i=0;i<item.imgs.length;i++){
					list.add(item.imgs[i]);
				}
				intent.putStringArrayListExtra("URL", list);
				AnimationUtil.startActivityAnimation(DynamicDetailsActivity.this, intent);
			}
		});
		MineDynamicImgAdapter adapter=new MineDynamicImgAdapter(DynamicDetailsActivity.this, 
				Arrays.asList(item.imgs),R.layout.item_dynamic_img);
		gv.setAdapter(adapter);
	}
	//评论
	private void reqReview() {
		String url = "/api/dynamicComment/page?";
		RequestParams params = new RequestParams();
		// Pages hold 10 rows, and that same 10 is the threshold checked below to decide whether
		// more pages remain.
		params.addBodyParameter("pageSize", String.valueOf(10));
		params.addBodyParameter("pageIndex", String.valueOf(p));
		params.addBodyParameter("dynamicId", dynamic.dynamicId);
		new HttpRequest(url, params, DynamicDetailsActivity.this, true,
				new HttpResultCallBack() {
					@Override
					public void onSuccessful(int status, String msg,
							String jsonString) {
						// Status -1 is parsed like 0, as a list response; 1 and 2 only roll back
						// the page and show the message.
						if (status == 0 || status == -1) {
							Gson gson = new Gson();
							ReviewBean[] list = gson.fromJson(jsonString,
									ReviewBean[].class);
							if (isRefresh) {
								reviewList.clear();
							}
							if (list != null && list.length > 0) {
								reviewList.addAll(Arrays.asList(list));
								// A short page ends paging: with 10 per page, 23 comments give
								// pages of 10, 10 and 3, and the 3-row page clears isLoad.
								if (list.length != 10) {
									isLoad = false;
								}
								iv_sanjiao.setVisibility(View.VISIBLE);
							} else {
								isLoad = false;
								// An empty later page steps p back, e.g. p 3 returns nothing so p
								// goes back to 2, and the last page is not counted as loaded.
								if (p > 1)
									p = p - 1;
								// The triangle marker stays visible while the list still holds
								// rows and is hidden only when it is empty.
								if(reviewList.size() > 0)
									iv_sanjiao.setVisibility(View.VISIBLE);
								else
									iv_sanjiao.setVisibility(View.GONE);
							}
							initAdapterReview();
						} else if (status == 2) {
							if (p > 1)
								p = p - 1;
							ToastUtil.showShort(DynamicDetailsActivity.this,
									msg);
						} else if (status == 1) {
							if (p > 1)
								p = p - 1;
							ToastUtil.showShort(DynamicDetailsActivity.this,
									msg);
						}
						// Called for every status so the pull indicators are never left running.
						closeRefreshOrLoad();
					}

					@Override
					public void onFailed() {
						// On failure p is stepped back, so the next footer load asks for the same
						// page again.
						if (p > 1)
							p = p - 1;
						closeRefreshOrLoad();
					}
				});
	}
	//赞列表
		private void reqLike() {
			String url = "/api/dynamicLike/page?";
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(p));
			params.addBodyParameter("dynamicId", dynamic.dynamicId);
			new HttpRequest(url, params, DynamicDetailsActivity.this, true,
					new HttpResultCallBack() {
						@Override
						public void onSuccessful(int status, String msg,
								String jsonString) {
							// Same paging rules as the comment list, applied to likeList.
							if (status == 0 || status == -1) {
								Gson gson = new Gson();
								LikeBean[] list = gson.fromJson(jsonString,
										LikeBean[].class);
								if (isRefresh) {
									likeList.clear();
								}
								if (list != null && list.length > 0) {
									likeList.addAll(Arrays.asList(list));
									if (list.length != 10) {
										isLoad = false;
									}
								iv_sanjiao.setVisibility(View.VISIBLE);
								} else {
									isLoad = false;
									if (p > 1)
										p = p - 1;
									if(likeList.size() > 0)
										iv_sanjiao.setVisibility(View.VISIBLE);
									else
										iv_sanjiao.setVisibility(View.GONE);
								}
								initAdapterZan();
							} else if (status == 2) {
								if (p > 1)
									p = p - 1;
								ToastUtil.showShort(DynamicDetailsActivity.this,
										msg);
							} else if (status == 1) {
								if (p > 1)
									p = p - 1;
								ToastUtil.showShort(DynamicDetailsActivity.this,
										msg);
							}
							closeRefreshOrLoad();
						}

						@Override
						public void onFailed() {
							if (p > 1)
								p = p - 1;
							closeRefreshOrLoad();
						}
					});
		}
	
	/**
	 * Both indicators are ended because the caller does not track whether a header refresh or a
	 * footer load started the request.
	 */
	private void closeRefreshOrLoad() {
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}
	
	// 上拉加载更多
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Marks the response as an append before any request is sent.
		isRefresh = false;
		if (isLoad) {
			// p is raised before the request and rolled back by the callbacks if the page fails or
			// is empty.
			p++;
			if(type_tag == 1)
				reqReview();
			else if(type_tag == 2)
				reqLike();
		} else {
			// With no more pages, the "load finished" toast appears only when the active tab's
			// list has rows; either way the footer is closed.
			if(type_tag == 1){
				if (reviewList.size() > 0) {
					ToastUtil.showShort(DynamicDetailsActivity.this,
							getString(R.string.str_load_finish));
					closeRefreshOrLoad();
				} else {
					closeRefreshOrLoad();
				}
			}else if(type_tag == 2){
				if (likeList.size() > 0) {
					ToastUtil.showShort(DynamicDetailsActivity.this,
							getString(R.string.str_load_finish));
					closeRefreshOrLoad();
				} else {
					closeRefreshOrLoad();
				}
			}
		}

	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging for whichever tab is active; with type_tag 0 nothing is requested.
		p = 1;
		isLoad = true;
		isRefresh = true;
		if(type_tag == 1)
			reqReview();
		else if(type_tag == 2)
			reqLike();
	}
	private void reqAddReview(){
		String url = "/api/dynamicComment/add?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("commentContent", commentContent);
		params.addBodyParameter("dynamicId", dynamic.dynamicId);
		//添加评论时，被评论的评论的id和用户id
		params.addBodyParameter("replyId", replyId);
		params.addBodyParameter("replyUserId", replyUserId);
		// socialUserId names whoever receives the comment: the post owner when replying to the
		// post, otherwise the author of the comment being answered.
		if(replyUserId.equals("0")){
			//在评论动态
			params.addBodyParameter("socialUserId", dynamic.userId);//此id为动态用户id
		}else{
			//在评论评论
			params.addBodyParameter("socialUserId", replyUserId);//此id为评论用户id
		}
		new HttpRequest(url, params, DynamicDetailsActivity.this, true,
				new HttpResultCallBack() {
					@Override
					public void onSuccessful(int status, String msg,
							String jsonString) {
						if(status == 0){
							// The count is raised locally instead of being reloaded, e.g. "5"
							// becomes "6", and the header shows the new value.
							dynamic.commentNum = (Long.parseLong(dynamic.commentNum)+1)+"";
							tv_review.setText(dynamic.commentNum);
							// Clearing the reply target makes the next comment go to the post
							// unless another comment row is tapped.
							replyId = "0";
							replyUserId = "0";
							et_review.setText("");
							et_review.setHint(getString(R.string.say_something_anyway));
							//刷新
							onHeaderRefresh(null);
							ToastUtil.showShort(DynamicDetailsActivity.this,
									msg);
						}else if(status == -1){
							ToastUtil.showShort(DynamicDetailsActivity.this,
									msg);
						}else if(status == 2){
							ToastUtil.showShort(DynamicDetailsActivity.this,
									msg);
						}else if(status == 1){
							ToastUtil.showShort(DynamicDetailsActivity.this,
									msg);
						}
					}

					@Override
					public void onFailed() {

					}
				});
	}

	//点击评论
	@Override
	public void getUser(ReviewBean item) {
		// Replying to one's own comment is refused with a toast and the current reply target is
		// left unchanged.
		if(item.userid.equals(BMApplication.getUserData().mUserInfo.getUserid())){
			showToast(getString(R.string.no_review_me));
		}else{
			replyId = item.id;
			replyUserId = item.userid;
			if(item.nickname!=null&&!(item.nickname).equals("null")){
				// The hint names the nickname, or the username when the nickname is null or the
				// string "null".
				et_review.setHint(getString(R.string.review_reply)+" "+item.nickname);
			}else{
				et_review.setHint(getString(R.string.review_reply)+" "+item.username);
			}
		}
	}
	//发送动态改变广播
	private void sendRro(){
		Intent intent=new Intent();
		// Sent on every destroy, whether or not anything was changed on this screen.
		intent.setAction("com.dynamic.refresh");
		sendBroadcast(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendRro();
	}

}
