/*
 * Shows the signed-in member's details in a collapsible panel, with a paged list of payment
 * records below it, split across two tabs that share an animated underline. initialize looks up
 * the views, sizes the underline through initImageView, requests the member details once, and
 * clicks the first tab, which sets type_tag and starts a reload through onHeaderRefresh. reqRecord
 * picks its endpoint from type_tag and shares the paging state p, isLoad and isRefresh with
 * onHeaderRefresh and onFooterLoad. Record responses fill mList, update nowTime and rebind the
 * adapter with the current tab type.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.content.Intent;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.adapter.MyVipPayAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.MyVipInfoBean;
import com.fenravik.fenravik.beans.MyVipPayBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class MyVipActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {
    private TextView tv_name, tv_sex, tv_id, tv_tel, tv_work, tv_endtime,
            tv_one, tv_two, tv_renew, tv_vip_code;
    private RelativeLayout rl_info;
    private ImageView iv_xia;
    private LinearLayout ll_info;
    private MyVipPayAdapter adapter;
    private XListView lv; // 列表
    private ArrayList<MyVipPayBean> mList;// 集合
    /**
     * The selected tab: 1 and 2 choose the two record endpoints in reqRecord and are passed to the
     * adapter through setType. It is set only in onClick, just before the reload.
     */
    private int type_tag;

    /**
     * One-based page index of the last record request. It is rolled back after a failure or an
     * empty page, so the next pull-up asks for that page again.
     */
    private int p = 1;
    private boolean isLoad = true;
    private boolean isRefresh = true;
    private PullToRefreshView mPullToRefreshView;
    private RotateAnimation mRotateUpAnim;
    private RotateAnimation mRotateDownAnim;
    /**
     * Starts as the device clock. Each non-empty record page replaces it with the number the
     * server returns in msg, and every rebind hands it to the adapter.
     */
    private Long nowTime = System.currentTimeMillis();
    /**
     * Set by reqRecord from type_tag; it keeps its previous value when type_tag matches neither
     * branch.
     */
    String url;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_my_vip);
        setTitleName(getString(R.string.vip_my));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        // Pull-down is disabled, so header refreshes here come only from the tab clicks calling
        // onHeaderRefresh directly, while pull-up paging stays enabled.
        mPullToRefreshView.setPullRefreshEnable(false);
        lv = (XListView) findViewById(R.id.lv_x);
        iv_xia = findImageViewById(R.id.iv_xia);
        ll_info = findLinearLayoutById(R.id.ll_info);
        rl_info = findRelativeLayoutById(R.id.rl_info);
        tv_one = findTextViewById(R.id.tv_one);
        tv_two = findTextViewById(R.id.tv_two);
        tv_vip_code = findTextViewById(R.id.tv_vip_code);
        tv_name = findTextViewById(R.id.tv_name);
        tv_sex = findTextViewById(R.id.tv_sex);
        tv_id = findTextViewById(R.id.tv_id);
        tv_tel = findTextViewById(R.id.tv_tel);
        tv_work = findTextViewById(R.id.tv_work);
        tv_endtime = findTextViewById(R.id.tv_endtime);
        tv_renew = findTextViewById(R.id.tv_renew);

        rl_info.setOnClickListener(this);
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_renew.setOnClickListener(this);

        mList = new ArrayList<MyVipPayBean>();
        // Must run before the first tab click below, because lineChange reads offset, bmpW and
        // img_bottom_line, which are set here.
        initImageView();
        // Member details are requested once here; the record list is loaded separately by the tab
        // click that follows.
        reqVipDetail();
        // 默认点击签约
        tv_one.performClick();

        // The arrow animations are built after the first tab click but are only used when rl_info
        // is tapped. setFillAfter keeps the arrow at its end angle after each 300 ms rotation.
        mRotateUpAnim = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(300);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(300);
        mRotateDownAnim.setFillAfter(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume gives focus to tv_center, which is first made focusable in touch mode so
        // that requestFocus can succeed.
        tv_center.setFocusable(true);
        tv_center.setFocusableInTouchMode(true);
        tv_center.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_renew:

                Intent intent = new Intent(this, StoreWebActivity.class);
                intent.putExtra("TYPE", 2);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            case R.id.rl_info:
                // The detail panel toggles on each tap: the arrow turns to -180° when the panel
                // opens and back to 0° when it closes.
                if (ll_info.getVisibility() == View.VISIBLE) {
                    ll_info.setVisibility(View.GONE);
                    iv_xia.startAnimation(mRotateDownAnim);
                } else {
                    iv_xia.startAnimation(mRotateUpAnim);
                    ll_info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_one:
                // Each tab click moves the underline, switches type_tag and restarts paging from
                // page 1, so the list is replaced with the other record type.
                lineChange(0);
                type_tag = 1;
                onHeaderRefresh(null);
                break;
            case R.id.tv_two:
                lineChange(1);
                type_tag = 2;
                onHeaderRefresh(null);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化并设置适配器
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new MyVipPayAdapter(this, mList, R.layout.item_fast_contract);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
        // nowTime and type are set on every rebind, not only when the adapter is created, so the
        // adapter always holds the latest server number and the selected tab.
        adapter.setNowTime(nowTime);
        adapter.setType(type_tag);
    }

    /**
     * 会员信息
     */
    private void reqVipDetail() {
        String url = "/api/cas/getGeMemberDetail?";
        RequestParams params = new RequestParams();
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int flag, String msg, String result) {
                if (flag == 0) {
                    Gson gson = new Gson();
                    MyVipInfoBean bean = gson.fromJson(result, MyVipInfoBean.class);

                    // The card code comes from the cached user data, which VipBindActivity updates
                    // after a successful bind, not from this response.
                    tv_vip_code.setText(BMApplication.getUserData().mUserInfo.getCardcode());
                    tv_endtime.setText(bean.enddate);
                    tv_name.setText(bean.FITMEMBERNAME);
                    // A gender of "0" shows the women label; any other value shows the man label.
                    if (bean.FITMEMBERGENDER.equals("0")) {
                        tv_sex.setText(R.string.women);
                    } else {
                        tv_sex.setText(R.string.man);
                    }
                    tv_id.setText(bean.IDNUMBER);
                    tv_tel.setText(bean.FITMEMBERTELEPHONE);
                    tv_work.setText(bean.storename);

                } else {
                    ToastUtil.showShort(MyVipActivity.this, msg);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 缴费记录 type_tag:1-合同记录 2-会籍记录
     */
    private void reqRecord() {
        if (type_tag == 1) {
            url = "/api/cas/getContractRecord?";
        } else if (type_tag == 2) {
            url = "/api/cas/getMembershipRecord?";
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", String.valueOf(10)); // 每一页显示的条数
        params.addBodyParameter("pageIndex", String.valueOf(p));

        new HttpRequest(url, params, this, true, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int flag, String msg, String result) {
                if (mList == null) {
                    return;
                }
                // Flags 0 and -1 are both parsed as a record array; the other flags only roll back
                // the page and show msg.
                if (flag == 0 || flag == -1) {
                    Gson gson = new Gson();

                    MyVipPayBean[] list = gson.fromJson(result, MyVipPayBean[].class);
                    // Clearing after parsing means a header refresh replaces the previous tab's
                    // rows with the new result, even when that result is empty.
                    if (isRefresh) {
                        mList.clear();
                    }

                    if (list != null && list.length > 0) {
                        mList.addAll(Arrays.asList(list));
                        if (list.length != 10) {
                            isLoad = false;
                        }
                        // msg must hold a decimal long here, since Long.parseLong throws on
                        // anything else; the parsed value reaches the adapter through initAdapter.
                        nowTime = Long.parseLong(msg);

                    } else {
                        // A null or empty page ends paging; the no-data toast appears only when
                        // the list as a whole is empty.
                        isLoad = false;
                        if (p > 1)
                            p = p - 1;
                        if (mList.size() <= 0) {
                            ToastUtil.showShort(MyVipActivity.this, R.string.net_no_data);
                        }
                    }
                    // The adapter is rebound only for flags 0 and -1, so other flags and failures
                    // leave the previous rows on screen.
                    initAdapter();
                } else if (flag == 2) {
                    if (p > 1)
                        p = p - 1;
                    ToastUtil.showShort(MyVipActivity.this, msg);
                } else if (flag == 1) {
                    if (p > 1)
                        p = p - 1;
                    ToastUtil.showShort(MyVipActivity.this, msg);
                }
                closeRefreshOrLoad();
            }

            @Override
            public void onFailed() {
                if (p > 1)
                    p = p - 1;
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
        // listView加载更多
        isRefresh = false;
        // When paging has finished, no request is sent; the toast tells whether the list ended or
        // was empty, and the animation is closed either way.
        if (isLoad) {
            p++;
            reqRecord();
        } else {
            if (mList.size() > 0) {
                ToastUtil.showShort(this, getString(R.string.str_load_finish));
            } else {
                ToastUtil.showShort(MyVipActivity.this, R.string.net_no_data);
            }
            closeRefreshOrLoad();
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // listView刷新
        p = 1;
        isLoad = true;
        isRefresh = true;
        reqRecord();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mList makes the record callback return early if a response arrives after
        // destruction.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    int bmpW;
    ImageView img_bottom_line;
    int offset;
    int currIndex = 0;

    public void initImageView() {

        img_bottom_line = (ImageView) findViewById(R.id.cursor);

        bmpW = img_bottom_line.getLayoutParams().width;
        /** 获取分辨率宽度 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = ScreenUtils.getScreenWidth();
        // Centers the underline within the left half of the screen. Example: on a 1080 px screen
        // with a 200 px underline, offset is (540 − 200) / 2 = 170.
        offset = (screenW / 2 - bmpW) / 2;
        Matrix matrix = new Matrix();
        // Shifting the image matrix by offset applies the centering inside img_bottom_line, so tab
        // 0 needs no translation.
        matrix.postTranslate(offset, 0);
        img_bottom_line.setImageMatrix(matrix);
    }

    private void lineChange(int arg0) {
        // one is the distance between the two tab positions: 2 × offset + bmpW, which is half the
        // screen up to integer rounding. With the example above, 2 × 170 + 200 = 540.
        int one = offset * 2 + bmpW;
        // Animates from the previous tab's position to the new one, and currIndex is updated right
        // after so the next switch starts from here; fill-after keeps the underline at its target.
        Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
        currIndex = arg0;
        animation.setFillAfter(true);
        animation.setDuration(100);
        img_bottom_line.startAnimation(animation);
    }

}
