/*
 * Shows the connection-failure layout with the top bar hidden, and nothing more.
 */
package com.fenravik.fenravik.activity;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;

public class WristbandConnectFailureActivity extends BaseActivity{
    @Override
    protected void initialize() {
        super.contentView(R.layout.ac_wristband_connect_failure);
        hideTopBar();
    }
}
