/*
 * Shows a paged list of dynamic posts in a pull-to-refresh ListView, loading 10 per page from the
 * pageByUserId endpoint. Header refresh resets paging and replaces the list, while footer load
 * advances p and appends. The shared fields p, isLoad and isRefresh tell the response callback
 * which of the two to do. A reload from page 1 also runs on every resume and whenever a
 * "com.dynamic.refresh" broadcast arrives, and tapping a row opens DynamicDetailsActivity. The
 * receiver registered in initialize is unregistered in onDestroy.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.adapter.MineDynamicAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @category 我的动态列表
 */
public class MineDynamicActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView lv;
	/**
	 * Backing list shared with the adapter; set to null in onDestroy so that late responses can
	 * tell the screen is gone.
	 */
	private ArrayList<DynamicBean> dynamicList;
	private MineDynamicAdapter adapter;
	/**
	 * Only onFooterLoad raises it, before sending; it is stepped back when that page fails or
	 * comes back empty, so it names the last page actually loaded.
	 */
	private int p = 1;// 用来记录当前是第几页
	private HttpRequest request;
	/**
	 * Cleared once a page returns fewer than 10 items or none; after that, footer loads stop
	 * sending requests.
	 */
	private boolean isLoad = true;// 判断是否加载
	/**
	 * True means the next response replaces the list; false means it is appended.
	 */
	private boolean isRefresh = true;// 判断是否刷新
	private TextView noDataLayout;
	private PullToRefreshView mPullToRefreshView;
	private Intent intent;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_mine_list);
		setTitleName(getString(R.string.mine_all_dynamic));
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		dynamicList = new ArrayList<DynamicBean>();
		regBroad();
		// Starts the first load; onResume will load page 1 again.
		onHeaderRefresh(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onHeaderRefresh(null);
	}

	@SuppressWarnings("unchecked")
	private void initAdapter() {
		if (adapter == null) {
			adapter = new MineDynamicAdapter(this, dynamicList, R.layout.item_dynamic);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(dynamicList);
		}
		adapter.setTag(1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent(this, DynamicDetailsActivity.class);
		DynamicBean bean = (DynamicBean) parent.getItemAtPosition(position);
		// The whole bean is passed, under the key "dynamicId".
		intent.putExtra("dynamicId", bean);
		AnimationUtil.startActivityAnimation(this, intent);
	}

	private void reqDynamic() {
		final String url = "/api/dynamicContentapi/pageByUserId?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", String.valueOf(10));
		// The page size must match the 10 that the callback compares against to detect the last
		// page.
		params.addBodyParameter("pageIndex", String.valueOf(p));
		params.addBodyParameter("rules", "1");
		params.addBodyParameter("userid", "0");
		request = new HttpRequest(url, params, this, true, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				// Drops responses that arrive after onDestroy has nulled the list.
				if (dynamicList == null) {
					return;
				}
				// Status 0 and -1 carry data; 1 and 2 only show msg as a toast, and any other
				// status just closes the indicators.
				if (status == 0 || status == -1) {
					Gson gson = new Gson();
					DynamicBean[] list = gson.fromJson(jsonString, DynamicBean[].class);
					if (isRefresh) {
						// Cleared only once the reply is in, so the old rows stay visible while a
						// refresh is pending.
						dynamicList.clear();
					}
					if (list != null && list.length > 0) {
						dynamicList.addAll(Arrays.asList(list));
						// A short page is the last one: 7 items on page 3 stops further footer
						// loads, with p left at 3.
						if (list.length != 10) {
							isLoad = false;
						}
					} else {
						// 表示已经加载全部页数
						isLoad = false;
						if (p > 1) {
							// An empty page undoes the footer load's increment, so an empty page 4
							// sets p back to 3.
							p = p - 1;
						}
						if (dynamicList.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					// Also runs when nothing new arrived, so the adapter is created even for an
					// empty first page.
					initAdapter();
				} else if (status == 2) {
					if (p > 1) {
						p = p - 1;
					}
					ToastUtil.showShort(MineDynamicActivity.this, msg);
				} else if (status == 1) {
					if (p > 1) {
						p = p - 1;
					}
					ToastUtil.showShort(MineDynamicActivity.this, msg);
				}
				// Reached on every status so that neither the header nor the footer indicator
				// stays active.
				closeRefreshOrLoad();
			}

			@Override
			public void onFailed() {
				// A failed request rolls the page back the same way, so the next footer load asks
				// for that page again.
				if (p > 1) {
					p = p - 1;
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
		// Set before the check so that any later response appends instead of replacing.
		isRefresh = false;
		if (isLoad) {
			// 加载页数
			p = p + 1;
			reqDynamic();
		} else {
			// With no more pages, no request is sent; the finished toast appears only when rows
			// exist.
			if (dynamicList.size() > 0) {
				ToastUtil.showShort(this, getString(R.string.str_load_finish));
				noDataLayout.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			closeRefreshOrLoad();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging fully; the no-data text stays hidden until a reply shows the list is
		// empty.
		p = 1;
		isLoad = true;
		isRefresh = true;
		noDataLayout.setVisibility(View.GONE);
		reqDynamic();
	}

	Receiver receiver;

	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sender of this action makes the list reload from page 1.
			if (intent.getAction().equals("com.dynamic.refresh")) {
				// 刷新数据
				onHeaderRefresh(null);
			}
		}
	}

	private void regBroad() {
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dynamic.refresh");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dynamicList != null) {
			dynamicList.clear();
			dynamicList = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (receiver != null) {
			// Undoes the registration made in regBroad; without it the receiver would outlive the
			// activity.
			unregisterReceiver(receiver);
		}
	}
}
