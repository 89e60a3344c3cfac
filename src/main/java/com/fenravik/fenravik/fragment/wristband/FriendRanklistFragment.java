/*
 * Shows a friend ranking for the type set through setType, with a header row holding the user's
 * own rank, name, avatar and heat, loaded in pages of 10 with pull-to-refresh and load-more.
 * initialise starts the first refresh. req posts the page, and its response fills the header from
 * page 1 only, then uses p, isRefresh and isLoad to replace or append ranking rows before
 * refreshing the adapter. Tapping a row or the user's own row opens FriendHomeActivity for that
 * user. onDestroy nulls the list, so late responses return early.
 */
package com.fenravik.fenravik.fragment.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.FriendHomeActivity;
import com.fenravik.fenravik.adapter.HeatRanklistAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.beans.FriendRankBean;
import com.fenravik.fenravik.beans.FriendRankData;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 好友排行榜
 *
 */
public class FriendRanklistFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener ,PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener{

	private LinearLayout ll;
	private ImageView iv_img;
	private TextView tv_name,tv_ranking_num,tv_heat_num;
	private HeatRanklistAdapter adapter;
	private ListView lv;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * This is the 1-based page sent as pageIndex. A refresh resets it, a load-more raises it, and
	 * an empty page, error code or failure steps it back, never below 1.
	 */
	private int p = 1;
	private ArrayList<FriendRankBean> mList; 
	private boolean isLoad = true;//是否加载
	private boolean isRefresh = true;//是否刷新
	/**
	 * It is sent as the type parameter of every request, so setType must be called before the view
	 * is created, because initialise sends the first request right away.
	 */
	private String type;

	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fg_friend_rankling, null);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		lv = (ListView) view.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);//点击事件
		ll.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);//加载，刷新
		mPullToRefreshView.setOnFooterLoadListener(this);//加载，刷新
		initialise(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 初始化控件
	 */
	private void initialise(View v) {

		iv_img = (ImageView) v.findViewById(R.id.iv_img);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_ranking_num = (TextView) v.findViewById(R.id.tv_ranking_num);
		tv_heat_num = (TextView) v.findViewById(R.id.tv_heat_num);
		mPullToRefreshView = (PullToRefreshView)v.findViewById(R.id.pull_refresh_view);
		lv = (ListView) v.findViewById(R.id.lv);
		if(adapter != null) {
			lv.setAdapter(adapter);
		}
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// The list is created before the first request, because the response returns early while
		// mList is null and onFooterLoad reads its size.
		mList = new ArrayList<FriendRankBean>();

		setOnClick();
		// Starts the first page as soon as the view is built; onHeaderRefresh does not use its
		// argument.
		onHeaderRefresh(mPullToRefreshView);
	}

	private void initAdapter() {
		if(adapter == null) {
			adapter = new HeatRanklistAdapter(getActivity(), mList, R.layout.item_heat_ranking);
			lv.setAdapter(adapter);
		}else {
			adapter.refresh(mList);
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FriendRankBean bean = (FriendRankBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(mContext,FriendHomeActivity.class);
		intent.putExtra("userId", bean.userid);
		AnimationUtil.startActivityAnimation(mContext, intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll:
			intent = new Intent(mContext,FriendHomeActivity.class);
			// The user's own row opens the home page of the logged-in user taken from
			// BMApplication.
			intent.putExtra("userId", BMApplication.getUserData().mUserInfo.getUserid());
			AnimationUtil.startActivityAnimation(mContext, intent);
			break;

		default:
			break;
		}

	}
	/**
	 * 添加监听事件
	 */
	private void setOnClick() {

	}
	private void req() {
		String url = "/api/daytotaldata/rank?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", String.valueOf(10));
		params.addBodyParameter("pageIndex",String.valueOf(p));
		params.addBodyParameter("type",type);

		new HttpRequest(url, params,getActivity(),true, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int result, String msg, String jsonString) {
				if(mList == null) {
					return;
				}
				// Code -1 is parsed like success, so the header can still be filled while an empty
				// rankList stops loading.
				if(result == 0||result==-1) {
					Gson gson = new Gson();
					FriendRankData list = gson.fromJson(jsonString, FriendRankData.class);
					// The header is filled from page 1 only, so load-more pages leave it
					// unchanged.
					if(p==1){
						// A rank of 0 or below hides the rank badge.
						if(Integer.valueOf(list.rank)>0){
							tv_ranking_num.setVisibility(View.VISIBLE);
						}else{
							tv_ranking_num.setVisibility(View.GONE);
						}
						
						// When the nickname is null or the literal text "null", the username is
						// shown instead.
						if(BMApplication.getUserData().mUserInfo.getNickname()!=null&&
								!BMApplication.getUserData().mUserInfo.getNickname().equals("null")){
							tv_name.setText(BMApplication.getUserData().mUserInfo.getNickname());
						}else{
							tv_name.setText(BMApplication.getUserData().mUserInfo.getUsername());
						}
						
						ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl+BMApplication.getUserData().mUserInfo.getAvatar(), iv_img, ImageUtil.getCircleImageOptions());
						tv_ranking_num.setText(list.rank+"");
						// Ranks 1, 2 and 3 each get their own badge background, and any other rank
						// keeps the default; rank 5 uses heat_rank_other_bg.
						int drawable_id = R.drawable.heat_rank_other_bg;
						switch (Integer.valueOf(list.rank)) {
						case 1:
							drawable_id = R.drawable.heat_rank_one_bg;
							break;
						case 2:
							drawable_id = R.drawable.heat_rank_two_bg;
							break;
						case 3:
							drawable_id = R.drawable.heat_rank_three_bg;
							break;

						default:
							break;
						}
						tv_ranking_num.setBackgroundResource(drawable_id);
						tv_heat_num.setText(list.mcaloriestotal);
					}
					
					
					// A refresh clears old rows before new ones are added, while a load-more
					// appends.
					if(isRefresh) {

						mList.clear();
					}
					if(list.rankList!=null&&list.rankList.length>0){
						mList.addAll(Arrays.asList(list.rankList));
						// Example: 10 rows keep isLoad true, so the next footer pull asks for p +
						// 1, while 6 rows end loading.
						if(list.rankList.length != 10) {

							isLoad = false;
						}
					}else {

						// Example: an empty page 3 sets p back to 2 and stops loading.
						isLoad = false;
						if(p > 1) {
							--p;
						}
						if(mList.size()>0){
						}
					}
					// The adapter is touched only in this branch; codes 2 and 1 leave the rows as
					// they are.
					initAdapter();
				}
				else if(result == 2){

					if(p>1){
						--p;
					}
					ToastUtil.showShort(getActivity(), msg);
				}else if(result == 1){
					if(p>1){
						--p;
					}
					ToastUtil.showShort(getActivity(), msg);
				}
				// Indicators close for every result code.
				closeRefreshOrLoad();
			}

			@Override
			public void onFailed() {
				if (p > 1) {
					--p;
				}
				closeRefreshOrLoad();
			}
		});
	}	
	
	private void closeRefreshOrLoad() {
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}
	
	
	@Override
	public void onFooterLoad(PullToRefreshView view) {

		isRefresh = false;//不是刷新
		// While isLoad is false, a footer pull sends no request and only closes the indicator,
		// with a toast when rows exist.
		if(isLoad) {

			p++;
			req();
		}else {
			if(mList.size()>0){
				ToastUtil.showShort(getActivity(), String.valueOf(getText(R.string.str_load_finish)));
			}
			closeRefreshOrLoad();
		}
	
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// These are reset before req, which reads p at once, while the response reads isRefresh.
		p =1;
		isLoad = true;
		isRefresh = true;
		req();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With mList set to null, a response that arrives later returns before touching views.
		if(mList != null) {
			mList.clear();
			mList = null;
		}
		if(adapter != null) {
			adapter = null;
		}
	}

}
