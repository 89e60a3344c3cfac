package com.fenravik.fenravik.functionModule.BaiduMap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenravik.fenravik.callBackFunction.BaiduMapCallBack;

/**
 * 百度定位: one LocationClient per instance. initLocation sets how often it locates (under 1000 ms
 * means a single fix per start); each fix goes to the callback set with setCallback.
 */
public class BaiduMapInit implements BDLocationListener {

	private LocationClient mLocationClient;
	private BaiduMapCallBack callBack;

	public BaiduMapInit(Context mContext) {
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(this);
	}

	/**
	 * 定位参数
	 *
	 * @param scanSpan 定位间隔(毫秒)
	 */
	public void initLocation(int scanSpan) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 百度经纬度坐标
		option.setScanSpan(scanSpan);
		option.setIsNeedAddress(true);// SendSOS 需要地址
		mLocationClient.setLocOption(option);
	}

	public void setCallback(BaiduMapCallBack callBack) {
		this.callBack = callBack;
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		mLocationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (callBack != null) {
			callBack.obtainLocation(bdLocation);
		}
	}
}
