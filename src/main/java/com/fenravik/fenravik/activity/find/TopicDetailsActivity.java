/*
 * Shows one topic's header (image, name, date, introduction and an optional linked activity) above
 * a paged list of posts that belong to the topic. initialize binds the views, reads topicId from
 * the launching intent and requests the topic detail once. onStart then calls onHeaderRefresh,
 * which resets paging and calls reqDynamic. A footer pull advances p and asks for the next page of
 * 10. Each list response either replaces or extends dynamicList depending on isRefresh, closes
 * both pull indicators and pushes the list into the adapter. The right title button opens the
 * publish screen with the fetched topic, and tapping a row opens that post's details.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.MineDynamicAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.beans.TopicBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.XListView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView mPullToRefreshView;
    private TextView noDataLayout;// 没发布话题
    private ArrayList<DynamicBean> dynamicList;
    private MineDynamicAdapter adapter;
    private XListView lv;
    private ImageView iv;
    private TextView tv_titel, tv_ctime, tv_introduce, tv_title, tv_time;
    private ImageView iv_bg;
    private LinearLayout ll_event;
    private String topicId;
    private HttpRequest request;
    private Intent intent;
    /**
     * Topic detail parsed in reqTopicDetails; null until that response succeeds, and passed
     * unchanged to the publish screen.
     */
    private TopicBean bean;
    /**
     * Page index sent as pageIndex, starting at 1. A footer load increments it before requesting,
     * and a failed or non-zero-code response steps it back, so after each reply it names the last
     * page actually loaded.
     */
    private int p = 1;
    /**
     * Whether another page may exist. A header refresh sets it to true; it turns false when a page
     * brings fewer than 10 items or the server answers -1.
     */
    private boolean isLoad = true;
    /**
     * When true, the next successful list response replaces dynamicList instead of appending to
     * it. A header refresh sets it and a footer load clears it.
     */
    private boolean isRefresh = true;

    @Override
    protected void initialize() {

        contentView(R.layout.ac_topic_details);
        setTitleName(getString(R.string.find_topic_details));
        setIbRightImg(R.drawable.find_qd);
        noDataLayout = (TextView) findViewById(R.id.tv_no_data);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);

        lv = (XListView) findViewById(R.id.lv_x);
        iv = (ImageView) findViewById(R.id.iv);
        // Focus is put on the header image so the screen does not open with focus on the list.
        iv.setFocusable(true);
        iv.setFocusableInTouchMode(true);
        iv.requestFocus();
        tv_titel = findTextViewById(R.id.tv_titel);
        tv_ctime = findTextViewById(R.id.tv_ctime);
        tv_introduce = findTextViewById(R.id.tv_introduce);
        lv.setOnItemClickListener(this);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_title = findTextViewById(R.id.tv_title);
        tv_time = findTextViewById(R.id.tv_time);
        ll_event = findLinearLayoutById(R.id.ll_event);
        topicId = getIntent().getStringExtra("topicId");
        dynamicList = new ArrayList<DynamicBean>();
        // Only the topic detail is requested here; the first list page comes from onStart.
        reqTopicDetails();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from a pushed screen; the list is reloaded from
        // page 1, so pages added by load-more are not appended twice.
        onHeaderRefresh(null);
    }

    /**
     * 请求吧详情
     * 
     */
    private void reqTopicDetails() {
        String url = "/api/topicContentapi/detail?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("topicId", topicId);
        new HttpRequest(url, params, this, false, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int code, String message, String data) {
                // Code 0 parses data as a TopicBean and fills the header; -1, 1 and 2 only show
                // the server message, and any other code is ignored.
                if (code == 0) {
                    Gson gson = new Gson();
                    bean = gson.fromJson(data, TopicBean.class);
                    setContent(bean);
                } else if (code == -1) {
                    ToastUtil.showShort(TopicDetailsActivity.this, message);
                } else if (code == 2) {
                    ToastUtil.showShort(TopicDetailsActivity.this, message);
                } else if (code == 1) {
                    ToastUtil.showShort(TopicDetailsActivity.this, message);
                }
            }

            @Override
            public void onFailed() {
            }
        });

    }

    private void setContent(final TopicBean bean) {
        ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + bean.imgUrl, iv, ImageUtil.getImageOptionsLong());
        tv_titel.setText(bean.topicName);
        // ctime must be a numeric string, or Long.parseLong throws NumberFormatException.
        tv_ctime.setText(DateUtil.getStringByFormat(Long.parseLong(bean.ctime), "yyyy-MM-dd"));
        tv_introduce.setText(bean.content);
        // A null or empty activityName hides the event block; otherwise the block shows the
        // activity's image and title, and tapping it opens EventDetailsActivity with activityId as
        // contentId.
        if (!TextUtils.isEmpty(bean.activityName)) {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + bean.adimg, iv_bg, ImageUtil.getImageOptionsLong());
            tv_title.setText(bean.activityName);
            tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(bean.ctime), "yyyy-MM-dd"));
            ll_event.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    intent = new Intent(TopicDetailsActivity.this, EventDetailsActivity.class);
                    // With CLEAR_TOP, an EventDetailsActivity already in the task is brought
                    // forward and the activities above it are finished, instead of a second copy
                    // being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("contentId", bean.activityId);
                    AnimationUtil.startActivityAnimation(TopicDetailsActivity.this, intent);
                }
            });
        } else {
            ll_event.setVisibility(View.GONE);
        }

    }

    @Override
    public void ibClickRight() {
        intent = new Intent(this, PublishDynamicActivity.class);
        intent.putExtra("TYPE", 2);
        // bean is still null if the detail response has not arrived or did not return code 0.
        intent.putExtra("TopicBean", bean);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(this, DynamicDetailsActivity.class);
        DynamicBean bean = (DynamicBean) parent.getItemAtPosition(position);
        // The "dynamicId" extra carries the whole DynamicBean, not only an id.
        intent.putExtra("dynamicId", bean);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    /**
     * 初始化列表
     * 
     */
    private void initAdapter() {
        // The first call creates the adapter over dynamicList; later calls hand the same list back
        // through refresh.
        if (adapter == null) {
            adapter = new MineDynamicAdapter(this, dynamicList, R.layout.item_dynamic);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(dynamicList);
        }

    }

    /**
     * 请求吧列表
     * 
     */
    private void reqDynamic() {

        String url = "/api/dynamicContentapi/page?";
        RequestParams params = new RequestParams();
        // This page size must match the 10 in the callback's length check, which decides when
        // paging stops.
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        params.addBodyParameter("rules", "2");
        params.addBodyParameter("topicId", topicId);
        request = new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int code, String message, String data) {
                // dynamicList is null only after onDestroy, so a reply that arrives after the
                // screen is gone is dropped here.
                if (dynamicList == null) {
                    return;
                }
                if (code == 0) {
                    if (isRefresh) {
                        dynamicList.clear();
                    }
                    Gson gson = new Gson();
                    DynamicBean[] list = gson.fromJson(data, DynamicBean[].class);
                    dynamicList.addAll(Arrays.asList(list));
                    // Any count other than 10 ends paging. For example, page 3 returning 4 items
                    // appends them and sets isLoad false, so the next footer pull only shows the
                    // load-finished toast.
                    if (list.length != 10) {
                        isLoad = false;
                    }
                } else if (code == -1) {
                    isLoad = false;
                    // p is stepped back so the page that failed is requested again on the next
                    // footer pull; page 1 is never stepped below 1.
                    if (p > 1) {
                        p--;
                    }
                    if (dynamicList.size() > 0) {

                    }
                    ToastUtil.showShort(TopicDetailsActivity.this, message);
                } else if (code == 2) {
                    if (p > 1) {
                        p--;
                    }

                    ToastUtil.showShort(TopicDetailsActivity.this, message);
                } else if (code == 1) {
                    if (p > 1) {
                        p--;
                    }
                    ToastUtil.showShort(TopicDetailsActivity.this, message);
                }
                // For every success callback, whatever the code, both indicators are closed and
                // the adapter sees the current list.
                closeRefreshOrLoad();
                initAdapter();
            }

            @Override
            public void onFailed() {
                // This stops the indicators and steps p back; the list and isLoad are left unchanged.
                if (p > 1) {
                    p--;
                }
                closeRefreshOrLoad();
                
            }
        });
    }

    /**
     * 关闭刷新与加载
     * 
     */
    private void closeRefreshOrLoad() {
        // Both finish calls are made because the caller does not track which indicator started the
        // request.
        mPullToRefreshView.onFooterLoadFinish();
        mPullToRefreshView.onHeaderRefreshFinish();

    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Cleared before requesting so the next page is appended, not used to replace the list.
        isRefresh = false;
        if (isLoad) {
            p++;
            reqDynamic();
        } else {
            // With paging finished, the toast depends on whether anything was ever loaded: a
            // load-finished notice for a non-empty list and a no-data notice for an empty one.
            if (dynamicList.size() > 0) {
                ToastUtil.showShort(TopicDetailsActivity.this, getString(R.string.str_load_finish));
                closeRefreshOrLoad();
            } else {
                // 数据不够，避免上次加载失败再正常加载
                closeRefreshOrLoad();
                ToastUtil.showShort(TopicDetailsActivity.this, R.string.net_no_data);
            }
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting p, isLoad and isRefresh together restarts paging from page 1, replaces the
        // list and allows footer loads again.
        p = 1;
        isLoad = true;
        isRefresh = true;
        reqDynamic();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the list to null is what makes late list callbacks return early.
        if (dynamicList != null) {
            dynamicList.clear();
            dynamicList = null;
        }
        if (adapter != null) {
            adapter = null;
        }

    }

}
