/*
 * Lets the user type a keyword, search for users, and see the results in a list; tapping a row
 * opens that user's home screen, passing their id. initialize inflates the layout, wires the
 * listeners and creates the empty list that the search callback later fills. initAdapter creates
 * the adapter on the first result and refreshes it afterwards. Both pull gestures are turned off,
 * and their callbacks only close the indicators. onDestroy clears and nulls the list, so a search
 * reply that arrives later returns early.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.MineFansAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.MineFansBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {

	private ImageView iv_left;
	private TextView tv_search;
	private EditText et_search;
	private ListView lv;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Shared by the search callback and the adapter; it is null only after onDestroy.
	 */
	private ArrayList<MineFansBean> mList;
	private MineFansAdapter adapter;
	private String search_content;
	private TextView noDataLayout;
	private Intent intent;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_find_add_friend);
		hideTopBar();

		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_search = (TextView) findViewById(R.id.tv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		// With both pull directions disabled, onHeaderRefresh and onFooterLoad only close the
		// indicators and never load data.
		mPullToRefreshView.setLoadMoreEnable(false);
		mPullToRefreshView.setPullRefreshEnable(false);
		lv = (ListView) findViewById(R.id.lv);

		iv_left.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		lv.setOnItemClickListener(this);

		mList = new ArrayList<MineFansBean>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				// 返回
				finish();
				break;
			case R.id.tv_search:
				// 搜索
				search_content = et_search.getText().toString().trim();
				// The input is trimmed first, so a query of only spaces shows the hint and sends
				// no request.
				if (TextUtils.isEmpty(search_content)) {
					showToast(R.string.search_content);
				} else {
					reqSearch();
				}
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent(this, FriendHomeActivity.class);
		// The bean comes from the adapter, so the row tapped maps to the entry in mList shown at
		// that position.
		MineFansBean bean = (MineFansBean) parent.getItemAtPosition(position);
		intent.putExtra("userId", bean.userid);
		AnimationUtil.startActivityAnimation(this, intent);
	}

	private void initAdapter() {
		// The adapter is built once and attached to the list; later searches reuse it and pass the
		// same mList to refresh.
		if (adapter == null) {
			adapter = new MineFansAdapter(this, mList, R.layout.item_mine_fans);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(mList);
		}
		adapter.setType_tag(6);
	}

	/**
	 * description：搜索
	 */
	private void reqSearch() {
		String url = "/api/casrelationship/search?";

		RequestParams params = new RequestParams();
		params.addBodyParameter("key", search_content);

		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String resultString, String jsonString) {
				// Status 0 and -1 both count as success; 1 and 2 toast the server message; any
				// other status, and onFailed, leave the screen unchanged.
				if (status == 0 || status == -1) {// 请求成功
					Gson gson = new Gson();
					MineFansBean beans[] = gson.fromJson(jsonString, MineFansBean[].class);

					// After onDestroy mList is null, so a late reply is dropped here instead of
					// touching released views.
					if (mList == null) {
						return;
					}
					// Old results are cleared first, so a null or empty array leaves mList empty
					// and the no-data text is shown.
					mList.clear();
					noDataLayout.setVisibility(View.GONE);
					if (beans != null && beans.length > 0) {
						mList.addAll(Arrays.asList(beans));
					} else {
						if (mList.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					// This runs for empty results too, so rows from the previous search disappear.
					AddFriendActivity.this.initAdapter();
				} else if (status == 2) {// err_1

					ToastUtil.showShort(AddFriendActivity.this, resultString);

				} else if (status == 1) {//exception
					//异常处理
					ToastUtil.showShort(AddFriendActivity.this, resultString);

				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	private void closeRefreshOrLoad() {
		// Both finish calls run together, so whichever indicator is showing is closed.
		mPullToRefreshView.onFooterLoadFinish();
		mPullToRefreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		closeRefreshOrLoad();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		closeRefreshOrLoad();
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
