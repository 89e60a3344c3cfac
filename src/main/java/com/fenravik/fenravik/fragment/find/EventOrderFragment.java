/*
 * Shows the current user's activity orders as a paged list, fetched from the server 10 at a time
 * into mList. A pull-down (onHeaderRefresh, also reached through initData and the
 * "com.order.refresh" broadcast) resets to page 1. A pull-up (onFooterLoad) moves to the next page
 * while isLoad is true. The reqOrder callback either replaces or appends the parsed beans
 * depending on isRefresh, steps p back when a page comes back empty or fails, rebinds the adapter
 * and ends both pull indicators. Tapping a row opens the order details screen with its orderId.
 */
package com.fenravik.fenravik.fragment.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.EventOrderDetailsActivity;
import com.fenravik.fenravik.adapter.EventOrderAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.EventOrderBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 活动 我的活动
 *
 */
public class EventOrderFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
	private View view;
	private ArrayList<EventOrderBean> mList;
	private EventOrderAdapter adapter;
	private Intent intent;
	private PullToRefreshView mPullToRefreshView;
	private ListView lv;

	private TextView noDataLayout;
	/**
	 * 1-based page index sent as pageIndex; it is raised before a footer load and lowered again
	 * when that page is empty or fails, never below 1.
	 */
	private int p = 1;
	/**
	 * isLoad turns false once a short or empty page arrives, which stops further footer requests
	 * until the next refresh; isRefresh decides whether a response replaces or appends.
	 */
	private boolean isLoad = true,isRefresh=true;//默认第一次加载 和刷新  不需要提示
	private HttpRequest request;
	private Receiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ac_mine_list, null);
		// Registered on the application context, so it stays active until destroy() is called or the
		// view is created again, not until this view goes away.
		regBroad();
		//初始化下拉刷新控件
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);

		noDataLayout = (TextView) view.findViewById(R.id.tv_no_data);
		lv = (ListView) view.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		// The adapter is a field, so it survives view recreation and is reattached to the new
		// ListView.
		if (adapter != null) {
			lv.setAdapter(adapter);
		}

		// A fresh empty list is made on each view creation; a kept adapter receives it only
		// through refresh in initAdapter after the next successful response.
		mList=new ArrayList<EventOrderBean>();

		return view;
	}

	private void initAdapter() {
		// The first successful response creates the adapter, and later responses reuse it.
		if (adapter == null) {
			adapter = new EventOrderAdapter(getActivity(), mList, R.layout.item_event_order);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(mList);
		}
	}

	public void initData() {

		// A null argument works here because onHeaderRefresh ignores its view parameter.
		onHeaderRefresh(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EventOrderBean bean = (EventOrderBean) parent.getItemAtPosition(position);
		intent = new Intent(getActivity(), EventOrderDetailsActivity.class);
		intent.putExtra("orderId", bean.orderId);
		AnimationUtil.startActivityAnimation(getActivity(), intent);
	}

	private void reqOrder() {
		String url = "/api/" + "activeOrderapi/pageByUserId?";

		RequestParams params = new RequestParams();
		// The size 10 must match the full-page check in the callback.
		params.addBodyParameter("pageSize", String.valueOf(10));
		params.addBodyParameter("pageIndex", String.valueOf(p));

		request = new HttpRequest(url, params, getActivity(), true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int errcode, String msg, String jsonString) {
				// mList is null only after destroy, so a late response returns here before
				// touching any view, and the indicators are not closed either.
				if (null == mList) {
					return;
				}
				// Both 0 and -1 are treated as a data response.
				if (errcode == 0 || errcode == -1) {
					Gson gson = new Gson();
					EventOrderBean[] list = gson.fromJson(jsonString, EventOrderBean[].class);
					// Only a refresh clears the list; a footer load appends to it.
					if (isRefresh) {// 下拉刷新
						mList.clear();
					}
					if (null != list && list.length > 0) {
						mList.addAll(Arrays.asList(list));
						// A short page such as 7 items ends paging, so the next pull-up shows the
						// load-finished toast without a request; a full last page of 10 needs one
						// more request that comes back empty.
						if (list.length != 10) {
							isLoad = false;
						}
					} else {
						isLoad = false;
						// For example, if an empty page 3 arrives, p goes back to 2, so the page
						// that was shown stays the current one.
						if (p > 1) {
							p--;
						}
						// The no-data view is updated only in this empty branch; onHeaderRefresh
						// hides it beforehand for the other cases.
						if (mList.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					initAdapter();
				} else if (errcode == 2) {
					if (p > 1) {// 加载失败，退回上一页
						p--;
					}
					ToastUtil.showShort(getActivity(), msg);
				} else if (errcode == 1) {
					if (p > 1) {// 加载失败，退回上一页
						p--;
					}
					ToastUtil.showShort(getActivity(), msg);
				}

				closeRefreshOrLoad();
			}

			@Override
			public void onFailed() {
				// A network failure undoes the page step without showing a message.
				if (p > 1)
					p--;
				closeRefreshOrLoad();
			}

		});
	}

	private void closeRefreshOrLoad() {
		// Both indicators are finished whichever gesture started the request.
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Any pull-up switches to append mode, even when no request follows.
		isRefresh=false;
		if (isLoad) {
			// p is raised before the request, so every failure path in the callback has to lower
			// it again.
			p++;
			reqOrder();
		} else {
			if (mList.size() > 0) {
				ToastUtil.showShort(getActivity(), getString(R.string.str_load_finish));
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			closeRefreshOrLoad();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		p = 1;
		isLoad = true;
		isRefresh=true;
		noDataLayout.setVisibility(View.GONE);
		reqOrder();
	}

	/**
	 * After this call mList is null, which makes any pending response return early; the next
	 * onCreateView creates a new list and registers a new receiver.
	 */
	public void destroy(){
		if(null != receiver) {
			BMApplication.getInstance().unregisterReceiver(receiver);
			receiver = null;
		}
		if (null != mList) {
			mList.clear();
			mList = null;
		}
		if(null != adapter){
			adapter = null;
		}
	}

	// 注册广播
	private void regBroad() {
		// Unregistering the previous receiver stops a recreated view from leaving two receivers,
		// each triggering a reload.
		if (null != receiver) {
			BMApplication.getInstance().unregisterReceiver(receiver);
		}
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.order.refresh");
		BMApplication.getInstance().registerReceiver(receiver, intentFilter);
	}

	public class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.order.refresh")){
				// initData reloads from page 1 and replaces the list.
				initData();
			}
		}
	}
}
