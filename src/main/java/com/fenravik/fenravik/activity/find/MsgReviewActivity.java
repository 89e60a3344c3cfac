package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.MsgReviewAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.beans.MsgReviewBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 消息中心——评论 。 赞
 *
 */
public class MsgReviewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshView.OnFooterLoadListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView lv;

	private MsgReviewAdapter adapter;
	private ArrayList<MsgReviewBean> mList;
	private PullToRefreshView mPullToRefreshView;
	private TextView noDataLayout;

	private int type_tag = 0;
	RequestParams params;
	private int pageIndex = 1;
	String url;

	private boolean isLoad = true;// 是否加载
	private boolean isRefresh = true;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_mine_list);
		noDataLayout = (TextView) findViewById(R.id.tv_no_data);

		type_tag = getIntent().getIntExtra("TYPE", 0);
		if (type_tag == 1) {
			setTitleName(getString(R.string.find_msg_review));
		} else if (type_tag == 2) {
			setTitleName(getString(R.string.find_zan));
		}

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		mList = new ArrayList<MsgReviewBean>();
		// The first page loads through the same path as a pull-down refresh; the view argument is
		// not used, so null is passed.
		onHeaderRefresh(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DynamicDetailsActivity.class);
		MsgReviewBean bean = (MsgReviewBean) parent
				.getItemAtPosition(position);
		DynamicBean dynamicBean=new DynamicBean();
		// Only the dynamicId is filled in; the details screen receives it wrapped in a DynamicBean
		// under the "dynamicId" key.
		dynamicBean.dynamicId=bean.dynamicId;
		intent.putExtra("dynamicId", dynamicBean);
		AnimationUtil.startActivityAnimation(this, intent);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new MsgReviewAdapter(this, mList, R.layout.item_msg_review);
			lv.setAdapter(adapter);
		} else {
			adapter.refresh(mList);
		}
		adapter.setType(type_tag);
	}

	private void reqFans() {
		if (type_tag == 1) {
			url = "/api/dynamicComment/pageByUserId?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(pageIndex));
		} else if (type_tag == 2) {
			url = "/api/dynamicLike/pageByUserId?";
			params = new RequestParams();
			params.addBodyParameter("pageSize", String.valueOf(10));
			params.addBodyParameter("pageIndex", String.valueOf(pageIndex));
		}

		new HttpRequest(url, params, this, true, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if (mList == null) {
					return;
				}
				// Status -1 is parsed as a list here, the same as success.
				if (status == 0 || status==-1) {
					Gson gson = new Gson();
					MsgReviewBean[] list = gson.fromJson(jsonString,
							MsgReviewBean[].class);

					// A header refresh replaces the list, while a footer load appends to it.
					if (isRefresh) {
						mList.clear();
					}
					if (list != null && list.length > 0) {
						mList.addAll(Arrays.asList(list));
						// The page size is 10, so a short page is the last one. For example, pages
						// of 10 and then 7 items set isLoad to false after the second page.
						if (list.length != 10) {
							isLoad = false;
						}
					} else {
						isLoad = false;
						// An empty page rolls pageIndex back to the last page that returned data.
						// For example, an empty page 3 leaves pageIndex at 2, but never below 1.
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						if (mList.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					initAdapter();

					// A page that loads with status 0 or -1 resets this type's unread count on the
					// server, even when that page is empty.
					reqClearMsgNum();

				} else if (status == 2) {
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					ToastUtil.showShort(MsgReviewActivity.this, msg);
				} else if (status == 1) {
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					ToastUtil.showShort(MsgReviewActivity.this, msg);
				}
				// Both the header and footer indicators are closed whatever the status, because
				// either gesture may have started the request.
				closeRefreshOrLoad();
			}

			@Override
			public void onFailed() {
				if (pageIndex > 1) {
					pageIndex = pageIndex - 1;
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
		isRefresh = false;
		if (isLoad) {
			// pageIndex advances before the request. Statuses 1 and 2 roll it back, but onFailed
			// does not.
			pageIndex++;
			reqFans();
		} else {
			if (mList.size() > 0) {
				ToastUtil.showShort(this,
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
		pageIndex = 1;
		isLoad = true;
		isRefresh = true;
		// The no-data text is hidden at the start of a refresh and shown again only if the result
		// is empty.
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

	private void reqClearMsgNum() {
		String url="/api/socialMessage/resetSocialMessageData?";
		RequestParams params=new RequestParams();
		// Only the current type's count is sent as "0"; the other counts are sent as empty
		// strings.
		if(type_tag ==1){
			params.addBodyParameter("commentnum", "0");
		}else{
			params.addBodyParameter("commentnum", "");
		}
		if(type_tag ==2){
			params.addBodyParameter("likenum", "0");
		}else{
			params.addBodyParameter("likenum", "");
		}
		params.addBodyParameter("fansnum", "");
		new HttpRequest(url, params, this, false, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
}
