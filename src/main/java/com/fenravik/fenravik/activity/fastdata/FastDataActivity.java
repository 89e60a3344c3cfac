/*
 * Presents a menu of shortcut tiles, each of which opens another screen through AnimationUtil. The
 * member card tile picks between VipBindActivity and MyVipActivity using the user info cached in
 * initialize, while the other tiles always open the same screen.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.util.AnimationUtil;

/**
 * 快捷查询Activity
 *
 */
public class FastDataActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private RelativeLayout rl_fast_vip, rl_fast_contract, rl_fast_training_records,
            rl_fast_physical_tests, rl_fast_integral;
    private UserInfo userInfo;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_fast_data);
        setTitleName(getString(R.string.fast_data));

        rl_fast_vip = findRelativeLayoutById(R.id.rl_fast_vip);
        rl_fast_contract = findRelativeLayoutById(R.id.rl_fast_contract);
        rl_fast_training_records = findRelativeLayoutById(R.id.rl_fast_training_records);
        rl_fast_physical_tests = findRelativeLayoutById(R.id.rl_fast_physical_tests);
        rl_fast_integral = findRelativeLayoutById(R.id.rl_fast_integral);

        rl_fast_contract.setOnClickListener(this);
        rl_fast_training_records.setOnClickListener(this);
        rl_fast_physical_tests.setOnClickListener(this);
        rl_fast_integral.setOnClickListener(this);
        rl_fast_vip.setOnClickListener(this);

        // Read once at start-up, so the card check in onClick reflects the user data as it was
        // when the screen opened.
        userInfo = BMApplication.getUserData().mUserInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fast_vip:
                // An empty card code leads to the binding screen; any other value leads to the
                // card details screen.
                if (TextUtils.isEmpty(userInfo.getCardcode())) {
                    intent = new Intent(FastDataActivity.this, VipBindActivity.class);
                    AnimationUtil.startActivityAnimation(this, intent);
                } else {
                    intent = new Intent(FastDataActivity.this, MyVipActivity.class);
                    AnimationUtil.startActivityAnimation(this, intent);
                }
                break;
            case R.id.rl_fast_contract:
                intent = new Intent(FastDataActivity.this, ContractActivity.class);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            case R.id.rl_fast_training_records: {
                // The braced cases declare a local Intent that hides the intent field; only the
                // first two cases set the field.
                Intent intent = new Intent(FastDataActivity.this,
                        ClassOrPhysicalRecordActivity.class);
                // TYPE 2 makes the record screen use the physical-record title, the physical
                // header texts and the getGeMemberCheckio endpoint.
                intent.putExtra("TYPE", 2);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            }
            case R.id.rl_fast_physical_tests: {
                Intent intent = new Intent(FastDataActivity.this, InBodyActivity.class);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            }
            case R.id.rl_fast_integral: {
                Intent intent = new Intent(FastDataActivity.this, IntegralActivity.class);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            }
        }
    }
}
