/*
 * Records a GPS run on a Baidu map. Pressing start registers a run with the server (type 0) and
 * gets a run id; only then do a one-second timer and location fixes at a 10000 ms interval begin.
 * Each fix is saved to the local database, drawn as a new line segment and added to the distance,
 * calorie and pace totals, which live in the text views and are parsed back on every update. About
 * every three minutes of run time the stored points go up as a type 1 batch, and stopping sends a
 * final type 2 batch. Accepted points are then deleted locally.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.HisRuningActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.GPSLocation;
import com.fenravik.fenravik.beans.GPSLocationInfo;
import com.fenravik.fenravik.callBackFunction.BaiduMapCallBack;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.BaiduMap.BaiduMapInit;
import com.fenravik.fenravik.functionModule.BaiduMap.MapDistance;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MyMath;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * gps 跑图
 */

public class GPSActivity extends BaseActivity implements BaiduMapCallBack,
		View.OnClickListener {
	/**
	 * These views hold the running totals themselves: setPagerInfo parses their text back with
	 * Double.parseDouble, so it must stay a plain decimal such as "0.00".
	 */
	private TextView tv_km_num, tv_total_kcal, tv_sport_times_long,
			tv_speed_num;
	/** 运行按钮 **/
	private CheckBox iv_operate_btn;
	/** 是否在运行中 **/
	private boolean isRunning = false;

	private MapView mapView;
	private BaiduMap mBaiduMap;
	private BaiduMapInit baiduMapInit;
	/**
	 * Body weight used in the calorie formula; 0 until the user info supplies a weight.
	 */
	private double kg = 0;
	private Date date;
	/** 坐标集合 **/
	private List<LatLng> points;
	/**
	 * Set on each start so the first fix after starting is dropped: it is neither saved, drawn nor
	 * timed.
	 */
	private boolean isStartLoc = false;
	/**
	 * Refreshed from the map on every fix, so recentering keeps whatever zoom the user has set.
	 */
	private float currentZoom = 20;
	private DbUtils db;
	private Timer timer;
	private SimpleDateFormat sf;
	/**
	 * Latest timestamp in ms, written by both the timer handler and each accepted fix; curent_time
	 * - start_time is the elapsed run time.
	 */
	private long curent_time;
	private long start_time;
	/**
	 * Set only by the back-key stop dialog; it makes a too-short run close the screen and a
	 * successful final upload finish the activity.
	 */
	private boolean isClickBackBtn = false;
	/**
	 * Run id returned by the server on start; every saved point and every upload carries it.
	 */
	private String runId;

	/** 上传的数组的索引 **/
	private int upload_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialize() {
		setTitleName(getResources().getString(R.string.gps_sport));
		setIbRightImg(R.drawable.gps_history_path); // 右上角历史按钮
		// The Baidu SDK has to be initialized before the layout containing the MapView is inflated
		// on the next line.
		SDKInitializer.initialize(getApplicationContext());
		contentView(R.layout.ac_gps);

		tv_km_num = findTextViewById(R.id.tv_km_num);
		tv_total_kcal = findTextViewById(R.id.tv_total_kcal);
		tv_sport_times_long = findTextViewById(R.id.tv_sport_times_long);
		tv_speed_num = findTextViewById(R.id.tv_speed_num);
		iv_operate_btn = (CheckBox) findViewById(R.id.iv_operate_btn);

		/** 百度地图 **/
		mapView = (MapView) findViewById(R.id.mapView);

		iv_operate_btn.setOnClickListener(this);

		db = DbUtils.create(this);

		// Configures the map once and centers it on the application's stored coordinates at zoom
		// 20.
		initBaiduMap(currentZoom);
	}

	@Override
	public void clickLeft() {
		// 正在跑步
		if (isRunning) {
			showStopRunOnBackDialog();
		} else {
			finish();
		}
	}

	/** 点击返回按钮，不执行上面的父方法 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to clickLeft, so a running session can only be left
		// through the stop dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickLeft();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 百度地图初始化
	 * 
	 * @param baseLevel
	 */
	private void initBaiduMap(float baseLevel) {
		// Map configuration happens once; later calls from obtainLocation only recenter.
		if (mBaiduMap == null) {
			mBaiduMap = mapView.getMap();
			mBaiduMap.setTrafficEnabled(false); // 关闭交通图
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 显示普通地图
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

			// 定位初始化
			MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, null));
		}

		// 设置缩放比例
		LatLng ll = new LatLng(BMApplication.lat, BMApplication.lon);
		// Recenters on BMApplication.lat/lon, not on the fix being handled, at the zoom passed in.
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newLatLngZoom(ll, baseLevel);
		mBaiduMap.setMapStatus(msu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer and pending handler messages are cleared so no tick updates views or uploads
		// after the activity is gone.
		stopMyTimer();
		handler.removeCallbacksAndMessages(null);
		if (baiduMapInit != null)
			baiduMapInit.stop();
		// 在activity执行onDestroy时必须调用mMapView.onDestroy()
		if (mBaiduMap != null)
			mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时必须调用mMapView. onResume ()
		if (mBaiduMap != null)
			mapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时必须调用mMapView. onPause ()
		if (mBaiduMap != null)
			mapView.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_operate_btn:
			if (!isRunning) {
				// A new run resets the displays to "0.00" because setPagerInfo adds each segment
				// onto this text.
				start_time = 0;
				curent_time = 0;
				tv_km_num.setText("0.00");
				tv_total_kcal.setText("0.00");
				tv_sport_times_long.setText(getTimes(curent_time - start_time));
				tv_speed_num.setText(getTimes(0));
				mBaiduMap.clear();
				if (points != null)
					points.clear();
				// runId still holds the previous run's id here, so this removes points left over
				// from that run before a new id arrives.
				deleteDB();
				upload_index = 0;
				isStartLoc = true;
				// isRunning stays false until the server answers, so fixes and timer ticks only
				// start after a successful registration.
				startRunning();
			} else {
				showStopRunDialog();
			}
			break;

		default:
			break;
		}

	}

	private void startRunning() {
		date = new Date();
		// start_time is taken at the press, before the request, so elapsed time counts from the
		// moment of pressing.
		start_time = date.getTime();
		String url = "/api/run/add201?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");
		params.addBodyParameter("title", "");
		params.addBodyParameter("time", start_time + "");
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if (status == 0) {
					GPSLocationInfo location = GsonUtil.getBean(jsonString,
							GPSLocationInfo.class);
					runId = location.getRunId();
					iv_operate_btn.setChecked(true);
					isRunning = true;
					// 开始定时
					startMyTimer();
					// 开始定位，设置为10秒一次
					baiduMapInit = new BaiduMapInit(getApplicationContext());
					baiduMapInit.initLocation(10000);
					baiduMapInit.setCallback(GPSActivity.this);
					baiduMapInit.start();
				} else {
					iv_operate_btn.setChecked(false);
				}
				showToast(msg);
			}

			@Override
			public void onFailed() {
				// On a failed request nothing is started and isRunning remains false.
				iv_operate_btn.setChecked(false);
			}
		});
	}

	private void commitData() {
		String kiloMatre = tv_km_num.getText().toString();
		// Stops whose displayed distance is below 0.01 are not uploaded. From the back key the
		// screen closes at once; otherwise the user is offered to resume.
		if (Double.parseDouble(kiloMatre) >= 0.01) {
			commitGPSLocationInfo(true);
		} else {
			if (isClickBackBtn) {
				finish();
			} else {
				showTooShortDialog();
			}
		}
	}

	/**
	 * 提交数据
	 * 
	 * @param isDialog
	 */
	private void commitGPSLocationInfo(final boolean isDialog) {
		String url = "/api/run/add201?";
		RequestParams params = new RequestParams();

		// 根据当前是否在运行来判断的;
		if (isRunning) {
			// Type 1 marks an interim batch sent while running; type 2 is the final batch sent
			// after isRunning was cleared.
			params.addBodyParameter("type", "1");
		} else {
			params.addBodyParameter("type", "2");
		}
		params.addBodyParameter("runId", runId);
		params.addBodyParameter("calorie", tv_total_kcal.getText().toString());
		params.addBodyParameter("time", curent_time + "");
		String km = tv_km_num.getText().toString();
		params.addBodyParameter("distance", km);
		long times = curent_time - start_time;
		params.addBodyParameter("howlong", times + "");
		// Speed is ms per unit of distance, then divided by 60000 into minutes. For example,
		// 600000 ms over 2.00 gives 300000 ms and then 5.0; a zero distance leaves speed at 0.
		double km_2 = Double.parseDouble(km);
		double times_s = 0;
		if (km_2 > 0)
			times_s = MyMath.div(times, km_2, 5);
		times_s = MyMath.div(times_s, (60 * 1000), 5);
		params.addBodyParameter("speed", times_s + "");
		// 获取数据库中的坐标点集合 runId
		List<GPSLocation> locs = new ArrayList<GPSLocation>();
		// On a DbException locs stays the empty list, so a final batch is still sent without
		// points.
		try {
			locs = db.findAll(Selector.from(GPSLocation.class).where("runId",
					"=", runId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// With no stored points a periodic batch is skipped; the final batch (type 2) is still sent.
		if (locs == null || (locs.size() == 0 && isRunning))
			return;
		// Indices continue from earlier batches. A first batch of 3 points uses lonlat[0..2] and
		// leaves upload_index at 3, so the next batch of 2 uses lonlat[3] and lonlat[4].
		// upload_index advances here, before the response arrives.
		int start = upload_index;
		int len = locs.size() + upload_index;
		for (int i = start; i < len; i++) {
			GPSLocation loc = locs.get(i - start);
			params.addBodyParameter("lonlat[" + i + "].lon", loc.getLon() + "");
			params.addBodyParameter("lonlat[" + i + "].lat", loc.getLat() + "");
			params.addBodyParameter("lonlat[" + i + "].time", loc.getTime()
					+ "");
			upload_index = i + 1;
		}
		// A final copy lets the callback delete exactly the rows that were sent.
		final List<GPSLocation> sentLocs = locs;
		new HttpRequest(url, params, this, isDialog, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if (status == 0) {
					// Only the points sent in this batch are removed; fixes saved meanwhile stay.
					try {
						for (GPSLocation loc : sentLocs)
							db.delete(GPSLocation.class, WhereBuilder.b("id", "=", loc.getId()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// The back path closes the screen once the server has the run.
					if (isClickBackBtn)
						finish();
				} else {
					// 不是正在跑的时候的提交才会弹出对话框
					if (!isRunning)
						showRetryCommitDialog();
					// A rejected interim batch keeps its points in the database, so they are
					// included again in the next batch.
					showToast(msg);
				}
			}

			// A failed interim upload is silent. Only a final upload that fails offers a retry or
			// exit.
			@Override
			public void onFailed() {
				// 不是正在跑的时候的提交才会弹出对话框
				if (!isRunning)
					showRetryCommitDialog();
			}
		});
	}

	@Override
	public void ibClickRight() {
		// Opens the run history screen.
		super.ibClickRight();
		// 历史跑步
		Intent intent = new Intent(this, HisRuningActivity.class);
		AnimationUtil.startActivityAnimation(this, intent);
	}

	/** 位置改变的时候更新当前位置和绘制线路 **/
	@Override
	public void obtainLocation(BDLocation bdLocation) {
		// Reads the zoom before recentering so the user's zoom is kept.
		currentZoom = mBaiduMap.getMapStatus().zoom;
		initBaiduMap(currentZoom);

		// The accuracy circle uses the fix radius; the heading is a fixed 100 degrees.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(bdLocation.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(bdLocation.getLatitude())
				.longitude(bdLocation.getLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);

		// 绘制线路
		if (isRunning) {
			GPSLocation loc = new GPSLocation();
			date = new Date();
			// The first fix after a start only clears the flag; recording begins with the second
			// fix.
			if (isStartLoc) {
				isStartLoc = false;
			} else {
				curent_time = date.getTime();
				// Created lazily and reused for every saved point's timestamp.
				if (sf == null) {
					sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				loc.setTime(sf.format(date));
				loc.setRunId(runId);
				loc.setLat(bdLocation.getLatitude());
				loc.setLon(bdLocation.getLongitude());
				try {
					// A fix identical to the last drawn point is not saved again.
					if (points != null && points.size() > 0) {
						double lat_last = points.get(points.size() - 1).latitude;
						double lon_last = points.get(points.size() - 1).longitude;
						if (lat_last == bdLocation.getLatitude()
								&& lon_last == bdLocation.getLongitude()) {
						} else {
							db.save(loc);
						}
					} else {
						db.save(loc);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Called even for a fix equal to the last point: drawMaker then adds no point, but
				// setPagerInfo still runs with zero distance and refreshes time and pace.
				drawMaker(bdLocation.getLatitude(), bdLocation.getLongitude());
			}
		}
	}

	/**
	 * Each new point closes a segment with the previous one, and that segment is added to the
	 * totals by setPagerInfo. The first point has no predecessor, so it only places the start
	 * marker.
	 */
	private void drawMaker(double lat, double lon) {
		if (points == null)
			points = new ArrayList<LatLng>();
		double lat_last = 0.0;
		double lon_last = 0.0;
		if (points.size() > 0) {
			lat_last = points.get(points.size() - 1).latitude;
			lon_last = points.get(points.size() - 1).longitude;
			setPagerInfo(lat_last, lon_last, lat, lon);
		}
		if (!(lat_last == lat && lon_last == lon)) {
			LatLng point = new LatLng(lat, lon);
			points.add(point);
			// The start icon goes only on the first point of the run.
			if (points.size() == 1) {
				drawIcon(point);
			}
			// Only the newest segment is drawn, because earlier segments are already overlays on
			// the map.
			drawLine(points);
		}
	}

	private void drawIcon(LatLng point) {
		// 描绘图标
		int icon = R.drawable.gps_run_icon;
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
	}

	/**
	 * 根据最后两个点画线
	 * @param blue_line
	 *            坐标点集合
	 */
	public void drawLine(List<LatLng> blue_line) {
		// Needs at least two points. The full path builds up as one two-point overlay per segment,
		// and mBaiduMap.clear() on start removes them.
		if (blue_line.size() > 1) {
			List<LatLng> ps = new ArrayList<LatLng>();
			ps.add(blue_line.get(blue_line.size() - 2));
			ps.add(blue_line.get(blue_line.size() - 1));

			OverlayOptions ooPolyline = new PolylineOptions().width(10)
					.color(getResources().getColor(R.color.blue)).points(ps);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

	/** 跑步信息计算 */
	private void setPagerInfo(double latitude, double longitude,
			double latitude1, double longitude1) {
		// 计算两者之间的距离
		double dis = MapDistance.getDistance(latitude + "", longitude + "",
				latitude1 + "", longitude1 + "");

		// Weight is read lazily and retried on every segment while it is 0; with no user info or
		// no weight calories stay 0.
		if (kg == 0) {
			UserData mUserData = BMApplication.getUserData();
			if (mUserData.mUserInfo != null && !TextUtils.isEmpty(mUserData.mUserInfo.getWeight())) {
				// A weight such as "65kg" has its suffix stripped and parses to 65.
				String s = mUserData.mUserInfo.getWeight().replace("kg", "");
				kg = Double.parseDouble(s);
			}
		}
		// 计算卡路里
		double kcal = MyMath.mul(MyMath.mul(dis, 1.036), kg);
		// 计算时间
		long times = curent_time - start_time;

		// 将距离转成公里的形式展现
		String kiloMatre = tv_km_num.getText().toString();
		// Each segment is rounded to two places before it is added, so very short segments may add
		// nothing to the displayed total.
		double km = Double.parseDouble(kiloMatre) + MyMath.round(dis, 2);
		tv_km_num.setText(MyMath.keep2point(km));

		String kcals = tv_total_kcal.getText().toString();
		double totalKcal = Double.parseDouble(kcals) + MyMath.round(kcal, 2);
		tv_total_kcal.setText(MyMath.keep2point(totalKcal));

		tv_sport_times_long.setText(getTimes((curent_time - start_time)));

		// Pace uses the two-decimal distance and is ms per unit shown as minutes and seconds. For
		// example, 600000 ms over 2.00 gives 300000, shown as 5′00″.
		double km_2 = Double.parseDouble(MyMath.keep2point(km));
		long times_s = 0;
		if (km_2 > 0)
			times_s = (long) MyMath.div(times, km_2, 5);
		tv_speed_num.setText(getTimes(times_s));
	}

	/**
	 * Formats milliseconds as minutes′seconds″ with the seconds zero-padded; for example, 65000
	 * gives min 1 and sec 5, so "1′05″".
	 */
	private String getTimes(long time) {
		// 计算时间
		int min = (int) (time / 1000 / 60);
		int sec = (int) (time % (1000 * 60) / 1000);
		String s = "";
		if (sec < 10) {
			s = min + "′" + 0 + sec + "″";
		} else {
			s = min + "′" + sec + "″";
		}
		Log.d("======time=======", time + "-----" + min + "-----" + sec);
		return s;
	}

	/** 提交失败再次提交或者退出的提醒弹出框 **/
	private void showRetryCommitDialog() {
		// Used only after a final upload fails. Retrying shows the progress dialog; leaving keeps
		// the unsent points in the database until the next start deletes them by runId.
		HintDialog hint = new HintDialog(this, new HintCallBack() {
			@Override
			public void clickRightBtn() {
				commitGPSLocationInfo(true);
			}

			@Override
			public void clickLeftBtn() {
				finish();
			}
		});
		hint.setRightBtnText(R.string.re_commit);
		hint.setLeftBtnText(R.string.no_commit);
		hint.showDialog(R.string.dg_hint, R.string.gps_hint, false);
	}

	/** 是否继续运行的弹出框 **/
	private void showStopRunDialog() {
		HintDialog hint = new HintDialog(this, new HintCallBack() {
			@Override
			public void clickRightBtn() {
				// The click has already toggled the checkbox off, so continuing only restores it;
				// the timer and location never stopped.
				iv_operate_btn.setChecked(true);
			}

			@Override
			public void clickLeftBtn() {
				// The timer and location stop and isRunning is cleared before commitData, so the
				// upload is sent as type 2.
				stopMyTimer();
				iv_operate_btn.setChecked(false);
				isRunning = false;
				// 取消地图定位
				baiduMapInit.stop();
				commitData();
			}
		});
		hint.setRightBtnText(R.string.gps_go_on);
		hint.setLeftBtnText(R.string.gps_stop);
		hint.showDialog(R.string.dg_hint, R.string.gps_hint2, false);
	}

	/** 距离过短时是否继续运行的提醒框 **/
	private void showTooShortDialog() {
		HintDialog hint = new HintDialog(this, new HintCallBack() {
			@Override
			public void clickRightBtn() {
				// Resuming keeps the same runId and start_time, so elapsed time includes the
				// pause.
				iv_operate_btn.setChecked(true);
				isRunning = true;
				startMyTimer();
				// 继续开始定位
				baiduMapInit.initLocation(10000);
				baiduMapInit.start();
			}

			@Override
			public void clickLeftBtn() {
				// Stopping here leaves the run un-uploaded and the screen open.
				iv_operate_btn.setChecked(false);
			}
		});
		hint.setRightBtnText(R.string.gps_go_on);
		hint.setLeftBtnText(R.string.gps_stop);
		hint.showDialog(R.string.dg_hint, R.string.gps_hint3, false);
	}
	
	/** 是否继续运行的弹出框 **/
	private void showStopRunOnBackDialog() {
		HintDialog hint = new HintDialog(this, new HintCallBack() {
			@Override
			public void clickRightBtn() {
				// Continuing restores the checkbox that the click toggled; the run never paused.
				iv_operate_btn.setChecked(true);
			}

			@Override
			public void clickLeftBtn() {
				// Stopping from back closes the screen once the run is sent, or at once when it is
				// too short to send. Timer and location stop and isRunning is cleared before
				// commitData, so the upload goes out as type 2.
				isClickBackBtn = true;
				stopMyTimer();
				iv_operate_btn.setChecked(false);
				isRunning = false;
				// 取消地图定位
				baiduMapInit.stop();
				commitData();
			}
		});
		hint.setRightBtnText(R.string.gps_go_on);
		hint.setLeftBtnText(R.string.gps_stop);
		hint.showDialog(R.string.dg_hint, R.string.gps_hint2, false);
	}

	/**
	 * Created on the main thread, so ticks from the Timer thread update the views there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			curent_time = System.currentTimeMillis();
			tv_sport_times_long.setText(getTimes((curent_time - start_time)));
			long times = curent_time - start_time;
			// 每次提交作为时分秒计时的余数，
			Log.d("余数============", (times % (3 * 60 * 1000)) + "");
			// 每隔3分钟提交一次
			if (((times / 1000) % 180) == 0) {
				// The check runs once per tick and fires when the elapsed whole seconds are a
				// multiple of 180. For example, 180000–180999 ms gives 180 and triggers a batch
				// without a dialog.
				commitGPSLocationInfo(false);
			}
		};
	};

	private void startMyTimer() {
		// Each call makes a new Timer whose first tick comes after 1 s and then every 1 s;
		// stopMyTimer cancels it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
	}

	private void stopMyTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 发送成功后删除数据库的数据 **/
	public void deleteDB() {
		try {
			// Removes every stored point of the current runId.
			db.delete(GPSLocation.class, WhereBuilder.b("runId", "=", runId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
