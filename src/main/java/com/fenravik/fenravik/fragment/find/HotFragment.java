/*
 * Shows a list of hot dynamics under a header of swipeable topic cards, loading both from the
 * server in pages of 10 with pull-to-refresh and load-more. onCreateView builds the list and its
 * header, then initData starts onHeaderRefresh, which resets paging and calls reqTopic (only while
 * no topics are held) and reqDynamic. The dynamic response uses p, isRefresh and isLoad to replace
 * or append items, closes the pull indicators and passes the list to the adapter through
 * initAdapter. onFooterLoad raises p and asks for the next page while isLoad holds. onDestroy
 * nulls the lists, and each callback returns early when it finds its list null.
 */
package com.fenravik.fenravik.fragment.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.activity.find.TopicDetailsActivity;
import com.fenravik.fenravik.adapter.MineDynamicAdapter;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.beans.TopicBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.functionModule.slidingcard.DiscoverContainerView;
import com.fenravik.fenravik.functionModule.slidingcard.SlidingCard;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class HotFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener{
	/**
	 * 动态集合(数据源)
	 */
	private ArrayList<DynamicBean> dynamicList;
	/**
	 * 热门话题集合(数据源)
	 */
	private ArrayList<TopicBean> topicList;
	private MineDynamicAdapter adapter;
	private Intent intent;
	private DiscoverContainerView contentView;
	/**
	 * 1-based page sent as pageIndex. It is reset to 1 on refresh, raised before each load-more,
	 * and stepped back (never below 1) when that page returns an error code or the request fails.
	 */
	private int p = 1;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Turns false when a page brings fewer than 10 items or code -1; while false, a footer pull
	 * only shows a toast and closes the indicator. A header refresh sets it back to true.
	 */
	private boolean isLoad = true;//是否加载
	/**
	 * True for a header refresh and false after a footer pull; the success branch clears
	 * dynamicList first only while it is true.
	 */
	private boolean isRefresh = true;//是否刷新
	private ListView lvs;
	private View view;
	private HttpRequest request;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_find_hot, null);
		lvs = (ListView) view.findViewById(R.id.lvs);
		// The header is added before any adapter is set, because older Android versions throw when
		// addHeaderView follows setAdapter.
		View head_view = LayoutInflater.from(getActivity()).inflate(R.layout.ly_hot_head, null);
		lvs.addHeaderView(head_view);
		// The adapter field is cleared only in onDestroy, so a recreated view reattaches the
		// adapter it already has.
		if(adapter != null) {
			lvs.setAdapter(adapter);
		}
		contentView = (DiscoverContainerView) head_view.findViewById(R.id.contentview); 
		contentView.setOnSlidingClickListener(new SlidingCard.OnSlidingClickListener() {
			
			@Override
			public void onSlidingClick(TopicBean topicBean) {
				intent = new Intent(getActivity(), TopicDetailsActivity.class);
				intent.putExtra("topicId", topicBean.topicId);
				AnimationUtil.startActivityAnimation(getActivity(), intent);
			}
		});
        contentView.setPagerAndListView(lvs);
        mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);//加载，刷新
		mPullToRefreshView.setOnFooterLoadListener(this);//加载，刷新
		lvs.setOnItemClickListener(this);//点击事件
      
        // Both lists must exist before initData, since onHeaderRefresh reads topicList.size() at
        // once; fresh lists on each view creation also make topics load again.
        topicList = new ArrayList<>();
        dynamicList = new ArrayList<>();
		initData();
		return view;
	}
	/**
	 *初始化数据 
	 */
	public void initData() {

		onHeaderRefresh(null);
	}
	/**
	 * 初始化适配器
	 */
	private void initAdapter() {

		// The adapter is created from the first dynamic response, so the list has only its header
		// until then; later responses pass the same list to refresh.
		if(adapter == null) {
			adapter = new MineDynamicAdapter(getActivity(), dynamicList, R.layout.item_dynamic);
			lvs.setAdapter(adapter);
		}else {

			adapter.refresh(dynamicList);//刷新数据源
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(getActivity(), DynamicDetailsActivity.class);
		// Positions count the header row, whose item is null, so the null check keeps taps on the
		// header from opening details; the whole bean goes into the extra.
		DynamicBean bean = (DynamicBean) parent.getItemAtPosition(position);
		if(bean!=null){
			intent.putExtra("dynamicId", bean);
			AnimationUtil.startActivityAnimation(getActivity(), intent);
		}
	}
	/**
	 * 请求热门话题
	 */
	private void reqTopic() {

		String url = "/api/topicContentapi/page?";
		RequestParams params = new RequestParams();

		params.addBodyParameter("pageSize", String.valueOf(10));
		// reqTopic is only called right after onHeaderRefresh sets p to 1, so it always asks for
		// page 1.
		params.addBodyParameter("pageIndex",String.valueOf(p));

		request = new HttpRequest(url,params,
				getActivity(),false, new HttpResultCallBack() {

					@Override
					public void onSuccessful(int result, String msg, String jsonString) {
						// onDestroy sets topicList to null, so a response that arrives after that
						// is dropped here.
						if(topicList == null) {
							return;
						}

						if(result == 0) {

							Gson gson = new Gson();
							TopicBean[] list = gson.fromJson(jsonString, TopicBean[].class);

							// Cards are rebuilt from the full list, so the list is replaced rather
							// than appended.
							if(topicList.size() != 0)
								topicList.clear();
							topicList.addAll(Arrays.asList(list));
							contentView.initCardView(getActivity(), topicList);
						}else if(result == -1){
							// For codes -1, 2 and 1 only the server message is shown, and the
							// cards stay as they are.
							ToastUtil.showShort(getActivity(), msg);
						}else if(result == 2){

							ToastUtil.showShort(getActivity(), msg);
						}else if(result == 1){

							ToastUtil.showShort(getActivity(), msg);
						}

					}

					@Override
					public void onFailed() {

					}
				});
	}
	/**
	 * 请求动态列表
	 */
	private void reqDynamic() {

		String url = "/api/dynamicContentapi/page?";
		RequestParams params = new RequestParams();

		params.addBodyParameter("pageSize", String.valueOf(10));
		params.addBodyParameter("pageIndex",String.valueOf(p));
		params.addBodyParameter("rules",String.valueOf(2));//2为热门动态
		params.addBodyParameter("topicId",String.valueOf(0));

		request = new HttpRequest(url,params,
				getActivity(),true, new HttpResultCallBack() {

					@Override
					public void onSuccessful(int result, String msg, String jsonString) {
						if(dynamicList == null) {
							return;
						}

						if(result == 0) {

							// Example: a refresh with p = 1 replaces the list; a footer pull with
							// p = 2 appends 10 more to the first 10.
							if(isRefresh) {

								dynamicList.clear();

							}
							Gson gson = new Gson();
							DynamicBean[] list = gson.fromJson(jsonString, DynamicBean[].class);

							dynamicList.addAll(Arrays.asList(list));
							// A full page of 10 means more may exist. If 7 come back, isLoad turns
							// false and the next footer pull shows the finished toast instead of
							// asking for page 3.
							if(list.length != 10) {

								isLoad = false;
							}

						}else if(result == -1){
							// Example: after page 2, a footer pull sets p to 3; -1 brings p back
							// to 2 and stops further loads, and on a refresh it also empties the
							// list.
							if(isRefresh)
								dynamicList.clear();
							isLoad = false;
							if(p>1){
								--p;
							}
							if(dynamicList.size()>0){
							}
							ToastUtil.showShort(getActivity(), msg);
							//上拉加载，数据加载完毕
						}else if(result == 2){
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
						// Indicators close and the adapter is refreshed for every result code, so
						// a list cleared on -1 shows as empty.
						closeRefreshOrLoad();
						initAdapter();
					}

					@Override
					public void onFailed() {
						// The indicators end here and p moves back; the list and the flags keep
						// their values.
						if(p>1){
							--p;
						}
						closeRefreshOrLoad();
					}

				});
	}
	/**
	 * 关闭头部刷新和底部加载
	 */
	private void closeRefreshOrLoad() {
		// Both finish calls run whichever gesture started the request.
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}
	/**
	 * 底部加载
	 */
	@Override
	public void onFooterLoad(PullToRefreshView view) {

		isRefresh = false;//不是刷新
		if(isLoad) {

			p++;
			reqDynamic();
		}else {
			// The finished toast appears only when the list already shows items.
			if(dynamicList.size()>0){
				ToastUtil.showShort(getActivity(), String.valueOf(getText(R.string.str_load_finish)));
			}
			closeRefreshOrLoad();
		}
	}
	/**
	 * 头部刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Set before both requests, because they read p at once and the response reads
		// isRefresh.
		p =1;
		isLoad = true;
		isRefresh = true;
		// Once topic cards are loaded, a pull refresh reloads only the dynamics.
		if(topicList.size()==0){
			reqTopic();
		}
		reqDynamic();
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
		// With the lists set to null, late network callbacks see null and return without touching
		// views.
		if(dynamicList != null) {

			dynamicList.clear();
			dynamicList = null;
		}
		if(topicList != null) {

			topicList.clear();
			topicList = null;
		}
		if(adapter != null) {

			adapter = null;
		}

	}


}
