/*
 * Shows another user's profile page: the header with avatar, name, city, gender and counts, a
 * follow button, step statistics, and a paged list of that user's posts. initialize binds the
 * views and reads the target id from the "userId" extra. It then sends three independent requests,
 * for profile data, page 1 of posts and statistics, and each callback fills its own views. The
 * posts list is paged through the shared fields p, isLoad and isRefresh: onHeaderRefresh resets
 * them, onFooterLoad advances p, and the callback in reqDynamic rolls p back when a page fails or
 * comes back empty. Follow and unfollow both broadcast "com.mineinfo.msg" and reload the profile
 * so the counts match the server.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.MineFansActivity;
import com.fenravik.fenravik.adapter.MineDynamicAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.beans.FriendInfoBean;
import com.fenravik.fenravik.beans.StatisticsBean;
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

/**
 * Description:他人个人首页
 */
public class FriendHomeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener {

    private ImageView iv_head;//头像
    private ImageView iv_sex;//性别
    private TextView tv_city;//城市
    private TextView tv_fans_num;//粉丝数量
    private TextView tv_dynamic_num;//动态数量
    private TextView tv_attention_num;//关注数量
    private LinearLayout ll_fans;//粉丝
    private LinearLayout ll_attention;//关注
    private TextView tv_add_attention;//加关注
    private TextView noDataLayout; //无数据布局

    private PullToRefreshView mPullToRefreshView; //下拉上拉布局
    private XListView lv_x; //动态列表

    private TextView tv_time;//计步天数
    private TextView tv_bs;//计步步数
    private TextView tv_gps;//GPS距离
    private TextView tv_heat;//热量

    /**
     * Id of the profile being viewed. It is sent with every request here and compared with the
     * logged-in user's id to hide the follow button on one's own page.
     */
    private String belongToId;//要关注的人id

    private Intent intent;
    private ArrayList<DynamicBean> dynamicList;
    private MineDynamicAdapter adapter;
    /**
     * Each req method overwrites this with its newest request object.
     */
    private HttpRequest request;

    /**
     * Page index of the posts list, starting at 1. It is raised before a footer load and lowered
     * again when that page fails or is empty, so p keeps pointing at the last page that actually
     * loaded.
     */
    private int p = 1;
    /**
     * Becomes false once a page returns fewer than 10 items, which stops further footer loads
     * until onHeaderRefresh sets it back to true.
     */
    private boolean isLoad = true;
    /**
     * True for a page-1 reload, so the callback clears old items before adding new ones; footer
     * loads set it false so pages append.
     */
    private boolean isRefresh = true;
    private LinearLayout llHead;
    /**
     * Display name chosen in setUserInfo, the nickname or else the account name; it is passed on
     * to the fans and follows screens.
     */
    private String username;
    @Override
    protected void initialize() {

        contentView(R.layout.ac_find_friend_home);

        setIbRightImg(R.drawable.find_xdt);

        // Focus is moved to the header so no other view in the layout takes initial focus.
        llHead = findViewById(R.id.ll_head);
        llHead.setFocusable(true);
        llHead.setFocusableInTouchMode(true);
        llHead.requestFocus();

        iv_head = findViewById(R.id.iv_head);
        iv_sex = findViewById(R.id.iv_sex);
        tv_city = findViewById(R.id.tv_city);
        tv_fans_num = findViewById(R.id.tv_fans_num);
        tv_dynamic_num = findViewById(R.id.tv_dynamic_num);
        tv_attention_num = findViewById(R.id.tv_attention_num);
        ll_fans = findViewById(R.id.ll_fans);
        ll_attention = findViewById(R.id.ll_attention);
        tv_add_attention = findViewById(R.id.tv_add_attention);
        noDataLayout = findViewById(R.id.tv_no_data);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_bs = (TextView) findViewById(R.id.tv_bs);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        mPullToRefreshView.setOnFooterLoadListener(this);
        // Pull-down refresh is off and no header listener is registered, so onHeaderRefresh runs
        // only from initialize; only footer loads come from gestures.
        mPullToRefreshView.setPullRefreshEnable(false);
        lv_x = (XListView) findViewById(R.id.lv_x);
        tv_heat = (TextView) findViewById(R.id.tv_heat);
        lv_x.setOnItemClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_attention.setOnClickListener(this);
        tv_add_attention.setOnClickListener(this);

        belongToId = getIntent().getStringExtra("userId");

        // Title stays blank until the profile arrives and setUserInfo writes the name.
        setTitleName("");

        // The list must exist before onHeaderRefresh, because the reqDynamic callback clears and
        // fills it and returns early when it is null.
        dynamicList = new ArrayList<DynamicBean>();

        //获取用户信息
        reqUserInfo();

        //获取动态
        onHeaderRefresh(null);

        //获取运动数据
        reqStatistics();

    }


    /**
     * @Description: 运动数据
     */
    private void reqStatistics() {
        String requestUrl = "/api/daytotaldata/statistics?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("otheruserid", belongToId);
        request = new HttpRequest(requestUrl, params, this, false, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    Gson gson = new Gson();
                    StatisticsBean item = gson.fromJson(jsonString,
                            StatisticsBean.class);
                    // A null parse result leaves the statistics views with their layout text.
                    if (item != null) {
                        // mdaybegintime is parsed as yyyy-MM-dd into milliseconds, and
                        // getOffectDay gets it together with the current time; its result is shown
                        // with the days suffix.
                        tv_time.setText(DateUtil.getOffectDay(System.currentTimeMillis(), DateUtil.getMis(item.mdaybegintime, "yyyy-MM-dd")) + getString(R.string.days));
                        tv_bs.setText(item.msteptotal + getString(R.string.step_unit));
                        tv_gps.setText(item.mdistancetotal + getString(R.string.step_m));
                        tv_heat.setText(item.mcaloriestotal + getString(R.string.heat_unit));
                    }
                }
            }

            @Override
            public void onFailed() {
            }

        });

    }

    /**
     * Fills the header from the profile response. Fields of item are read without a null check on
     * item itself, so a parsed bean is expected.
     */
    private void setUserInfo(FriendInfoBean item) {
        //设置用户头像
        if (item.avatar != null && item.avatar.contains("http")) {
            ImageLoader.getInstance().displayImage(item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        } else {
            ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + item.avatar, iv_head, ImageUtil.getCircleImageOptions());
        }

        //设置用户昵称,如果昵称为空或null就显示账号，反之就显示昵称
        if (item.nickname == null || item.nickname.equals("null")) {
            setTitleName(item.username);
            username = item.username;
        } else {
            setTitleName(item.nickname);
            username = item.nickname;
        }

        //设置用户城市
        if (item.city != null) {
            tv_city.setText(item.city);
        } else {
            tv_city.setVisibility(View.GONE);
        }
        //设置性别
        if (item.gender != null && item.gender.equals("1")) {
            iv_sex.setImageResource(R.drawable.friend_man);
        } else if (item.gender != null && item.gender.equals("2")) {
            iv_sex.setImageResource(R.drawable.friend_women);
        } else {
            iv_sex.setVisibility(View.INVISIBLE);
        }
        //设置粉丝数量
        tv_fans_num.setText(item.fans);
        //动态数量
        tv_dynamic_num.setText(item.dynamics);
        //关注数量
        tv_attention_num.setText(item.follows);

        //加关注状态

        if (belongToId.equals(BMApplication.getUserData().mUserInfo.getUserid())) {
            tv_add_attention.setVisibility(View.GONE);
        } else {
            if (item.restype.equals("0")) {
                tv_add_attention.setText(R.string.mine_add_attention);
            } else if (item.restype.equals("1")) {
                tv_add_attention.setText(R.string.already_attention);
            }
        }
    }

    @Override
    public void ibClickRight() {
        //健康数据
        intent = new Intent(this, HealthDataActivity.class);
        // The health screen reads this same user's id from the "otheruserid" extra.
        intent.putExtra("otheruserid", belongToId);
        AnimationUtil.startActivityAnimation(this, intent);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(this, DynamicDetailsActivity.class);
        // The whole bean of the tapped row is passed under the "dynamicId" key, not only its id.
        DynamicBean bean = (DynamicBean) parent.getItemAtPosition(position);
        intent.putExtra("dynamicId", bean);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    /**
     * @Description: 初始化adapter
     */
    private void initAdapter() {
        // The adapter is created once and bound to the list view. Later calls pass the same
        // dynamicList to refresh, and setTag(1) is applied each time.
        if (adapter == null) {
            adapter = new MineDynamicAdapter(this, dynamicList, R.layout.item_dynamic);
            lv_x.setAdapter(adapter);
        } else {
            adapter.refresh(dynamicList);
        }
        adapter.setTag(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_attention: //加关注
                // Follow versus unfollow is decided by the button's current text. Only text equal
                // to the add-follow string sends a follow; any other text sends an unfollow.
                if (tv_add_attention.getText().toString().trim().equals(getString(R.string.mine_add_attention))) {
                    //加关注
                    reqAddAttention();
                } else {
                    //取消关注
                    reqCancelAttention();
                }
                break;
            case R.id.ll_fans: //粉丝
                intent = new Intent(this, MineFansActivity.class);
                // The fans entry passes TYPE 3 and the follows entry below passes TYPE 4, both
                // with the same user id and name.
                intent.putExtra("TYPE", 3);
                intent.putExtra("userId", belongToId);
                intent.putExtra("userName", username);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            case R.id.ll_attention: //关注
                intent = new Intent(this, MineFansActivity.class);
                intent.putExtra("TYPE", 4);
                intent.putExtra("userId", belongToId);
                intent.putExtra("userName", username);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
        }

    }

    private void reqUserInfo() {
        String requestUrl = "/api/casrelationship/userSocialData?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", belongToId);
        request = new HttpRequest(requestUrl, params, this, false, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // Status 0 parses the body and fills the header; -1, 1 and 2 show the server
                // message, and any other status is ignored.
                if (status == 0) {
                    Gson gson = new Gson();
                    FriendInfoBean bean = gson.fromJson(jsonString,
                            FriendInfoBean.class);
                    setUserInfo(bean);
                } else if (status == -1) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 2) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 1) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                }
            }

            @Override
            public void onFailed() {
            }

        });
    }

    /**
     * @Description: 加关注
     */
    private void reqAddAttention() {
        String requestUrl = "/api/casrelationship/addFollow?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("belongToId", belongToId);
        params.addBodyParameter("socialUserId", belongToId);
        request = new HttpRequest(requestUrl, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // On success the button text flips right away, then reqUserInfo reloads the
                // profile so the counts and restype catch up.
                if (status == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.mineinfo.msg");
                    sendBroadcast(intent);
                    tv_add_attention.setText(R.string.already_attention);
                    reqUserInfo();
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == -1) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 2) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 1) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                }
            }

            @Override
            public void onFailed() {
                // A failed follow request only ends any running footer or header animation; the
                // button text stays unchanged.
                closeRefreshOrLoad();
            }

        });
    }

    /**
     * @Description: 取消关注
     */
    private void reqCancelAttention() {
        String requestUrl = "/api/casrelationship/cancelFollow?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("belongToId", belongToId);
        request = new HttpRequest(requestUrl, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.mineinfo.msg");
                    sendBroadcast(intent);
                    tv_add_attention.setText(R.string.mine_add_attention);
                    reqUserInfo();
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == -1) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 2) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 1) {
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                }
            }

            @Override
            public void onFailed() {
                // As with follow, a failed unfollow only stops the pull animations.
                closeRefreshOrLoad();
            }

        });
    }

    /**
     * @Description: 他人动态
     */
    private void reqDynamic() {
        String requestUrl = "/api/dynamicContentapi/pageByUserId?";
        RequestParams params = new RequestParams();
        // The page size of 10 must match the length check in the callback, which uses it to detect
        // the last page.
        params.addBodyParameter("pageSize", String.valueOf(10));
        params.addBodyParameter("pageIndex", String.valueOf(p));
        params.addBodyParameter("rules", "2");
        params.addBodyParameter("userid", belongToId);
        request = new HttpRequest(requestUrl, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // dynamicList is null after onDestroy, so a response that arrives late stops here.
                if (dynamicList == null) {
                    return;
                }
                // Status -1 is handled like 0 and parsed as a page, so it can clear the list on a
                // refresh or end paging.
                if (status == 0 || status == -1) {
                    Gson gson = new Gson();
                    DynamicBean[] list = gson.fromJson(jsonString,
                            DynamicBean[].class);
                    if (isRefresh) {
                        dynamicList.clear();
                    }
                    if (list != null && list.length > 0) {
                        dynamicList.addAll(Arrays.asList(list));
                        // A short page is the last one: for example, 7 items are added and isLoad
                        // becomes false.
                        if (list.length != 10) {
                            isLoad = false;
                        }
                    } else {
                        // For an empty page, p goes back one step, for example 3 to 2, and the
                        // no-data text shows only if the list as a whole has no items.
                        isLoad = false;
                        if (p > 1) {
                            p--;
                        }
                        if (dynamicList.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    initAdapter();
                } else if (status == 2) {
                    // Error statuses undo the page increment and show the server message without
                    // touching the list.
                    if (p > 1) {
                        p--;
                    }
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                } else if (status == 1) {
                    if (p > 1) {
                        p--;
                    }
                    ToastUtil.showShort(FriendHomeActivity.this, msg);
                }
                // Runs for every status so the pull indicator never stays open.
                closeRefreshOrLoad();
            }

            @Override
            public void onFailed() {
                if (p > 1) {
                    p--;
                }
                closeRefreshOrLoad();
            }

        });
    }

    /**
     * Both states are closed because the caller cannot tell whether a footer load or a header
     * refresh started the request.
     */
    private void closeRefreshOrLoad() {
        mPullToRefreshView.onFooterLoadFinish();
        mPullToRefreshView.onHeaderRefreshFinish();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Footer loads switch to append mode before any request is sent.
        isRefresh = false;
        if (isLoad) {
            p++;
            reqDynamic();
        } else {
            // With no more pages, a list that has items shows the load-finished toast, and an
            // empty list shows the no-data text.
            if (dynamicList.size() > 0) {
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
        // Resets paging to page 1 and re-enables loading before fetching.
        p = 1;
        isLoad = true;
        isRefresh = true;
        noDataLayout.setVisibility(View.GONE);
        reqDynamic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the list makes any callback that is still pending return early.
        if (dynamicList != null) {
            dynamicList.clear();
            dynamicList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        // The same "com.mineinfo.msg" broadcast is sent when the page closes.
        Intent intent = new Intent();
        intent.setAction("com.mineinfo.msg");
        sendBroadcast(intent);
    }

}
