/*
 * Lists fan or follow relations for a user in a ListView, 10 per page. The intent's "TYPE" extra
 * (1 to 5) chooses the endpoint, the title, which user opens on tap, and whether the fan-message
 * count is cleared. Paging works through the shared p, isLoad and isRefresh: onHeaderRefresh
 * resets to page 1 and replaces the list, onFooterLoad advances p and appends, and the response
 * callback reads the flags to do either. Pull-down refresh is disabled, so full reloads come only
 * from onStart, which runs each time the screen becomes visible. For TYPE 5, each successful page
 * is followed by a request that resets the fan count on the server.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.FriendHomeActivity;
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

/**
 * @category 我的粉丝
 */
public class MineFansActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView lv;
	private MineFansAdapter adapter;
	/**
	 * Backing list for the adapter; nulled in onDestroy so that callbacks arriving later return
	 * early.
	 */
	private ArrayList<MineFansBean> mList;
	/**
	 * Only onFooterLoad raises it, before sending; failures and empty pages step it back, so it
	 * stays on the last page that loaded.
	 */
	private int p = 1;// 用来记录当前是第几页
	/**
	 * Cleared when a page holds fewer than 10 rows or none; footer loads then stop calling the
	 * server.
	 */
	private boolean isLoad = true;// 判断是否加载
	/**
	 * Decides in the callback whether the reply replaces mList (true) or is appended (false).
	 */
	private boolean isRefresh = true;// 判断是否刷新
	private TextView noDataLayout;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Read once from the "TYPE" extra and expected to be 1 to 5; 1, 3 and 5 use getAllFans, 2 and
	 * 4 use getAllFollows, and 3 and 4 also send userId.
	 */
	private int type_tag = 0;
	private Intent intent;
	/**
	 * Rebuilt on each reqFans call from the current p and type_tag.
	 */
	RequestParams params;
	String url;
	/**
	 * Set only for types 3 and 4, from the "userId" extra; other types send no userId.
	 */
	private String userId;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_mine_list);
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);
		type_tag = getIntent().getIntExtra("TYPE", 0);
		if (type_tag == 1) {
			setTitleName(getString(R.string.mine_fans_title));
		} else if (type_tag == 2) {
			setTitleName(getString(R.string.mine_attention_title));
		} else if (type_tag == 3) {
			// The title is the passed user name followed by a string resource.
			setTitleName(getIntent().getStringExtra("userName") + getString(R.string.mine_fans_de));
			userId = getIntent().getStringExtra("userId");
		} else if (type_tag == 4) {
			setTitleName(getIntent().getStringExtra("userName") + getString(R.string.mine_attention_de));
			userId = getIntent().getStringExtra("userId");
		} else if (type_tag == 5) {
			setTitleName(getString(R.string.mine_fans_new_title));
		}
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		// Header pull is off, but onHeaderRefresh is still called directly from onStart.
		mPullToRefreshView.setPullRefreshEnable(false);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		mList = new ArrayList<MineFansBean>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads page 1 each time the activity becomes visible, including on return from a
		// profile it opened.
		onHeaderRefresh(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent(this, FriendHomeActivity.class);
		MineFansBean bean = (MineFansBean) parent.getItemAtPosition(position);
		// Fan lists (1, 3, 5) open the row's userid and follow lists (2, 4) open its belongToId;
		// for any other type the intent carries no userId.
		if (type_tag == 1) {
			intent.putExtra("userId", bean.userid);
		} else if (type_tag == 2) {
			intent.putExtra("userId", bean.belongToId);
		} else if (type_tag == 3) {
			intent.putExtra("userId", bean.userid);
		} else if (type_tag == 4) {
			intent.putExtra("userId", bean.belongToId);
		} else if (type_tag == 5) {
			intent.putExtra("userId", bean.userid);
		}
		AnimationUtil.startActivityAnimation(this, intent);
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new MineFansAdapter(this, mList, R.layout.item_mine_fans);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(mList);
		}
		// The adapter receives type_tag after every load, including when it is reused.
		adapter.setType_tag(type_tag);
	}

	private void reqFans() {
		// Every branch sends pageSize 10, which the callback compares against to find the last
		// page.
		if (type_tag == 1) {
			url = "/api/casrelationship/getAllFans?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(p));
		} else if (type_tag == 2) {
			url = "/api/casrelationship/getAllFollows?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(p));
		} else if (type_tag == 3) {
			url = "/api/casrelationship/getAllFans?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(p));
			params.addBodyParameter("userId", userId);
		} else if (type_tag == 4) {
			url = "/api/casrelationship/getAllFollows?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(p));
			params.addBodyParameter("userId", userId);
		} else if (type_tag == 5) {
			url = "/api/casrelationship/getAllFans?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(p));
		}
		// The call is issued through this constructor; nothing else is done with the object.
		HttpRequest request = new HttpRequest(url, params, this, true, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				// Returns without touching views once onDestroy has nulled mList.
				if (mList == null) {
					return;
				}
				// Status 0 and -1 carry a JSON array; 1 and 2 show msg and undo the page step;
				// other statuses only close the indicators.
				if (status == 0 || status == -1) {
					Gson gson = new Gson();
					MineFansBean[] list = gson.fromJson(jsonString, MineFansBean[].class);
					if (isRefresh) {
						mList.clear();
					}
					if (list != null && list.length > 0) {
						mList.addAll(Arrays.asList(list));
						// Page 2 with 4 rows appends them and ends paging, with p still 2.
						if (list.length != 10) {
							isLoad = false;
						}
					} else {
						// 表示已经加载全部页数
						isLoad = false;
						if (p > 1) {
							// An empty reply returns p to the last loaded page; for example, 3
							// becomes 2.
							p = p - 1;
						}
						if (mList.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							// The no-data text shows only when the whole list is empty.
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					initAdapter();
					if (type_tag == 5) {
						// Runs after every successful reply for type 5, footer loads included, not
						// only after the first page.
						reqClearMsgNum();
					}
				} else if (status == 2) {
					if (p > 1) {
						p = p - 1;
					}
					ToastUtil.showShort(MineFansActivity.this, msg);
				} else if (status == 1) {
					if (p > 1) {
						p = p - 1;
					}
					ToastUtil.showShort(MineFansActivity.this, msg);
				}
				// Called for every status so that the indicators never stay active.
				closeRefreshOrLoad();
			}

			@Override
			public void onFailed() {
				// Rolls back the footer load's increment so the same page is requested next time.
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
		// Every later reply appends until onHeaderRefresh sets this back.
		isRefresh = false;
		if (isLoad) {
			// 加载页数
			p = p + 1;
			reqFans();
		} else {
			// With paging finished, no request goes out; the finished toast appears only when rows
			// exist.
			if (mList.size() > 0) {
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
		p = 1;
		isLoad = true;
		isRefresh = true;
		// Hidden up front; the callback shows it again only if the reply leaves the list empty.
		noDataLayout.setVisibility(View.GONE);
		reqFans();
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

	// 更新最新消息数
	private void reqClearMsgNum() {
		String url = "/api/socialMessage/resetSocialMessageData?";
		RequestParams params = new RequestParams();
		// Only fansnum is set to "0"; commentnum and likenum are sent as empty strings.
		params.addBodyParameter("commentnum", "");
		params.addBodyParameter("likenum", "");
		params.addBodyParameter("fansnum", "0");
		// Both callbacks are empty, so the result and any failure are ignored.
		@SuppressWarnings("unused")
		HttpRequest request = new HttpRequest(url, params, this, false, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
			}

			@Override
			public void onFailed() {
			}
		});

	}

}
