/*
 * Lists the member's contracts page by page, ten per request, with pull-down refresh and pull-up
 * loading into mList. onHeaderRefresh resets paging and calls reqContract, whose callback replaces
 * or appends rows and refreshes the list through initAdapter. Tapping any row opens the class
 * record screen, and the appointment text opens StoreWebActivity with TYPE 2.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.adapter.ContractAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.ContractBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的合同Activity
 *
 */
public class ContractActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView mPullToRefreshView;
    private ListView lv;
    private ArrayList<ContractBean> mList;
    private HttpRequest request;
    private int p = 1;
    private boolean isLoad = true, isRefresh = true;
    private ContractAdapter adapter;
    private TextView noDataLayout, tv_personal_appointment;
    /**
     * Taken once when the activity object is created and handed to the adapter on each refresh, so
     * every page uses the same reference time.
     */
    private Long nowTime = System.currentTimeMillis();

    @Override
    protected void initialize() {
        contentView(R.layout.ac_con_list);
        setTitleName(getString(R.string.fast_contract));
        noDataLayout = (TextView) findViewById(R.id.tv_no_data);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        lv = (ListView) findViewById(R.id.lv);
        tv_personal_appointment = (TextView) findViewById(R.id.tv_personal_appointment);

        lv.setOnItemClickListener(this);
        tv_personal_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractActivity.this, StoreWebActivity.class);
                intent.putExtra("TYPE", 2);
                AnimationUtil.startActivityAnimation(ContractActivity.this, intent);
            }
        });

        // The list must exist before the first request, because the callback returns early when
        // mList is null.
        mList = new ArrayList<>();
        onHeaderRefresh(null);
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new ContractAdapter(this, mList, R.layout.item_fast_contract);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
        adapter.setNowTime(nowTime);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Every row opens the same class-record view (TYPE 1); the tapped position is not passed
        // along.
        Intent intent = new Intent(this, ClassOrPhysicalRecordActivity.class);
        intent.putExtra("TYPE", 1);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    private void reqContract() {
        String url = "/api/cas/getGeMemberTraining?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        request = new HttpRequest(url, params, this, true,
                new HttpResultCallBack() {

                    @Override
                    public void onSuccessful(int status, String msg,
                                             String jsonString) {
                        if (mList == null) {
                            return;
                        }
                        // Status -1 goes through the same parsing as 0, so an empty or null array
                        // ends paging and switches on the empty view when no rows are left.
                        if (status == 0 || status == -1) {
                            Gson gson = new Gson();
                            ContractBean[] list = gson.fromJson(jsonString, ContractBean[].class);
                            // There is no header row here, so a refresh clears the list fully and
                            // an empty list means size 0.
                            if (isRefresh) {
                                mList.clear();
                            }
                            if (list != null && list.length > 0) {
                                mList.addAll(Arrays.asList(list));
                                // Fewer than ten rows marks the last page; with 14 contracts the
                                // second page holds 4 and stops further loads.
                                if (list.length != 10) {
                                    isLoad = false;
                                }
                            } else {
                                isLoad = false;
                                // Undoes the page advance made in onFooterLoad, never going below
                                // page 1.
                                if (p > 1) {
                                    p = p - 1;
                                }
                                if (mList.size() > 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }

                            }

                            initAdapter();
                        } else if (status == 2) {
                            if (p > 1) {
                                p = p - 1;
                            }
                            ToastUtil.showShort(ContractActivity.this, msg);
                        } else if (status == 1) {
                            if (p > 1) {
                                p = p - 1;
                            }
                            ToastUtil.showShort(ContractActivity.this, msg);
                        }
                        closeRefreshOrLoad();
                    }

                    @Override
                    public void onFailed() {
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
        isRefresh = false;
        if (isLoad) {
            p++;
            reqContract();
        } else {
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
        noDataLayout.setVisibility(View.GONE);
        reqContract();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mList makes callbacks that arrive after destruction return early.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }
}
