/*
 * Shows a paged list of donation records, either for the current user or, when an "otheruserid"
 * extra is given, for that user with their nickname in the title. req posts pageSize 10 and the
 * page number p. Its callback fills mList, shows the calorie and money totals from the first page
 * and binds the list through initAdapter. The page number p and the flags isLoad and isRefresh are
 * shared between the pull-up and pull-down handlers and the response callback. A failed or empty
 * page moves p back so the next load asks for the same page again.
 */
package com.fenravik.fenravik.activity.wristband;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.DonateRecordAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DonateRecordBean;
import com.fenravik.fenravik.beans.DonationLogData;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描        述 捐赠记录
 */
public class DonateRecordActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterLoadListener {

    private DonateRecordAdapter adapter;

    private ListView listView;

    private ArrayList<DonateRecordBean> mList;

    private PullToRefreshView mPullToRefreshView;// 刷新控件


    /**
     * 1-based page number sent as pageIndex. onFooterLoad increments it before a request, and it
     * is decremented whenever a page beyond the first brings nothing.
     */
    private int p = 1;

    private String otheruserid;

    private TextView noDataLayout;

    // 判断是否可以刷新加载
    private boolean isLoad = true, isRefresh = true;

    private TextView tv_donate_ka, tv_donate_money; //捐赠卡路里，捐赠钱数



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initialize() {
        contentView(R.layout.ac_donate_record);

        otheruserid = getIntent().getStringExtra("otheruserid");
        String nickname = getIntent().getStringExtra("nickname");

        // With no other user id, the screen shows the current user's own records and the plain
        // title.
        if (!TextUtils.isEmpty(otheruserid)) { // 他人捐赠记录
            setTitleName(nickname + "的" + getResources().getString(R.string.donate_record));
        } else {
            setTitleName(getResources().getString(R.string.donate_record));
        }

        noDataLayout = findTextViewById(R.id.tv_no_data);
        tv_donate_ka = findTextViewById(R.id.tv_donate_ka);
        tv_donate_money = findTextViewById(R.id.tv_donate_money);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (ListView) findViewById(R.id.listView);

        // Pull-down refresh is switched off, so paging moves forward only, through pull-up
        // loading.
        mPullToRefreshView.setPullRefreshEnable(false);// 关闭下拉刷新
        mPullToRefreshView.setOnFooterLoadListener(this);// 打开上拉加载

        mList = new ArrayList<DonateRecordBean>();
        // The first request runs with p = 1 and isRefresh = true.
        req();
    }


    private void initAdapter() {
        if (adapter == null) {
            adapter = new DonateRecordAdapter(this, mList, R.layout.item_donate_record);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
    }

    private void req() {

        String url = "/api/donation/record?";

        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));

        if (!TextUtils.isEmpty(otheruserid)) {
            params.addBodyParameter("otheruserid", otheruserid);
        }

        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // mList is nulled in onDestroy, so a response that arrives after the screen is
                // gone is dropped here.
                if (mList == null)
                    return;
                // Both 0 and -1 are treated as success and parsed.
                if (status == 0 || status == -1) { //成功
                    Gson gson = new Gson();
                    DonationLogData list = gson.fromJson(jsonString,
                            DonationLogData.class);

                    // The totals come only with page 1, so later pages leave them unchanged.
                    if (p == 1) {
                        tv_donate_ka.setText(list.sum_calorie);
                        tv_donate_money.setText(list.sum_money);
                    }

                    // 是否清空
                    if (isRefresh) {
                        mList.clear();
                    }

                    // 再次赋值
                    if (list.list != null && list.list.length > 0) {
                        mList.addAll(Arrays.asList(list.list));
                        // A page with fewer than 10 items is the last one. For example, with 23
                        // records the pages hold 10, 10 and 3, and the third page stops loading.
                        // With exactly 20, a third request comes back empty, and the else branch
                        // moves p back to 2.
                        if (list.list.length != 10) { // 停止上拉加载
                            isLoad = false;
                        }
                    } else {
                        isLoad = false;
                        if (p > 1)
                            p--;

                        // The empty-data label changes only on an empty page, so a page that
                        // brings items leaves it as it was.
                        if (mList.size() > 0) {// 判断是否有数据
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    // The adapter is created on the first response and only refreshed after that,
                    // so the ListView keeps one adapter.
                    initAdapter();
                } else if (status == 2) {
                    if (p > 1)
                        p--;
                    ToastUtil.showShort(DonateRecordActivity.this, msg);
                } else if (status == 1) {
                    if (p > 1)
                        p--;
                    ToastUtil.showShort(DonateRecordActivity.this, msg);
                }

                // Both indicators are closed after every response, whatever its status, so the
                // spinner never stays on screen.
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
     * 关闭刷新或者加载
     */
    private void closeRefreshOrLoad() {
        mPullToRefreshView.onFooterLoadFinish(); // 关闭上拉加载
        mPullToRefreshView.onHeaderRefreshFinish(); // 关闭下拉刷新
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // A pull-up always appends, so the next response must not clear the list.
        isRefresh = false;
        if (isLoad) {
            p++;
            req();
        } else {
            if (mList.size() > 0) {// 判断是否有数据
                ToastUtil.showShort(this, getString(R.string.str_load_finish));
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            closeRefreshOrLoad();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Paging is reset so the response replaces the list with page 1 and loading is allowed
        // again.
        p = 1;
        isLoad = true;
        isRefresh = true;
        noDataLayout.setVisibility(View.GONE);
        req();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mList is nulled so that a response still in flight returns early in the callback.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }
}
