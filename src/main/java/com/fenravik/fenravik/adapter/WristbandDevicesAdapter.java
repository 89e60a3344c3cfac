/*
 * Lists found Bluetooth wristband devices, one row each, showing the device's name and its signal
 * strength reading with a "dB" suffix appended.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;

import java.util.List;

public class WristbandDevicesAdapter extends BaseCommonAdapter<BluetoothDeviceInfo> {

	public WristbandDevicesAdapter(Context context, List<BluetoothDeviceInfo> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, BluetoothDeviceInfo item) {
		TextView tv_id=helper.getView(R.id.tv_id);
		TextView tv_db=helper.getView(R.id.tv_db);
		tv_id.setText(item.getmBleDevice().getName());
		// The signal value is concatenated as is, so a reading of -60 shows as "-60dB".
		tv_db.setText(item.getmRssi()+"dB");
		
	}
	


}
