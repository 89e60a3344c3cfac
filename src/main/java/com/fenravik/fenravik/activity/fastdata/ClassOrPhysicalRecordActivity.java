/*
 * Shows a paged list of class or physical-test records for a chosen period, selected by the TYPE
 * extra (1 class, 2 physical, missing defaults to 1). The period comes from the current-month,
 * last-month and current-year tabs, or from the start and end date fields plus the submit button.
 * Each choice resets paging through onHeaderRefresh, which calls reqClass. reqClass posts page p
 * at ten rows per page, and its callback either replaces or appends to mList depending on
 * isRefresh before updating the adapter. Row zero of mList is kept as a header bean built from
 * string resources, so emptiness checks test for a size greater than one.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.ClassRecordAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.ClassBean;
import com.fenravik.fenravik.beans.TrainingRecordsBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.WheelDateDialog;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 上课以及体测的记录Activity
 *
 */
public class ClassOrPhysicalRecordActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView mPullToRefreshView;
    private TextView tv_current_month, tv_last_month, tv_current_year,
            tv_start_time, tv_end_time, noDataLayout;
    private Button btn_summit;
    /**
     * type holds the period code sent to the server: "1", "2" or "3" for the preset tabs, or empty
     * for a custom range, in which case starttime and endtime are sent instead.
     */
    private String type, starttime, endtime;
    private ListView lv;
    private ClassRecordAdapter adapter;
    private ArrayList<TrainingRecordsBean> mTrainList;
    private ArrayList<ClassBean> mList;
    /**
     * Header row that is re-added at index 0 after every clear, so the list shows column titles
     * even when there are no records.
     */
    private ClassBean bean;
    private HttpRequest request;
    /**
     * One-based page index; it is incremented before a footer load and stepped back when that load
     * brings nothing or fails.
     */
    private int p = 1;
    private int now_year, now_month, now_day;
    /**
     * isLoad says whether another page may exist; isRefresh says whether the next response
     * replaces the list or is appended to it.
     */
    private boolean isLoad = true, isRefresh = true;
    /**
     * 1 selects class records and 2 physical records; it picks the title, the header texts and the
     * endpoint used in reqClass.
     */
    private int type_tag;
    String url;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_class_record);

        noDataLayout = (TextView) findViewById(R.id.tv_no_data);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);

        btn_summit = (Button) findViewById(R.id.btn_summit);
        lv = (ListView) findViewById(R.id.lv);
        tv_current_month = findTextViewById(R.id.tv_current_month);
        tv_last_month = findTextViewById(R.id.tv_last_month);
        tv_current_year = findTextViewById(R.id.tv_current_year);
        tv_start_time = findTextViewById(R.id.tv_start_time);
        tv_end_time = findTextViewById(R.id.tv_end_time);

        tv_current_month.setOnClickListener(this);
        tv_last_month.setOnClickListener(this);
        tv_current_year.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_summit.setOnClickListener(this);

        type_tag = getIntent().getIntExtra("TYPE", 1);
        if (type_tag == 1) {
            setTitleName(getString(R.string.class_record));
            mList = new ArrayList<>();
            bean = new ClassBean();
            bean.name = getString(R.string.class_club);
            bean.CHECKTIME = getString(R.string.class_time);
            bean.DIRECTION = getString(R.string.class_num);
            mList.add(bean);
        } else if (type_tag == 2) {
            setTitleName(getString(R.string.physical_record));
            mList = new ArrayList<>();
            bean = new ClassBean();
            bean.name = getString(R.string.physical_club);
            bean.CHECKTIME = getString(R.string.physical_time);
            bean.DIRECTION = getString(R.string.physical_num2);
            mList.add(bean);
        }
        initAdapter();

        Calendar calendar = Calendar.getInstance();
        now_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 month used in the date
        // texts and passed to tianshu.
        now_month = calendar.get(Calendar.MONTH) + 1;
        now_day = calendar.get(Calendar.DAY_OF_MONTH);

        // Simulates a tap on the current-month tab, so the screen opens with that period
        // highlighted and its first page requested through onClick.
        tv_current_month.performClick();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_summit:
                // An empty type makes reqClass send the chosen start and end dates instead of a
                // period code.
                type = "";
                starttime = tv_start_time.getText().toString().trim();
                endtime = tv_end_time.getText().toString().trim();
                // Turning both texts into yyyyMMdd numbers lets a plain long comparison order
                // them, since the year outweighs the month and the month outweighs the day; a
                // start after the end stops here with a toast and sends no request.
                long st = Long.parseLong(DateUtil.timeTo(starttime,
                        "yyyy-MM-dd", "yyyyMMdd"));
                long et = Long.parseLong(DateUtil.timeTo(endtime, "yyyy-MM-dd",
                        "yyyyMMdd"));
                if (st > et) {
                    ToastUtil.showShort(this, "日期时段选择有误");
                    return;
                }
                switchTab(R.id.btn_summit);
                onHeaderRefresh(null);
                break;
            case R.id.tv_current_month:
                // The current month runs from day 01 to the day that tianshu gives for this year
                // and month; the texts are only shown, while type "1" is what the server receives.
                tv_start_time.setText(now_year + "-" + (now_month) + "-"
                        + "01");
                tv_end_time.setText(now_year + "-" + (now_month) + "-"
                        + WheelDateDialog.tianshu(now_year, now_month));
                type = "1";
                switchTab(R.id.tv_current_month);
                onHeaderRefresh(null);
                break;
            case R.id.tv_last_month:
                // January's previous month is December of the previous year
                int lastYear = now_month == 1 ? now_year - 1 : now_year;
                int lastMonth = now_month == 1 ? 12 : now_month - 1;
                tv_start_time.setText(lastYear + "-" + lastMonth + "-"
                        + "01");
                tv_end_time.setText(lastYear + "-" + lastMonth + "-"
                        + WheelDateDialog.tianshu(lastYear, lastMonth));
                type = "2";
                switchTab(R.id.tv_last_month);
                onHeaderRefresh(null);
                break;
            case R.id.tv_current_year:
                // Whole current year; type "3" is what is sent, and the two date texts are for
                // display.
                tv_start_time.setText(now_year + "-01-01");
                tv_end_time.setText(now_year + "-12-31");
                type = "3";
                switchTab(R.id.tv_current_year);
                onHeaderRefresh(null);
                break;
            case R.id.tv_start_time:
                // Picking a date only updates the field; nothing is requested until the submit
                // button is pressed.
                WheelDateDialog dateDialog1 = new WheelDateDialog(this, "", 2010, new WheelDateDialog.DialogClick() {
                    @Override
                    public void rightBtn(String date) {
                        tv_start_time.setText(date);
                    }
                });
                dateDialog1.showDialog();
                break;
            case R.id.tv_end_time:
                // Same as the start field, but the picked date goes into the end field.
                WheelDateDialog dateDialog2 = new WheelDateDialog(this, "", 2010, new WheelDateDialog.DialogClick() {
                    @Override
                    public void rightBtn(String date) {
                        tv_end_time.setText(date);
                    }
                });
                dateDialog2.showDialog();
                break;

        }

    }

    /**
     * Builds the adapter on first use and afterwards hands it the same mList to redraw, so the
     * list view keeps a single adapter.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new ClassRecordAdapter(this, mList, R.layout.item_class);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
    }

    /**
     * Sends one page request; the endpoint depends on type_tag and the filter depends on whether
     * type is empty, while the result handler updates the paging state and the empty view.
     */
    private void reqClass() {
        if (type_tag == 1) {
            url = "/api/cas/getGeMemberTrainingClass?";
        } else if (type_tag == 2) {
            url = "/api/cas/getGeMemberCheckio?";
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));

        if (TextUtils.isEmpty(type)) {
            params.addBodyParameter("starttime", starttime);
            params.addBodyParameter("endtime", endtime);
        } else {
            params.addBodyParameter("type", type);
        }

        request = new HttpRequest(url, params, this, true,
                new HttpResultCallBack() {

                    @Override
                    public void onSuccessful(int status, String msg,
                                             String jsonString) {
                        // mList is nulled in onDestroy, so a response that arrives after the
                        // screen is closed is dropped here.
                        if (mList == null) {
                            return;
                        }
                        // Status 0 treats the body as a JSON array of records; a null
                        // or empty array ends paging.
                        if (status == 0) {
                            Gson gson = new Gson();
                            ClassBean[] list = gson.fromJson(jsonString, ClassBean[].class);
                            // A refresh starts again from the header row; a footer load keeps the
                            // existing rows and appends to them.
                            if (isRefresh) {
                                mList.clear();
                                mList.add(bean);
                            }
                            if (list != null && list.length > 0) {
                                mList.addAll(Arrays.asList(list));
                                // A short page means there are no more rows: with 23 records the
                                // pages return 10, 10 and 3, and the third one stops further
                                // footer loads.
                                if (list.length != 10) {
                                    isLoad = false;
                                }
                            } else {
                                isLoad = false;
                                // Steps back the page that onFooterLoad advanced, so p stays on
                                // the last page that held data and never goes below 1.
                                if (p > 1) {
                                    p = p - 1;
                                }
                                // the first row is always the header bean
                                if (mList.size() > 1) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            initAdapter();
                        } else if (status == -1) {
                            isLoad = false;
                            if (p > 1) {
                                p = p - 1;
                            }
                            if (isRefresh) {
                                // no records in this period: only the header row stays
                                mList.clear();
                                mList.add(bean);
                                initAdapter();
                            }

                            if (mList.size() > 1) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            ToastUtil.showShort(ClassOrPhysicalRecordActivity.this,
                                    msg);
                        } else if (status == 2) {
                            if (p > 1) {
                                p = p - 1;
                            }
                            ToastUtil.showShort(ClassOrPhysicalRecordActivity.this, msg);
                        } else if (status == 1) {
                            if (p > 1) {
                                p = p - 1;
                            }
                            ToastUtil.showShort(ClassOrPhysicalRecordActivity.this, msg);
                        }
                        // Runs for every status, including ones not listed above, so neither the
                        // header nor the footer indicator is left running.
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

    /**
     * Ends both the pull-down and the pull-up indicators, since callers do not track which one
     * started the request.
     */
    private void closeRefreshOrLoad() {
        mPullToRefreshView.onFooterLoadFinish();
        mPullToRefreshView.onHeaderRefreshFinish();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        isRefresh = false;
        if (isLoad) {
            p++;
            reqClass();
        } else {
            if (mList.size() > 1) {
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
        reqClass();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping mList makes late callbacks return early through the null check in onSuccessful.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Resets the three tabs to a transparent background with gray text and the submit button to
     * its gray background, then highlights only the view whose id is passed; an unknown id leaves
     * all of them unselected.
     */
    private void switchTab(int res) {
        tv_current_month.setBackgroundColor(Color.TRANSPARENT);
        tv_current_month.setTextColor(getResources().getColor(
                R.color.gray_deep));
        tv_last_month.setBackgroundColor(Color.TRANSPARENT);
        tv_last_month.setTextColor(getResources().getColor(R.color.gray_deep));
        tv_current_year.setBackgroundColor(Color.TRANSPARENT);
        tv_current_year
                .setTextColor(getResources().getColor(R.color.gray_deep));

        btn_summit.setBackgroundResource(R.drawable.order_btn_gray_bg);
        btn_summit.setTextColor(getResources().getColor(R.color.black));

        switch (res) {
            case R.id.tv_current_month:
                tv_current_month
                        .setBackgroundResource(R.drawable.fast_swich_round_left);
                tv_current_month.setTextColor(getResources().getColor(
                        R.color.white));
                break;
            case R.id.tv_last_month:
                tv_last_month.setBackgroundColor(getResources().getColor(
                        R.color.btn_orange));
                tv_last_month.setTextColor(getResources()
                        .getColor(R.color.white));
                break;
            case R.id.tv_current_year:
                tv_current_year
                        .setBackgroundResource(R.drawable.fast_swich_round_right);
                tv_current_year.setTextColor(getResources().getColor(
                        R.color.white));
                break;
            case R.id.btn_summit:
                btn_summit.setBackgroundResource(R.drawable.btn_orange_bg);
                btn_summit.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

}
