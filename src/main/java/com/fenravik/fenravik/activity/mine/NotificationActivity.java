/*
 * Lists notifications in pages of ten with pull-to-refresh and load-more. onHeaderRefresh resets
 * page p to 1 and sends a request, while onFooterLoad advances p as long as isLoad is true. The
 * callback in reqNotification clears mList on a refresh and appends the page. It clears isLoad on
 * a short or empty page, steps p back on empty or failed results, and ends both pull animations in
 * every branch. Tapping a row opens a web page or an order detail page according to its
 * messageType.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.find.EventOrderDetailsActivity;
import com.fenravik.fenravik.adapter.NotificationAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.NotificationBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener{

	private ListView lv;
	private NotificationAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	private TextView noDataLayout;
	private ArrayList<NotificationBean> mList;
	/**
	 * p is the 1-based page index, isLoad says more pages may exist, and isRefresh says the next
	 * response replaces the list instead of appending to it.
	 */
	private int p = 1;
	private boolean isLoad = true, isRefresh = true;
	private Intent intent;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_mine_list);
		setTitleName(getString(R.string.notification));

		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		mList = new ArrayList<NotificationBean>();
		
		// The first load goes through the refresh path so p, isLoad and isRefresh start from known
		// values.
		onHeaderRefresh(null);
	}
	
	private void initAdapter() {
		// The adapter is created once; later responses only refresh it with the same list.
		if (adapter == null) {
			adapter = new NotificationAdapter(this, mList,
					R.layout.item_mine_notification);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(mList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotificationBean bean = (NotificationBean) parent.getItemAtPosition(position);
		// "1" opens a web page for linkId, "2" opens the order whose id is linkId, and "3" does
		// nothing.
		if (bean.messageType.equals("1")) {
			intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra("TYPE", 3);
			intent.putExtra("content_id", bean.linkId);
			AnimationUtil.startActivityAnimation(this, intent);
		} else if (bean.messageType.equals("2")) {
			intent = new Intent(this, EventOrderDetailsActivity.class);
			intent.putExtra("orderId", bean.linkId);
			AnimationUtil.startActivityAnimation(this, intent);
		} else if (bean.messageType.equals("3")) {
			
		}
	}
	
	private void reqNotification() {
		String action = "/api/messageNotify/page?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", String.valueOf(10));
		params.addBodyParameter("pageIndex", String.valueOf(p));

		new HttpRequest(action, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int flag, String msg, String json) {
				// onDestroy sets mList to null, so a response that arrives after the page closes
				// is dropped.
				if (mList == null)
					return;
				// A flag of -1 is parsed the same way as success.
				if (flag == 0 || flag == -1) {
					Gson g = new Gson();
					NotificationBean[] list = g.fromJson(json, NotificationBean[].class);
					if (isRefresh)
						mList.clear();
					if (list != null && list.length > 0) {
						mList.addAll(Arrays.asList(list));
						// A page with fewer than ten items is treated as the last one; for
						// example, 7 items on page 3 stops further loads.
						if (list.length != 10) {
							isLoad = false;
						}
					} else {
						isLoad = false;
						// An empty page undoes the increment made in onFooterLoad, so p points
						// back at the last page that had data.
						if (p > 1)
							p--;
						if (mList.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					initAdapter();
				} else if (flag == 2) {
					if (p > 1)
						p--;
					ToastUtil.showShort(NotificationActivity.this, msg);
				} else if (flag == 1) {
					if (p > 1)
						p--;
					ToastUtil.showShort(NotificationActivity.this, msg);
				}
				closeRefreshOrLoad();
			}

			@Override
			public void onFailed() {
				if (p > 1)
					p--;
				closeRefreshOrLoad();
			}
			
		});
	}


	
	/**
	 * 关闭刷新和加载
	 */
	private void closeRefreshOrLoad() {
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Any footer load switches to append mode until the next header refresh.
		isRefresh = false;
		if (isLoad) {
			p ++;
			reqNotification();
		} else {
			if (mList.size() > 0) {
				ToastUtil.showShort(NotificationActivity.this,
						getString(R.string.str_load_finish));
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
		isRefresh = true;
		noDataLayout.setVisibility(View.GONE);
		reqNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		if (adapter != null) {
			adapter = null;
		}
	}
	
	
}
