/*
 * Lists nearby wristbands found by a Bluetooth scan and lets the user pick one to connect.
 * Scanning runs only while the screen is in the foreground: onResume registers the device callback
 * and starts the scan, and onPause stops it and clears the callback. Picking a device stops the
 * scan and opens the connect screen for a result. A success result is passed back to this screen's
 * caller.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.WristbandConnectActivity;
import com.fenravik.fenravik.adapter.WristbandDevicesAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.WristbandDevicesCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加新的设备
 */

public class WristbandDevicesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshView mPullToRefreshView;

    /**
     * Holds the latest scan result, which is used to map a tapped position back to a device.
     */
    private List<BluetoothDeviceInfo> list;
    private ListView listView;
    private WristbandDevicesAdapter adapter;

    /**
     * Kept so that the same intent, carrying the chosen device, is returned as the result data.
     */
    private Intent intent;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_wr_devices_list);
        setTitleName(getString(R.string.wr_choose));

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (ListView) findViewById(R.id.listView);

        mPullToRefreshView.setPullRefreshEnable(false);
        mPullToRefreshView.setLoadMoreEnable(false);

        listView.setOnItemClickListener(this);
    }


    private void initData() {
        ClingUtils.getInstance().setDevicesCallBack(new WristbandDevicesCallBack() {
            @Override
            public void OnSuccess(final ArrayList<BluetoothDeviceInfo> arrayList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the view is gone, or null results, are
                        // ignored.
                        if (listView == null || arrayList == null) {
                            return;
                        }
                        list = arrayList;
                        // The first result creates the adapter; later results refresh it in place.
                        if (adapter == null) {
                            adapter = new WristbandDevicesAdapter(WristbandDevicesActivity.this, arrayList, R.layout.item_wr_devices);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.refresh(arrayList);
                        }
                    }
                });
            }
        });
        ClingUtils.getInstance().startScan();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClingUtils.getInstance().stopScan();
        intent = new Intent(this, WristbandConnectActivity.class);
        intent.putExtra("bleDevice", list.get(position).getmBleDevice());
        AnimationUtil.startActivityAnimationForReslut(this, intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 1 closes this screen and forwards code 1 with the device
        // intent. Any other result leaves the list open, and onResume restarts the scan.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on each resume restarts scanning after a return from the connect
        // screen.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClingUtils.getInstance().stopScan();
        // Clearing the callback stops scan results from reaching this activity while it is paused.
        ClingUtils.getInstance().setDevicesCallBack(null);
    }
}
