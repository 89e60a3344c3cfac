/*
 * Lists past runs from /api/run/list in pages of 10 and appends each page to mList; tapping an
 * item opens GPSHistoryActivity with that run's bean. pages counts the pages requested: obtainData
 * raises it for the request and every non-success path lowers it back. Load-more starts disabled
 * and is turned on only when a full page arrives. A header refresh resets pages to 0 and clears
 * the list before asking for page 1.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.GPSHistoryActivity;
import com.fenravik.fenravik.adapter.MineHisRuningAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.MineHisRuningBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史跑步记录
 *
 */
public class HisRuningActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshView.OnFooterLoadListener,PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Last page requested; 0 before any request.
	 */
	private int pages = 0;

	private ListView lv;

	private MineHisRuningAdapter adapter;

	private ArrayList<MineHisRuningBean> mList;

	protected void initialize() {
		contentView(R.layout.ac_mine_list);
		setTitleName(getString(R.string.mine_his_runing_title));
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		// Stays off until a page returns a full 10 items.
		mPullToRefreshView.setLoadMoreEnable(false);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		obtainData(true);
	}

	private void obtainData(boolean isDialog) {
		String url = "/api/run/list?";
		RequestParams params = new RequestParams();
		// Pre-increment: the first call sends pageIndex 1.
		params.addBodyParameter("pageIndex", ++pages + "");
		params.addBodyParameter("pageSize", 10 + "");
		new HttpRequest(url, params, this, isDialog, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				mPullToRefreshView.onHeaderRefreshFinish();
				mPullToRefreshView.onFooterLoadFinish();
				if (status == 0) {
					List<MineHisRuningBean> beans = GsonUtil.getList(jsonString, MineHisRuningBean.class);
					// A page of 10 enables load-more and a page of 4 disables it. An empty or null
					// page undoes the increment.
					if (beans != null && beans.size() >= 1) {
						if (beans.size() < 10) {
							mPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mPullToRefreshView.setLoadMoreEnable(true);
						}
						// initAdapter adds this page's items to mList.
						initAdapter(beans);
					} else {
						pages--;
						// A non-empty list means the end was reached; an empty one means there is
						// no data at all.
						if (mList != null && mList.size() >= 1) {
							showToast(R.string.str_load_finish);
							mPullToRefreshView.setLoadMoreEnable(false);
						} else {
							showToast(R.string.net_no_data);
						}
					}
				} else if(status == -1){
					// Status -1 is handled like an empty page.
					pages--;
					if (mList != null && mList.size() >= 1) {
						showToast(R.string.str_load_finish);
						mPullToRefreshView.setLoadMoreEnable(false);
					} else {
						showToast(R.string.net_no_data);
					}
				}else {
					pages--;
					showToast(msg);
				}
			}

			@Override
			public void onFailed() {
				pages--;
				mPullToRefreshView.onHeaderRefreshFinish();
				mPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	private void initAdapter(List<MineHisRuningBean> m) {
		// The list is created on the first page, then each page is appended to it.
		if (mList == null)
			mList = new ArrayList<MineHisRuningBean>();
		for (MineHisRuningBean b :m) {
			mList.add(b);
		}
		if (adapter==null) {
			adapter = new MineHisRuningAdapter(this, mList,
					R.layout.item_mine_his_runing);
			lv.setAdapter(adapter);
		}else {
			adapter.refresh(mList);
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// The next page; the reply ends the indicator.
		obtainData(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list and adapter are cleared at once, so the old rows disappear while page 1 loads.
		pages = 0;
		if(mList!=null) {
			mList.clear();
			if (adapter != null) {
				adapter.refresh(mList);
			}
		}
		obtainData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GPSHistoryActivity.class);
		// position indexes mList, the list the adapter was built from.
		intent.putExtra("bean", mList.get(position));
		AnimationUtil.startActivityAnimation(this, intent);
	}
}
