/*
 * Shows a paged list of points-detail records fetched from the server, with pull-down to reload
 * and pull-up to append. onHeaderRefresh and onFooterLoad set the shared paging state (p, isLoad,
 * isRefresh) and call reqIntegral, whose callback merges the parsed page into mList, adjusts that
 * state, ends the pull animation and rebinds the adapter. initialize must run first, because it
 * creates mList and wires the listeners before it starts the first load through onHeaderRefresh.
 * onDestroy nulls mList so that a response arriving afterwards is ignored.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.IntegralDetailsAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.IntegralDetailsBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class IntegralDetailsActivity extends BaseActivity implements
        PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * One-based index of the page last requested. It is stepped back when a request fails, so the
     * next pull-up retries that page instead of skipping it.
     */
    private int p = 1;
    /**
     * True while more pages may exist. It is cleared when a page comes back with fewer than 10
     * rows, when flag -1 arrives, or when the list stays empty.
     */
    private boolean isLoad = true;
    /**
     * True when the next response should replace mList rather than append to it; header refresh
     * sets it and footer load clears it.
     */
    private boolean isRefresh = true;
    private ListView lv;
    private IntegralDetailsAdapter adapter;
    private ArrayList<IntegralDetailsBean> mList;// 集合
    private PullToRefreshView mPullToRefreshView;
    private HttpRequest request;
    private TextView noDataLayout;// 没有数据

    @Override
    protected void initialize() {
        contentView(R.layout.ac_mine_list);
        setTitleName(getString(R.string.integral_detail));
        noDataLayout = (TextView) findViewById(R.id.tv_no_data);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        lv = (ListView) findViewById(R.id.lv);
        mList = new ArrayList<IntegralDetailsBean>();
        // Starts the first page load through the same path as a pull-down, passing a null view
        // since no gesture occurred.
        onHeaderRefresh(null);
    }

    private void initAdapter() {
        // The adapter is created and attached only on the first rebind; later rebinds reuse it and
        // pass the same mList to refresh.
        if (adapter == null) {
            adapter = new IntegralDetailsAdapter(this, mList,
                    R.layout.item_integral);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
    }

    private void reqIntegral() {
        String url = "/api/cas/getGeMemberPointsDetail?";
        RequestParams params = new RequestParams();
        // A page size of 10 must match the length check in the callback, which treats any shorter
        // page as the last one.
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        request = new HttpRequest(url, params, this, true,
                new HttpResultCallBack() {

                    @Override
                    public void onSuccessful(int flag, String msg, String result) {
                        // mList is null after onDestroy, so a response that arrives after the
                        // screen closed is dropped here.
                        if (mList == null) {
                            return;
                        }
                        if (flag == 0) {
                            if (isRefresh) {
                                mList.clear();
                            }
                            Gson gson = new Gson();

                            IntegralDetailsBean[] list = gson.fromJson(result,
                                    IntegralDetailsBean[].class);
                            mList.addAll(Arrays.asList(list));
                            // Example: 23 records arrive as pages of 10, 10 and 3. The third page
                            // has length 3, so isLoad turns false and further pull-ups only show
                            // the finished message.
                            if (list.length != 10) {
                                isLoad = false;
                            }

                            if (mList.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                isLoad = false;
                                // An empty list after this page means nothing was found, so the
                                // page counter steps back and the empty-state text is shown.
                                if (p > 1)
                                    p = p - 1;
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (flag == -1) {
                            isLoad = false;
                            if (p > 1)
                                p = p - 1;
                            if (mList.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            ToastUtil.showShort(IntegralDetailsActivity.this, msg);
                        } else if (flag == 2) {
                            if (p > 1)
                                p = p - 1;
                            ToastUtil.showShort(IntegralDetailsActivity.this, msg);
                        } else if (flag == 1) {
                            if (p > 1)
                                p = p - 1;
                            ToastUtil.showShort(IntegralDetailsActivity.this, msg);
                        }
                        // Every flag path ends both animations and rebinds the adapter, even when
                        // no rows changed.
                        closeRefreshOrLoad();
                        initAdapter();
                    }

                    @Override
                    public void onFailed() {
                        // A network failure leaves mList untouched; only the page index is rolled
                        // back, so a retry asks for the same page.
                        if (p > 1)
                            p = p - 1;
                        closeRefreshOrLoad();
                    }
                });

    }

    private void closeRefreshOrLoad() {
        // Both finish calls are made because nothing records whether a header refresh or a footer
        // load started the request.
        mPullToRefreshView.onFooterLoadFinish();
        mPullToRefreshView.onHeaderRefreshFinish();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // listView加载更多
        isRefresh = false;
        // When no pages remain, no request is sent; the animation is closed here, and the
        // empty-state text follows from whether mList has rows.
        if (isLoad) {
            p++;
            reqIntegral();
        } else {
            if (mList.size() > 0) {
                ToastUtil.showShort(this, getString(R.string.str_load_finish));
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
        // listView刷新
        p = 1;
        isLoad = true;
        isRefresh = true;
        reqIntegral();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing and nulling mList is what lets the callback's null check stop late responses
        // from touching the views.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }
}
