/*
 * Shows two ranking tabs, each a `FriendRanklistFragment`, in a ViewPager kept in step with two
 * radio buttons: a click moves the pager, and swiping checks the matching button. The right-hand
 * icon starts a donation flow. The first request's reply opens one of two dialogs. On status 0,
 * the dialog's right button sends a confirming request that, on status 0, opens the donation
 * record screen. In both dialogs the left button opens that record screen directly.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.ViewPagerFragmentAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.fragment.wristband.FriendRanklistFragment;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the two radio buttons and its own page-change
 * listener for the pager.
 */
public class HeatRanklistActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private RadioButton rb_left;
    private RadioButton rb_right;
    private ViewPager vp_viewPager;
    private List<Fragment> list;
    private FriendRanklistFragment oneFragment;
    private FriendRanklistFragment twoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    @Override
    protected void initialize() {
        contentView(R.layout.ac_heat_ranklist);
        findViewById(R.id.ib_left1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnimationUtil.finishActivityAnimation(HeatRanklistActivity.this);

                    }
                });

        findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpRequest();
            }
        });
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        vp_viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
        initViewPager();
        rb_left.setChecked(true);
        rb_left.setOnClickListener(this);
        rb_right.setOnClickListener(this);
    }


    /**
     * The order of `list` sets the page indexes that `onPageSelected` and `onClick` rely on: index
     * 0 is the fragment with type "1", and index 1 the one with type "0".
     */
    private void initViewPager() {
        list = new ArrayList<Fragment>();
        oneFragment = new FriendRanklistFragment();
        twoFragment = new FriendRanklistFragment();

        list.add(oneFragment);
        list.add(twoFragment);
        oneFragment.setType("1");
        twoFragment.setType("0");
        vp_viewPager.addOnPageChangeListener(this);
        vp_viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), list));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    /**
     * Keeps the buttons in step with swipes: page 0 checks the left button and page 1 the right
     * one. Any other index changes nothing.
     */
    @Override
    public void onPageSelected(int position) {

        switch (position) {
            case 0:
                rb_left.setChecked(true);
                break;
            case 1:
                rb_right.setChecked(true);
                break;

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clicking a button moves the pager, and `onPageSelected` then checks the same button again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_left:
                vp_viewPager.setCurrentItem(0);
                break;
            case R.id.rb_right:
                vp_viewPager.setCurrentItem(1);
                break;
            default:
                break;

        }
    }

    /**
     * Sends the donation request with empty parameters. Status 0 opens the dialog that can
     * confirm; any other status opens the plain dialog with the server's message. A failed call
     * does nothing.
     */
    private void httpRequest() {
        String url = "/api/donation/add?";
        RequestParams params = new RequestParams();
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    showHintDialog2(msg);
                } else {
                    showHintDialog(msg);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Confirming request sent from the right button of `showHintDialog2`. The message is always
     * shown as a toast; only status 0 also opens the donation record screen.
     */
    private void httpRequests() {
        String url = "/api/donation/addconfirm?";
        RequestParams params = new RequestParams();
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    ToastUtil.showShort(HeatRanklistActivity.this, msg);
                    Intent intent = new Intent(HeatRanklistActivity.this, DonateRecordActivity.class);
                    AnimationUtil.startActivityAnimation(HeatRanklistActivity.this, intent);
                } else {
                    ToastUtil.showShort(HeatRanklistActivity.this, msg);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Used when the donation request returns a non-zero status; the right button only closes the
     * dialog, with no follow-up request.
     */
    private void showHintDialog(String str) {
        HintDialog hint = new HintDialog(this, new HintCallBack() {
            @Override
            public void clickRightBtn() {

            }

            @Override
            public void clickLeftBtn() {
                Intent intent = new Intent(HeatRanklistActivity.this, DonateRecordActivity.class);
                AnimationUtil.startActivityAnimation(HeatRanklistActivity.this, intent);
            }
        });
        hint.setLeftTextColor(R.color.dodgerBlue);
        hint.setLeftBtnText(R.string.donate_record_his);
        hint.setRightBtnText(R.string.ok);
        hint.showDialog("", str, false);
    }

    /**
     * Used when the donation request returns status 0. Its right button sends `httpRequests`, so
     * confirmation needs this second tap.
     */
    private void showHintDialog2(String str) {
        HintDialog hint = new HintDialog(this, new HintCallBack() {
            @Override
            public void clickRightBtn() {
                httpRequests();
            }

            @Override
            public void clickLeftBtn() {
                Intent intent = new Intent(HeatRanklistActivity.this, DonateRecordActivity.class);
                AnimationUtil.startActivityAnimation(HeatRanklistActivity.this, intent);
            }
        });
        hint.setLeftTextColor(R.color.dodgerBlue);
        hint.setRightBtnText(R.string.oks);
        hint.setLeftBtnText(R.string.donate_record_his);
        hint.showDialog("", str, false);
    }
}
