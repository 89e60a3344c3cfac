/*
 * Records a GPS run against a server-issued run id, showing live distance, calories, elapsed time
 * and pace on a Baidu map. The start button posts a start request, and the reply's run id starts a
 * one-second timer and a location client whose fixes arrive in obtainLocation. Each new fix is
 * saved to the local database, drawn as a track segment and added into the on-screen totals, which
 * are kept in the TextViews themselves. The timer uploads saved points every 180 seconds and
 * deletes them once the server accepts them. Stopping, from the button or from back, asks for one
 * last fix, then ends the run and sends a final upload.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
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
 * The activity registers itself as the location callback, so fixes land in obtainLocation on this
 * instance, and as the click listener for the start/stop CheckBox.
 */
public class GPSActivity2 extends BaseActivity implements BaiduMapCallBack, View.OnClickListener {

    private MapView mapView;
    private BaiduMap mBaiduMap;
    /**
     * True only between a successful start reply and the final fix; it selects type 1 or type 2
     * uploads and whether fixes are recorded.
     */
    private boolean isRunning;
    private CheckBox iv_operate_btn;
    private TextView tv_km_num, tv_total_kcal, tv_sport_times_long, tv_speed_num;
    /**
     * Both are epoch milliseconds; curent_time is refreshed by each timer tick and each recorded
     * fix, so curent_time minus start_time is the elapsed run time.
     */
    private long start_time, curent_time;
    private Timer timer;
    private Date date;
    private DbUtils db;
    private SimpleDateFormat sf;
    /**
     * Comes from the start reply; every saved point and every upload is tied to it, and it stays
     * the same when a too-short run is resumed.
     */
    private String runId;
    private BaiduMapInit baiduMapInit;
    /**
     * In-memory track for the current screen, used to skip repeated positions and to find the
     * previous point for distance and line drawing.
     */
    private List<LatLng> points;
    /**
     * Body weight in kg used for calories; zero means it has not been read from the user profile
     * yet.
     */
    private double kg;
    /**
     * isStartLoc makes obtainLocation drop the first fix after start; isEndLoc marks that the next
     * fix is the last one of the run.
     */
    private boolean isStartLoc, isEndLoc;
    private float currentZoom = 20f;
    /**
     * Set when the run is stopped from back, so a finished upload or a too-short run closes the
     * screen instead of staying on it.
     */
    private boolean isClickBackBtn;
    /**
     * Next lonlat index to send; it keeps growing across batches, so the second batch continues
     * from where the first ended instead of starting at zero.
     */
    private int upload_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets run state before initialize runs, so a new screen never reuses a previous run's
        // flags.
        kg = 0;
        isStartLoc = false;
        isEndLoc = false;
        isClickBackBtn = false;
        isRunning = false;
    }

    @Override
    protected void initialize() {
        setTitleName(getResources().getString(R.string.gps_sport));
        setIbRightImg(R.drawable.gps_history_path);
        // The map SDK is initialised before the layout that holds the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        contentView(R.layout.ac_gps);
        tv_km_num = findTextViewById(R.id.tv_km_num);
        tv_total_kcal = findTextViewById(R.id.tv_total_kcal);
        tv_sport_times_long = findTextViewById(R.id.tv_sport_times_long);
        tv_speed_num = findTextViewById(R.id.tv_speed_num);
        iv_operate_btn = (CheckBox) findViewById(R.id.iv_operate_btn);
        mapView = (MapView) findViewById(R.id.mapView);
        iv_operate_btn.setOnClickListener(this);
        db = DbUtils.create(this);
        // Centres the map on the application-wide last known position before any fix has arrived.
        initBaiduMap(currentZoom);
    }

    @Override
    public void clickLeft() {
        // Leaving during a run asks first, so the track can be finalised and uploaded instead of
        // dropped.
        if (isRunning) {
            showStopRunOnBackDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = false;
        // Back is consumed here and sent through clickLeft, so the hardware key and the title back
        // button behave the same.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            clickLeft();
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    private void initBaiduMap(float zoom) {
        // The map is configured only once; later calls only move the camera.
        if (mBaiduMap == null) {
            mBaiduMap = mapView.getMap();
            mBaiduMap.setTrafficEnabled(false);// 是否开启路况
            mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置显示地图类型
            MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        }
        // The camera is centred on BMApplication.lat/lon, not on the fix just received, and uses
        // the given zoom.
        LatLng ll = new LatLng(BMApplication.lat, BMApplication.lon);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(ll, zoom);
        mBaiduMap.setMapStatus(msu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMyTimer();
        // Removes queued timer ticks so none of them updates views or uploads after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (baiduMapInit != null) {
            baiduMapInit.stop();
        }
        if (mBaiduMap != null) {
            // mBaiduMap is set only by initBaiduMap, so this check ties the MapView lifecycle
            // calls to a map that was actually set up.
            mapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same check as in onDestroy: the MapView is resumed or paused only once the map exists.
        if (mBaiduMap != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBaiduMap != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operate_btn:
                // The CheckBox has already toggled by the time this runs, so each dialog branch
                // sets it back when the run goes on.
                if (isRunning) {
                    /* 停止 */
                    showStopRunDialog();
                } else {
                    /* 开始 */
                    start_time = 0;
                    curent_time = 0;
                    tv_km_num.setText("0.00");
                    tv_total_kcal.setText("0.00");
                    tv_sport_times_long.setText(getTimes(curent_time - start_time));
                    tv_speed_num.setText(getTimes(0));
                    // The first fix after starting is discarded, and the displays are cleared
                    // before the server has replied.
                    isStartLoc = true;
                    startRunning();
                }
                break;
        }
    }

    private void startRunning() {
        date = new Date();
        start_time = date.getTime();
        // type 0 opens a run; the server's reply carries the runId used by all later uploads of
        // type 1 and 2.
        String url = "/api/run/add201?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "0");
        params.addBodyParameter("title", "");
        params.addBodyParameter("time", start_time + "");
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int resultCode, String resultDetail, String resultInfo) {
                // Recording starts only after a successful reply, so no fix is stored without a
                // runId.
                if (resultCode == 0) {
                    GPSLocationInfo location = GsonUtil.getBean(resultInfo, GPSLocationInfo.class);
                    runId = location.getRunId();
                    iv_operate_btn.setChecked(true);
                    isRunning = true;
                    startMyTimer();
                    baiduMapInit = new BaiduMapInit(getApplicationContext()); // 创建定位类
                    // Fixes are requested with an argument of 10000 while running; the stop
                    // dialogs restart it with 0 and the too-short dialog with 3000.
                    baiduMapInit.initLocation(10000);
                    baiduMapInit.setCallback(GPSActivity2.this);
                    baiduMapInit.start();
                } else {
                    // A rejected start leaves the button unchecked and isRunning false, so the
                    // next click tries to start again.
                    iv_operate_btn.setChecked(false);
                }
                showToast(resultDetail);
            }

            @Override
            public void onFailed() {
                iv_operate_btn.setChecked(false);
            }
        });
    }

    private void commitData() {
        String kiloMatre = tv_km_num.getText().toString();
        // Runs under 0.01 km are not uploaded; for example a display of 0.00 leads to finish on
        // the back path or to the too-short dialog otherwise.
        if (Double.parseDouble(kiloMatre) >= 0.01) {
            commitGPSLocationInfo(true);
        } else {
            // On the back path a too-short run just closes the screen, with no dialog.
            if (isClickBackBtn) {
                finish();
            } else {
                showTooShortDialog();
            }
        }
    }

    private void commitGPSLocationInfo(final boolean isDialog) {
        String url = "/api/run/add201?";
        RequestParams params = new RequestParams();
        // type 1 is a periodic upload during the run, and type 2 is the final upload after
        // isRunning was cleared.
        if (isRunning) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "2");
        }
        params.addBodyParameter("runId", runId);
        /* 卡路里 */
        params.addBodyParameter("calorie", tv_total_kcal.getText().toString());
        /* 当前时间 */
        params.addBodyParameter("time", curent_time + "");
        /* 公里数 */
        String km = tv_km_num.getText().toString();
        params.addBodyParameter("distance", km);
        /* 时长 */
        long times = curent_time - start_time;
        // Duration in ms from run start to the last timer tick or recorded fix.
        params.addBodyParameter("howlong", times + "");

        /* 平均速度 */
        double km_2 = Double.parseDouble(km);
        // Pace is sent as minutes per km: 600000 ms over 2 km gives 300000 ms per km, and divided
        // by 60000 that gives 5.0. With zero km it stays 0.
        double times_s = 0;
        if (km_2 > 0) {
            times_s = MyMath.div(times, km_2, 5);
        }
        times_s = MyMath.div(times_s, (60 * 1000), 5);
        params.addBodyParameter("speed", times_s + "");

        List<GPSLocation> locs = new ArrayList<GPSLocation>();
        try {
            // On a database error locs stays an empty list, so a final upload still goes out
            // without points.
            locs = db.findAll(Selector.from(GPSLocation.class).where("runId", "=", runId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // During the run a batch is sent only when points are waiting; the final upload is sent
        // even with no points so the run gets closed.
        if (locs != null && (locs.size() != 0 || !isRunning)) {
            // Indices run from upload_index to upload_index plus the batch size; with upload_index
            // 4 and 3 points the keys are lonlat[4] to lonlat[6].
            int start = upload_index;
            int len = locs.size() + upload_index;
            for (int i = start; i < len; i++) {
                GPSLocation loc = locs.get(i - start);
                /* 经纬度以及时间 */
                params.addBodyParameter("lonlat[" + i + "].lon", loc.getLon() + "");
                params.addBodyParameter("lonlat[" + i + "].lat", loc.getLat() + "");
                params.addBodyParameter("lonlat[" + i + "].time", loc.getTime() + "");
                // upload_index moves forward when the request is built, before the server has
                // replied.
                upload_index = i + 1;
            }

            // Only the points read for this batch are deleted later, so points saved while the
            // request is in flight stay in the database for the next batch.
            final List<GPSLocation> sentLocs = locs;
            /* 开始网络请求 */
            new HttpRequest(url, params, this, isDialog, new HttpResultCallBack() {

                @Override
                public void onSuccessful(int resultCode, String resultDetail, String resultInfo) {
                    if (resultCode == 0) {
                        try {
                            // Removes the points sent in this batch once the server accepts the
                            // batch.
                            for (GPSLocation loc : sentLocs) {
                                db.delete(GPSLocation.class, WhereBuilder.b("id", "=", loc.getId()));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Only the back path closes the screen here, once the server accepts the
                        // upload.
                        if (isClickBackBtn) {
                            finish();
                        }
                    } else {
                        // Only a failed final upload offers a retry; a failed periodic upload
                        // leaves its points in the database for a later batch.
                        if (!isRunning) {
                            showRetryCommitDialog();
                        }
                        showToast(resultDetail);
                    }
                }

                @Override
                public void onFailed() {
                    // A network failure is handled the same way as a server error, but without a
                    // toast.
                    if (!isRunning) {
                        showRetryCommitDialog();
                    }
                }
            });
        }
    }

    @Override
    public void ibClickRight() {
        super.ibClickRight();
        Intent intent = new Intent(this, HisRuningActivity.class);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    @Override
    public void obtainLocation(BDLocation bdLocation) {
        // Reads the user's current zoom first, so re-centring on each fix does not reset the zoom
        // level.
        currentZoom = mBaiduMap.getMapStatus().zoom;
        // Runs on every fix, recording or not.
        initBaiduMap(currentZoom);
        MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();// 设置定位数据
        mBaiduMap.setMyLocationData(locData);// 更新定位图层数据
        if (isRunning) {
            GPSLocation loc = new GPSLocation();
            date = new Date();
            // The first fix after starting only clears the flag and is neither recorded nor drawn.
            if (isStartLoc) {
                isStartLoc = false;
            } else {
                // A recorded fix also moves the run clock forward, so upload duration and pace use
                // the fix time as well as timer ticks.
                curent_time = date.getTime();
                if (sf == null) {
                    sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
                loc.setTime(sf.format(date));
                loc.setRunId(runId);
                loc.setLat(bdLocation.getLatitude());
                loc.setLon(bdLocation.getLongitude());
                if (!isEndLoc) {
                    try {
                        // A position identical to the last drawn point is not saved again, so a
                        // stationary run adds no rows.
                        if (points != null && points.size() > 0 && !isEndLoc) {
                            double lat_last = points.get(points.size() - 1).latitude;
                            double lon_last = points.get(points.size() - 1).longitude;
                            if (lat_last != bdLocation.getLatitude() || lon_last != bdLocation.getLongitude()) {
                                db.save(loc);
                            }
                        } else {
                            db.save(loc);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                drawMaker(bdLocation.getLatitude(), bdLocation.getLongitude());
                // The last fix is drawn but not saved; then the timer and location client stop and
                // the final upload path starts through commitData.
                if (isEndLoc) {
                    stopMyTimer();
                    iv_operate_btn.setChecked(false);
                    isRunning = false;
                    isEndLoc = false;
                    baiduMapInit.stop();
                    commitData();
                }
            }
        }
    }

    private void drawMaker(double lat, double lon) {
        if (null == points) {
            points = new ArrayList<LatLng>();
        }

        // With no previous point the comparison baseline is 0,0, so the first fix is always added
        // unless it is exactly 0,0.
        double lat_last = 0;
        double lon_last = 0;
        if (points.size() > 0) {
            lat_last = points.get(points.size() - 1).latitude;
            lon_last = points.get(points.size() - 1).longitude;
            setPagerInfo(lat_last, lon_last, lat, lon);
        }
        // Distance and totals are updated before this check, even when the position has not
        // changed; a zero-length step adds nothing.
        if (lat_last != lat || lon_last != lon) {
            LatLng point = new LatLng(lat, lon);
            points.add(point);
            // Markers are placed only at the first point and at the final point, which marks the
            // start and end of the track.
            if (points.size() == 1 || isEndLoc) {
                if (isEndLoc) {
                    point = points.get(points.size() - 1);
                }
                int icon = R.drawable.gps_run_icon;
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                @SuppressWarnings("unused")
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
            }
            // The final point gets a marker but no connecting line.
            if (!isEndLoc) {
                drawLine(points);
            }
        }
    }

    /**
     * 绘制直线
     * 
     * @param blue_line
     */
    public void drawLine(List<LatLng> blue_line) {
        // 画线
        if (blue_line.size() > 1) {
            // Only the newest segment is added as a new overlay, so the route is built from many
            // two-point polylines, not redrawn whole.
            List<LatLng> ps = new ArrayList<LatLng>();
            ps.add(blue_line.get(blue_line.size() - 2));
            ps.add(blue_line.get(blue_line.size() - 1));
            OverlayOptions ooPolyline = new PolylineOptions().width(10).color(getResources().getColor(R.color.blue)).points(ps);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    private void setPagerInfo(double latitude, double longitude, double latitude2, double longitude2) {
        /* 计算两点距离 */
        double dis = MapDistance.getDistance(latitude + "", longitude + "", latitude2 + "", longitude2 + "");
        // Weight is read once from the profile, with any "kg" suffix removed; if there is no user
        // info it stays 0 and calories do not grow.
        if (kg == 0) {
            UserData mUserData = BMApplication.getUserData();
            if (mUserData.mUserInfo != null) {
                String s = mUserData.mUserInfo.getWeight().replace("kg", "");
                kg = Double.parseDouble(s);
            }
        }
        /* 卡路里 */
        double kcal = MyMath.mul(MyMath.mul(dis, 1.036), kg);
        // Calories use distance times 1.036 times weight: 0.5 km at 60 kg gives 31.08 kcal.
        long times = curent_time - start_time;
        /* 公里 */
        String kiloMatre = tv_km_num.getText().toString();
        // The running total lives in the TextView: it is parsed, the step rounded to 2 decimals is
        // added, and it is written back, so a step under 0.005 adds nothing.
        double km = Double.parseDouble(kiloMatre) + MyMath.round(dis, 2);
        tv_km_num.setText(MyMath.keep2point(km));
        /* 卡路里 */
        String kcals = tv_total_kcal.getText().toString();
        // Calorie total is accumulated in the same way, through its TextView.
        double totalKcal = Double.parseDouble(kcals) + MyMath.round(kcal, 2);
        tv_total_kcal.setText(MyMath.keep2point(totalKcal));
        /* 运动时长 */
        tv_sport_times_long.setText(getTimes(curent_time - start_time));
        /* 平均速度 */
        double km_2 = Double.parseDouble(MyMath.keep2point(km));
        long times_s = 0;
        if (km_2 > 0) {
            // Displayed pace is ms per km: 300000 ms over 1.00 km gives 300000, shown as 5′00″.
            times_s = (long) MyMath.div(times, km_2, 5);
        }
        tv_speed_num.setText(getTimes(times_s));
    }

    private String getTimes(long l) {
        // Splits ms into whole minutes and leftover seconds: 65000 gives 1 and 5, shown as 1′05″
        // with the seconds padded to two digits.
        int min = (int) (l / (60 * 1000));
        int sec = (int) (l % (60 * 1000) / 1000);
        String s = null;
        if (sec < 10) {
            s = min + "′0" + sec + "″";
        } else {
            s = min + "′" + sec + "″";
        }
        Log.d("======time=======", l + "-----" + min + "-----" + sec);
        return s;
    }

    private void showRetryCommitDialog() {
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

    private void showStopRunDialog() {
        HintDialog hint = new HintDialog(this, new HintCallBack() {

            @Override
            public void clickRightBtn() {
                // Continue: the click had unchecked the box, so it is checked again and recording
                // goes on.
                iv_operate_btn.setChecked(true);
            }

            @Override
            public void clickLeftBtn() {
                // Stop does not end the run here; it marks the next fix as final and restarts the
                // location client with 0, and obtainLocation finishes the run when that fix
                // arrives.
                isEndLoc = true;
                baiduMapInit.stop();
                baiduMapInit.initLocation(0);
                baiduMapInit.start();
            }
        });
        hint.setRightBtnText(R.string.gps_go_on);
        hint.setLeftBtnText(R.string.gps_stop);
        hint.showDialog(R.string.dg_hint, R.string.gps_hint2, false);
    }

    private void showTooShortDialog() {
        HintDialog hint = new HintDialog(this, new HintCallBack() {

            @Override
            public void clickRightBtn() {
                // Resumes the same runId: the timer restarts and the location client restarts with
                // 3000, adding to the existing totals.
                iv_operate_btn.setChecked(true);
                isRunning = true;
                startMyTimer();
                baiduMapInit.initLocation(3000);
                baiduMapInit.start();
            }

            @Override
            public void clickLeftBtn() {
                // Stopping here leaves the run unsent and the screen open.
                iv_operate_btn.setChecked(false);
            }
        });
        hint.setRightBtnText(R.string.gps_go_on);
        hint.setLeftBtnText(R.string.gps_stop);
        hint.showDialog(R.string.dg_hint, R.string.gps_hint3, false);
    }

    private void showStopRunOnBackDialog() {
        HintDialog hint = new HintDialog(this, new HintCallBack() {

            @Override
            public void clickRightBtn() {
                iv_operate_btn.setChecked(true);
            }

            @Override
            public void clickLeftBtn() {
                // Same as the stop dialog, but the flag makes commitData or a successful upload
                // call finish.
                isClickBackBtn = true;
                isEndLoc = true;
                baiduMapInit.stop();
                baiduMapInit.initLocation(0);
                baiduMapInit.start();
            }
        });
        hint.setRightBtnText(R.string.gps_go_on);
        hint.setLeftBtnText(R.string.gps_stop);
        hint.showDialog(R.string.dg_hint, R.string.gps_hint2, false);
    }

    private void startMyTimer() {
        // A new Timer is made on each start; the first tick is after 1 s, then every second.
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

    /**
     * Timer ticks arrive on a background thread and are posted here, so view updates and uploads
     * run on the thread that created this Handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick updates the clock from the system time, not by adding one second.
            curent_time = System.currentTimeMillis();
            tv_sport_times_long.setText(getTimes(curent_time - start_time));

            long times = curent_time - start_time;
            /* 时间累计三分钟上传一次 */
            Log.d("余数============", (times % (300 * 1000)) + "");
            // Uploads when the whole elapsed seconds are a multiple of 180: 360450 ms gives 360,
            // so a batch goes out, without a progress dialog.
            if ((times / 1000) % 180 == 0) {
                commitGPSLocationInfo(false);
            }
        }
    };
}
