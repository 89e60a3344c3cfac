/*
 * Shows the emergency contacts from /api/clingsos/page in pages of 10, with pull-to-refresh and
 * load-more, and the title's right button opens GuardianAddActivity. p is the page index, isLoad
 * tells whether more pages may exist, and isRefresh tells whether the next reply replaces the list
 * or appends to it. A header refresh resets to page 1, a footer load increments p before
 * requesting, and every failure path steps p back. Each reply ends both pull indicators.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.GuardianAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.GuardianBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 紧急联系人
 *
 */
public class GuardianListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterLoadListener,
		PullToRefreshView.OnHeaderRefreshListener  {
	private PullToRefreshView mPullToRefreshView;


	private TextView noDataLayout;

	/**
	 * Page index starting at 1; raised before a load-more request and lowered again on failure, so
	 * it stays at the last page that loaded.
	 */
	private int p = 1;

	/**
	 * Cleared when a page returns fewer than 10 items or status -1; only a header refresh sets it
	 * again.
	 */
	private boolean isLoad = true;

	private boolean isRefresh = true;

	private HttpRequest request;


	private Intent intent;

	private ListView lv;

	private GuardianAdapter adapter;

	private ArrayList<GuardianBean> mList;

	protected void initialize() {
		contentView(R.layout.ac_mine_list);
		setTitleName(getString(R.string.guardian_title));
		setRightName(getString(R.string.add));
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		lv = (ListView) findViewById(R.id.lv);
		mList = new ArrayList<GuardianBean>();
		// The first load goes through the refresh path with a null view.
		onHeaderRefresh(null);
	}

	@Override
	public void clickRight() {
		intent = new Intent(this, GuardianAddActivity.class);
		AnimationUtil.startActivityAnimation(this, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_no_data:

			break;
		default:
			break;
		}
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new GuardianAdapter(this, mList,
					R.layout.item_guardian);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(mList);
		}

	}

	private void reqGuardian() {
		String url = "/api/clingsos/page?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", String.valueOf(10));
		params.addBodyParameter("pageIndex", String.valueOf(p));

		request = new HttpRequest(url, params, this, true,new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				// mList is null after onDestroy, so a reply arriving later is ignored.
				if (mList == null) {
					return;
				}
				if (status == 0) {
					if (isRefresh) {
						// Old items are cleared only once a successful reply arrives, so a failed
						// refresh keeps them.
						mList.clear();
					}
					Gson gson = new Gson();
					GuardianBean[] list = gson.fromJson(jsonString, GuardianBean[].class);
					mList.addAll(Arrays.asList(list));
					noDataLayout.setVisibility(View.GONE);
					// A page of 7 marks the end. A page of exactly 10 leaves loading allowed, and
					// the next request ends it by returning fewer items or status -1.
					if (list.length != 10) {
						isLoad = false;
					}
				} else {
					// Status -1 stops paging, and the empty view shows only if nothing has been
					// loaded.
					if (status == -1) {
						isLoad = false;
						if (p > 1) {
							p--;
						}
						if(mList.size()>0){
							noDataLayout.setVisibility(View.GONE);
						}
						else{
							noDataLayout.setVisibility(View.VISIBLE);
						}
						ToastUtil.showShort(GuardianListActivity.this, msg);
					} else if (status == 2) {
						if (p > 1) {
							p--;
						}
						ToastUtil.showShort(GuardianListActivity.this, msg);
					} else if (status == 1) {
						if (p > 1) {
							p--;
						}
						ToastUtil.showShort(GuardianListActivity.this, msg);
					}
				}
				closeRefreshOrLoad();
				// Runs for every reply that reaches onSuccessful, including error statuses, so the
				// adapter exists even when the list is empty.
				initAdapter();
			}

			@Override
			public void onFailed() {
				if (p > 1) {
					p--;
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
		// A footer load appends to the list instead of replacing it.
		isRefresh = false;
		if (isLoad) {
			p++;
			reqGuardian();
		} else {
			// With no more pages, no request is sent; the indicator is closed and the empty view
			// reflects whether anything is loaded.
			if (mList.size() > 0) {
				ToastUtil.showShort(GuardianListActivity.this,
						getString(R.string.str_load_finish));
				closeRefreshOrLoad();
				noDataLayout.setVisibility(View.GONE);
			} else {
				closeRefreshOrLoad();
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		p = 1;
		isLoad = true;
		isRefresh = true;
		reqGuardian();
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
