/*
 * Shows one recorded run: a run summary passed in the launching intent fills the title and the
 * stat fields, then the run's GPS points are fetched from the server by run id and drawn on a
 * Baidu map. initialize sets up the views, initShow fills the text, obtainData fetches the points,
 * and its callback hands the parsed list to initBaiduMap. initBaiduMap adds start and end markers
 * and passes the de-duplicated points to drawLine. The MapView's lifecycle is forwarded from the
 * activity's onResume, onPause and onDestroy.
 */
package com.fenravik.fenravik.activity.wristband;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.GPSLocationHistory;
import com.fenravik.fenravik.beans.MineHisRuningBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GPSHistoryActivity extends BaseActivity implements View.OnClickListener{
	private MapView mapView;
	/**
	 * Set only inside initBaiduMap when a non-empty point list arrives, and drawLine relies on it
	 * having been set there first.
	 */
	private BaiduMap mBaiduMap;
	private TextView tv_km_num,tv_total_kcal,tv_sport_times_long,tv_speed_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initialize() {
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要在setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		
		contentView(R.layout.ac_gps_history);
		mapView = (MapView) findViewById(R.id.mapView);
		
		tv_km_num = findTextViewById(R.id.tv_km_num);
		tv_total_kcal = findTextViewById(R.id.tv_total_kcal);
		tv_sport_times_long = findTextViewById(R.id.tv_sport_times_long);
		tv_speed_num = findTextViewById(R.id.tv_speed_num);
		
		// The activity must be started with a "bean" extra, because initShow and obtainData both
		// dereference it straight away.
		MineHisRuningBean bean = getIntent().getParcelableExtra("bean");
		initShow(bean);
		obtainData(bean.getRunId());
	}

	private void initShow(MineHisRuningBean bean){
		// starttime is a string of epoch milliseconds; Long.parseLong throws NumberFormatException
		// on anything non-numeric.
		String time = bean.getStarttime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		date.setTime(Long.parseLong(time));
		setTitleName(sf.format(date));
		tv_km_num.setText(bean.getDistance());
		tv_total_kcal.setText(bean.getCalorie());
		tv_sport_times_long.setText(getTimes(bean.getHowlong()));
		
		// 时间/距离：
		long milsSecond = (long) (Double.parseDouble(bean.getSpeed()) * 1000*60);
		tv_speed_num.setText(getTimes(milsSecond + ""));
	}
	
	/**
	 * Formats a millisecond string as whole minutes and seconds with no hour field, so 3725000
	 * becomes 62′5″; the remainder below one second is dropped.
	 */
	private String getTimes(String times){
		long l = Long.parseLong(times);
		int min =  (int) (l/1000/60);
		int sec = (int) (l%(1000*60)/1000);
		String s = min+"′"+sec+"″";
		Log.i("======time=======", l+"-----"+min+"-----"+sec);
		return s;
	}
	
	/**
	 * The run id is sent as a body parameter; only state 0 is parsed and drawn, while the server
	 * message is toasted for every state.
	 */
	private void obtainData(String runId){
		String url = "/api/run/info?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("runId", runId);
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int state, String str, String json) {
				if(state == 0){
					List<GPSLocationHistory> loc_list = GsonUtil.getList(json, GPSLocationHistory.class);
					initBaiduMap(loc_list);
				}
				showToast(str);
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	private void initBaiduMap(List<GPSLocationHistory> list){
		// With no points, nothing is drawn and mBaiduMap stays unset.
		if (list == null || list.isEmpty()) {
			return;
		}
		mBaiduMap = mapView.getMap();
		//普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        LatLng ll = new LatLng(list.get(0).getLat(),list.get(0).getLon());
		// The camera centres on the first fix at zoom 20 before any overlay is added.
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(ll, 20.0f);
		mBaiduMap.setMapStatus(msu);
		
		List<LatLng> points = new ArrayList<LatLng>();  
        for (int i = 0; i < list.size(); i++) {
        	double lat = list.get(i).getLat();
        	double lon = list.get(i).getLon();
        	// Only consecutive repeats are dropped, so fixes A, A, B, A become A, B, A.
        	if(i>0){
        		double lat_last = list.get(i-1).getLat();
        		double lon_last = list.get(i-1).getLon();
        		if(lat_last==lat&&lon_last==lon){
        			continue;
        		}
        	}
        	LatLng point =new LatLng(lat,lon);
        	points.add(point);
        	// 添加覆盖物
			if(i == 0||i==list.size()-1){
				int icon = R.drawable.gps_run_icon;
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon); 
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
				//	在地图上添加Marker，并显示
				Marker marker = (Marker) mBaiduMap.addOverlay(option);
			}
					
        }
        
        drawLine(points);
	}
	/**
	 * 线路
	 * @param blue_line		线路的坐标点
	 */
	public void drawLine(List<LatLng> blue_line){
        //在地图上画线
   		if (blue_line.size() > 1) {  
            OverlayOptions ooPolyline = new PolylineOptions().width(10).color(getResources().getColor(R.color.blue)).points(blue_line);  
            mBaiduMap.addOverlay(ooPolyline);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mapView. onResume ()，实现地图生命周期管理
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时执行mapView. onPause ()，实现地图生命周期管理
		mapView.onPause();
	}

	@Override
	public void onClick(View v) {
		
	}
}
