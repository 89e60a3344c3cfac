/*
 * Drives the home tab: a full-width advertisement banner, an air-quality panel for the current
 * city, and two progress rings for today's health index and calories burned against the user's
 * goal. Once the views are bound, initialize sizes the banner, draws both rings at zero and starts
 * three server requests: a version check that can offer an APK download, the advertisement list,
 * and the city's air quality. Health and calorie data come from the Cling SDK each time the
 * fragment is shown again. Calorie results may arrive on a worker thread, so both ring refreshes
 * post a Message to the handler, and the handler applies it to the views on its own looper.
 */
package com.fenravik.fenravik.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.widget.Download;
import com.bm.widget.VersionUpdateHelper;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.find.EventDetailsActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.Advertisement;
import com.fenravik.fenravik.beans.VersionBean;
import com.fenravik.fenravik.beans.WeatherBean2;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Banner.Banner;
import com.fenravik.fenravik.functionModule.Banner.CommonPagerAdapter;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.HealthIndexDetail;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.TabUi.TabBarActivity;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AppUtils;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.LogUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Listens to two kinds of click: banner pages arrive as onClick(int) and the panel toggles arrive
 * as onClick(View).
 */
public class HomeFragment extends BaseFragment implements
		Banner.OnClickViewPageListener, View.OnClickListener {

	/**
	 * The banner height is set in initBanner from the screen height, and its pages come from
	 * ad_mDatas through MyPagerAdapter.
	 */
	private Banner banner;
	private ImageView iv_weather_img, iv_img, iv_img_2;
	private TextView tv_hint, tv_aq_num, tv_aq_level, tv_pro_value,
			tv_pro_value_2, tv_goal_value,tv_suggest, tv_air_quality_num,tv_air_weather;
	private LinearLayout ll_aq, ll_aq_level, ll_sport, ll_bottom,
			ll_air_quality;

	/**
	 * Each entry maps "title" and "img" to one banner page. It starts as two placeholder images
	 * and is replaced by the server list. onDestroy sets it to null, so the advertisement callback
	 * skips its work after the fragment is gone.
	 */
	List<Map<String, String>> ad_mDatas;// 广告页
	/**
	 * Parsed server advertisements, kept so a banner click at index i can read the bind type and
	 * source of entry i; it stays null while only placeholders are shown.
	 */
	List<Advertisement> ad_list;

	/**
	 * Root view kept so onDestroy can free its drawing cache.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the root's layout params from XML are not applied
		// against the container.
		view = inflater.inflate(R.layout.ted_tabui_tabbar_fragment1, null);
		initialize(view);
		LogUtil.d("HomeFragment","onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	protected void initialize(View view) {
		// The views must be bound first, because initBanner, the two ring refreshes and every
		// request callback below reach these fields.
		banner = (Banner) view.findViewById(R.id.banner);

		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		ll_sport = (LinearLayout) view.findViewById(R.id.ll_sport);
		ll_air_quality = (LinearLayout) view.findViewById(R.id.ll_air_quality);
		ll_aq = (LinearLayout) view.findViewById(R.id.ll_aq);
		tv_aq_num = (TextView) view.findViewById(R.id.tv_aq_num);
		tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		ll_aq_level = (LinearLayout) view.findViewById(R.id.ll_aq_level);
		tv_aq_level = (TextView) view.findViewById(R.id.tv_aq_level);

		iv_weather_img = (ImageView) view.findViewById(R.id.iv_weather_img);
		tv_air_weather = (TextView) view.findViewById(R.id.tv_air_weather);

		tv_pro_value = (TextView) view.findViewById(R.id.tv_pro_value);
		iv_img = (ImageView) view.findViewById(R.id.iv_img);

		tv_pro_value_2 = (TextView) view.findViewById(R.id.tv_pro_value_2);
		iv_img_2 = (ImageView) view.findViewById(R.id.iv_img_2);
		tv_goal_value = (TextView) view.findViewById(R.id.tv_goal_value);
		tv_air_quality_num = (TextView) view
				.findViewById(R.id.tv_air_quality_num);
		tv_suggest = (TextView) view.findViewById(R.id.tv_suggest);
		
		// The order matters: initBanner reads ll_bottom, ll_aq and ll_aq_level, which are bound
		// above. The two zero refreshes post messages, so the rings show a blank state until real
		// data replaces them.
		initBanner();
		refleshProgressUIForHealeh(null);
		refleshProgressUIForHeat(0);
		obtainData();
		
		ll_aq.setOnClickListener(this);
		ll_aq_level.setOnClickListener(this);
		ll_sport.setOnClickListener(this);
		
		// Starts in the sport-view state, the same state setAirQuality(false) produces.
		ll_sport.setVisibility(View.VISIBLE);
		ll_air_quality.setVisibility(View.GONE);
		ll_aq.setVisibility(View.VISIBLE);
		ll_aq_level.setVisibility(View.GONE);

	}

	private void obtainData() {
		reqVersions();// 获取版本
		obtainAdvertisement();// 获取广告
		obtainWeather();//获取空气质量
	}
	
	/**
	 * 获取空气质量
	 */
	private void obtainWeather(){
		// The city name is shown in the header before the request goes out, so the label appears
		// even if the request fails.
		String url = "/api/air/aqi?";
		RequestParams params = new RequestParams();
		String city_name = BMApplication.city;
		tv_hint.setText(city_name + getString(R.string.air_quality));
		params.addBodyParameter("city", city_name);
		new HttpRequest(url, params, mContext, true, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int statu, String msg, String jsonString) {
				// When the callback arrives after the fragment has detached, it returns at once
				// and touches no views.
				if (getActivity() == null) {
					return;
				}
				if(statu == 0){
					// The same AQI value fills both the collapsed badge and the expanded panel, so
					// both states agree.
					WeatherBean2 bean = GsonUtil.getBean(jsonString, WeatherBean2.class);
					tv_aq_num.setText(bean.getAqi());
					tv_air_quality_num.setText(bean.getAqi());
					setLevelAndSuggest(bean.getLevel());
					ImageLoader.getInstance().displayImage(bean.getImg(), iv_weather_img);
					tv_air_weather.setText(bean.getWeather());
				}else{
					ToastUtil.showShort(mContext, msg);
				}
			}

			@Override
			public void onFailed() {
				
			}
		});
	}
	
	/**
	 * Maps the server's level text to a localized label and an advice line. The five known level
	 * strings give levels 1 to 5, and any other text falls through to level 6. Quality must be
	 * non-null because equals is called on it.
	 */
	public void setLevelAndSuggest(String Quality){
		String Quality_new;
		String content;
	     if(Quality.equals("优")){
		     Quality_new = this.getResources().getString(R.string.air_quality_level_1);
		     content = this.getResources().getString(R.string.aq_1);
	     }else if(Quality.equals("良")){
	    	 Quality_new = this.getResources().getString(R.string.air_quality_level_2);
	    	 content = this.getResources().getString(R.string.aq_2);
	     }else if(Quality.equals("轻度污染")){
	    	 Quality_new = this.getResources().getString(R.string.air_quality_level_3);
	    	 content = this.getResources().getString(R.string.aq_3);
	     }else if(Quality.equals("中度污染")){
	    	 Quality_new = this.getResources().getString(R.string.air_quality_level_4);
	    	 content = this.getResources().getString(R.string.aq_4);
	     }else if(Quality.equals("重度污染")){
	    	 Quality_new = this.getResources().getString(R.string.air_quality_level_5);
	    	 content = this.getResources().getString(R.string.aq_5);
	     }else{
	    	 Quality_new = this.getResources().getString(R.string.air_quality_level_6);
	    	 content = this.getResources().getString(R.string.aq_6);
	     }
	     tv_aq_level.setText(Quality_new);
	     tv_suggest.setText(content);
		
	}

	/**
	 * Asks the server for the latest Android version. The dialog appears only when the server's
	 * vCode is strictly greater than the installed version code; for example, 12 against 11 shows
	 * it, and 11 against 11 does not.
	 */
	private void reqVersions() {
		String url = "/api/trend/version?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "android");
		new HttpRequest(url, params, mContext, false, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int statu, String msg, String jsonString) {
				if (getActivity() == null) {
					return;
				}
				if (statu == 0) {
					final VersionBean bean = GsonUtil.getBean(jsonString,
							VersionBean.class);
					
					if (bean.vCode > AppUtils.getVersionCode()) {
						HintDialog dialog = new HintDialog(getActivity(),
								new HintCallBack() {

									@Override
									public void clickRightBtn() {
										// Only the right button starts a download; the left button
										// just closes the dialog.
										loadApp(bean.filepath);
									}

									@Override
									public void clickLeftBtn() {

									}
								});
						dialog.setLeftBtnText(R.string.cancel);
						dialog.setRightBtnText(R.string.load);
						dialog.showDialog(getString(R.string.dg_hint),
								getString(R.string.load_hint),false);
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 下载app
	 */
	private void loadApp(String url) {
		// Builds a notification-driven download that saves the APK as the app name plus ".apk" in
		// the root of external storage. Progress is shown through the given progress bar and text
		// view ids in the notification layout. It uses getActivity(), so it must run while the
		// fragment is attached.
		Download download = new VersionUpdateHelper.NotificationBuilder()
				.setContext(getActivity().getApplicationContext())
				.setContentViewLayout(R.layout.ted_updata_notification_update)
				.setTickerText("开始更新")
				.setPath(Environment.getExternalStorageDirectory()
						.getAbsolutePath())
				.setFileName(getString(R.string.app_name) + ".apk")
				.setIcon(R.drawable.ic_launcher).setUrl(url)
				.setCompleteText("下载完成，点击更新！")
				.setProgressBarId(R.id.notification_update_progressBar)
				.setTextViewId(R.id.notification_update_textView).create();
		download.begin();
	}

	/**
	 * 获取广告
	 */
	private void obtainAdvertisement() {
		// Fetches the advertisements for page 1, board 1. On success it rebuilds ad_mDatas in
		// place, with each image path prefixed by HttpRequest.imgServerUrl and an empty title,
		// then rebuilds the banner.
		String url = "/api/advert/getAdvertContentList?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageId", "1");
		params.addBodyParameter("boardId", "1");
		new HttpRequest(url, params, mContext, true, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int statu, String msg, String jsonString) {
				// A null ad_mDatas means onDestroy has run, so the result is dropped.
				if (statu == 0 && ad_mDatas != null) {
					ad_mDatas.clear();
					ad_list = GsonUtil.getList(jsonString,
							Advertisement.class);
					// This list is filled by nothing below.
					List<String> ad = new ArrayList<String>();
					for (int i = 0; i < ad_list.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", "");
						map.put("img", HttpRequest.imgServerUrl
								+ ad_list.get(i).getFilepath());
						ad_mDatas.add(map);
					}
					addAdvertisementData();
				}
				// The server message is toasted whatever the status.
				ToastUtil.showShort(mContext, msg);
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 根据进度设置进度图片和数值
	 */
	private void initProgressImg(float percent, String currentValue,
			String maxValue, boolean isHealth) {
		// Picks one of 23 ring images from percent, in bands about 1/23 wide starting at 0.01. Any
		// percent below 0.01, and NaN, keeps the empty background, and 1 or more gives the full
		// image. For example, 0.5 lies in [0.478, 0.522) and gives image 12. The health ring only
		// shows currentValue; the heat ring also writes maxValue into the goal text.
		Log.d("=================", "maxValue:" + maxValue);
		int res_id = R.drawable.home_progress_bg;
		if (0.01f <= percent && percent < 0.043f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_1;
			} else {
				res_id = R.drawable.home_progress_heat_1;
			}
		} else if (0.043f <= percent && percent < 0.087f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_2;
			} else {
				res_id = R.drawable.home_progress_heat_2;
			}
		} else if (0.087f <= percent && percent < 0.130f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_3;
			} else {
				res_id = R.drawable.home_progress_heat_3;
			}
		} else if (0.130f <= percent && percent < 0.174f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_4;
			} else {
				res_id = R.drawable.home_progress_heat_4;
			}
		} else if (0.174f <= percent && percent < 0.217f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_5;
			} else {
				res_id = R.drawable.home_progress_heat_5;
			}
		} else if (0.217f <= percent && percent < 0.261f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_6;
			} else {
				res_id = R.drawable.home_progress_heat_6;
			}
		} else if (0.261f <= percent && percent < 0.304f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_7;
			} else {
				res_id = R.drawable.home_progress_heat_7;
			}
		} else if (0.304f <= percent && percent < 0.348f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_8;
			} else {
				res_id = R.drawable.home_progress_heat_8;
			}
		} else if (0.348f <= percent && percent < 0.391f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_9;
			} else {
				res_id = R.drawable.home_progress_heat_9;
			}
		} else if (0.391f <= percent && percent < 0.435f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_10;
			} else {
				res_id = R.drawable.home_progress_heat_10;
			}
		} else if (0.435f <= percent && percent < 0.478f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_11;
			} else {
				res_id = R.drawable.home_progress_heat_11;
			}
		} else if (0.478f <= percent && percent < 0.522f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_12;
			} else {
				res_id = R.drawable.home_progress_heat_12;
			}
		} else if (0.522f <= percent && percent < 0.565f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_13;
			} else {
				res_id = R.drawable.home_progress_heat_13;
			}
		} else if (0.565f <= percent && percent < 0.609f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_14;
			} else {
				res_id = R.drawable.home_progress_heat_14;
			}
		} else if (0.609f <= percent && percent < 0.652f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_15;
			} else {
				res_id = R.drawable.home_progress_heat_15;
			}
		} else if (0.652f <= percent && percent < 0.696f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_16;
			} else {
				res_id = R.drawable.home_progress_heat_16;
			}
		} else if (0.696f <= percent && percent < 0.739f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_17;
			} else {
				res_id = R.drawable.home_progress_heat_17;
			}
		} else if (0.739f <= percent && percent < 0.783f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_18;
			} else {
				res_id = R.drawable.home_progress_heat_18;
			}
		} else if (0.783f <= percent && percent < 0.826f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_19;
			} else {
				res_id = R.drawable.home_progress_heat_19;
			}
		} else if (0.826f <= percent && percent < 0.870f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_20;
			} else {
				res_id = R.drawable.home_progress_heat_20;
			}
		} else if (0.870f <= percent && percent < 0.913f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_21;
			} else {
				res_id = R.drawable.home_progress_heat_21;
			}
		} else if (0.913f <= percent && percent < 1f) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_22;
			} else {
				res_id = R.drawable.home_progress_heat_22;
			}
		} else if (1f <= percent) {
			if (isHealth) {
				res_id = R.drawable.home_progress_health_23;
			} else {
				res_id = R.drawable.home_progress_heat_23;
			}
		}

		Drawable drawable = this.getResources().getDrawable(res_id);

		if (isHealth) {
			tv_pro_value.setText(currentValue);
			iv_img.setBackground(drawable);
		} else {
			tv_pro_value_2.setText(currentValue);
			iv_img_2.setBackground(drawable);
			tv_goal_value.setText(maxValue);
		}
	}

	/**
	 * 初始化广告
	 */
	private void initBanner() {
		// The banner fills two thirds of the screen above a 56dp tab bar plus 10dp. For example,
		// if the screen is 1920px and dp2px gives 168 for 56 and 30 for 10, the result is
		// (1920-168)*2/3+30 = 1198px.
		float height = ScreenUtils.getScreenHeight();
		float tabHeight = DensityUtils.dp2px(56);
		final float content_height = ((float) (height - tabHeight) * 2 / 3)
				+ DensityUtils.dp2px(10);

		// 控制底部
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
		params.topMargin = (int) (content_height - DensityUtils.dp2px(45));
		ll_bottom.setLayoutParams(params);

		RelativeLayout.LayoutParams params_1 = (RelativeLayout.LayoutParams) ll_aq.getLayoutParams();
		params_1.topMargin = (int) (content_height - DensityUtils.dp2px(60));
		ll_aq.setLayoutParams(params_1);

		RelativeLayout.LayoutParams params_4 = (RelativeLayout.LayoutParams) ll_aq_level.getLayoutParams();
		params_4.topMargin = (int) (content_height - DensityUtils.dp2px(60));
		ll_aq_level.setLayoutParams(params_4);

		banner.setBANNER_HEIGHT((int) content_height);
		banner.setDotWidth(DensityUtils.dp2px(15));
		banner.setDotHeight(DensityUtils.dp2px(15));
		banner.setDotLayoutMarginBottom(DensityUtils.dp2px(20));
		banner.setDotLayoutGravity(Gravity.CENTER);

		// At this point ad_mDatas is still null, so the banner starts with the placeholder pages.
		addAdvertisementData();

	}

	/**
	 * 添加广告
	 */
	private void addAdvertisementData() {
		// The placeholders are created only when no list exists yet. Later calls reuse the list as
		// filled by the advertisement callback, and each call sets a new adapter on the banner.
		if (ad_mDatas == null) {
			ad_mDatas = new ArrayList<Map<String, String>>();
			List<String> list = new ArrayList<String>();
			list.add("http://img1.juimg.com/141112/330437-14111210041798.jpg");
			list.add("http://pic1a.nipic.com/2008-11-24/200811248343545_2.jpg");

			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", "");
				map.put("img", list.get(i));
				ad_mDatas.add(map);
			}
		}

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(ad_mDatas,
				R.layout.ted_banner_layout_simple, mContext);
		banner.setAdapter(myPagerAdapter);
		banner.setOnClickViewPageListener(this);

	}

	/**
	 * 点击Banner时间 type 1：活动 常规 2：发现的活动细节 3.课程详情
	 */
	@Override
	public void onClick(int posion) {
		// Placeholder pages have no ad_list, so clicks on them do nothing. Bind type "1" opens a
		// web page from a URL, "2" opens an event detail by id, "3" opens a web page by content
		// id, and any other type is ignored. getBindType must not be null.
		if (ad_list != null && ad_list.size() > 0) {
			Advertisement advertisement = ad_list.get(posion);
			if (advertisement.getBindType().equals("1")) {
				Intent intent = new Intent(getActivity(),
						CommonWebActivity.class);
				intent.putExtra("TYPE", 8);
				intent.putExtra("content_url", advertisement.getBindSource());
				getActivity().startActivity(intent);
			} else if (advertisement.getBindType().equals("2")) {
				Intent intent = new Intent(getActivity(),
						EventDetailsActivity.class);
				intent.putExtra("contentId", advertisement.getBindSource());
				getActivity().startActivity(intent);
			} else if (advertisement.getBindType().equals("3")) {
				Intent intent = new Intent(getActivity(),
						CommonWebActivity.class);
				intent.putExtra("TYPE", 3);
				intent.putExtra("content_id", advertisement.getBindSource());
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * Binds one map entry to a banner page: the "title" text, which the lists above always leave
	 * empty, and the "img" URL, loaded with the shared image options.
	 */
	public class MyPagerAdapter extends CommonPagerAdapter<Map<String, String>> {

		public MyPagerAdapter(List<Map<String, String>> mDatas,
				int itemLayoutId, Context context) {
			super(mDatas, itemLayoutId, context);
		}

		@Override
		public View convert(ViewHolder viewHolder, Map<String, String> item,
				int position) {
			super.convert(viewHolder, item, position);
			TextView tv = (TextView) viewHolder
					.getView(R.id.ted_banner_tv_Title);
			ImageView iv = (ImageView) viewHolder
					.getView(R.id.ted_banner_iv_Img);
			tv.setText(item.get("title"));
			ImageLoader.getInstance().displayImage(item.get("img"), iv,
					ImageUtil.getImageOptions());
			Log.i("loadImg", position + "");
			return viewHolder.getConvertView();
		}
	}

	/**
	 * The sport panel switches to the wristband tab by clicking its radio button, which needs the
	 * host to be a TabBarActivity. The two badge views toggle between the air-quality and sport
	 * states.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sport:
			TabBarActivity ac = (TabBarActivity) getActivity();
			ac.rb_wristband.performClick();
			break;
		case R.id.ll_aq: // 显示空气质量
			setAirQuality(true);
			break;

		case R.id.ll_aq_level: // 显示运动
			setAirQuality(false);
			break;
		default:
			break;
		}
	}

	/**
	 * The two pairs always change together: ll_sport and ll_air_quality are never both visible,
	 * nor are ll_aq and ll_aq_level. The bottom background is orange in the air-quality state and
	 * white otherwise.
	 */
	private void setAirQuality(boolean isShow) {
		if (isShow) {
			ll_bottom.setBackground(getResources().getDrawable(
					R.drawable.home_bottom_bg_orange));
			ll_sport.setVisibility(View.GONE);
			ll_air_quality.setVisibility(View.VISIBLE);
			ll_aq.setVisibility(View.GONE);
			ll_aq_level.setVisibility(View.VISIBLE);
		} else {
			ll_bottom.setBackground(getResources().getDrawable(
					R.drawable.home_bottom_bg_white));
			ll_sport.setVisibility(View.VISIBLE);
			ll_air_quality.setVisibility(View.GONE);
			ll_aq.setVisibility(View.VISIBLE);
			ll_aq_level.setVisibility(View.GONE);
		}

	}

	/**
	 * 功能：界面重新显示时刷新数据
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The tab host hides and shows fragments instead of recreating them, so this path
		// refreshes when the tab comes back. onResume covers returning from another activity.
		super.onHiddenChanged(hidden);
		Log.i("=================", "onHiddenChanged---" + hidden);
		if (!hidden) {
			obtainWrIndex();// 获取健康指数
			obtainTodayData();// 获取消耗卡路里
		}
	}

	/**
	 * Activity生命周期 每次进入的时候
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("=================", "onResume===isShow-->" + (!isHidden()));
		// Skipped while hidden, so a background tab does not query the SDK.
		if (!isHidden()) {
			obtainWrIndex();
			obtainTodayData();
		}
	}

	/**
	 * 获取今天消耗的卡路里
	 */

	private void obtainTodayData() {
		// Reads the locally stored daily totals from the start of today to now, in seconds. If any
		// exist, it uses the calories of the last element in the set's order. Otherwise it asks
		// ParamsTotalSum for today's data on a new thread.
		long endTime = System.currentTimeMillis() / 1000;
		long startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
		TreeSet<DayTotalDataModel> set = ClingSdk.getDayTotalList(startTime,
				endTime);
		if (set != null && set.size() > 0) {
			refleshProgressUIForHeat(set.last().mCaloriesSport);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker thread gets its own Looper so the SDK callback can be delivered
					// on it; the loop runs until OnSuccess calls quit. The refresh it triggers is
					// posted to the handler, not applied on this thread.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					ParamsTotalSum pts = new ParamsTotalSum();
					pts.setCallBack(new ParamsTotalSumDataCallBack() {

						@Override
						public void OnSuccess(TreeSet<DayTotalDataModel> set) {
							if (set != null && set.size() > 0) {
								refleshProgressUIForHeat(set.last().mCaloriesSport);
							}
							looper.quit();
						}
					});

					pts.getTodayData();
					Looper.loop();
				}
			}).start();
		}

	}

	/**
	 * Asks the SDK for today's health index; the result goes through refleshProgressUIForHealeh to
	 * the handler.
	 */
	private void obtainWrIndex() {
		Log.d("HomeFragment", "请求健康指数");
		HealthIndexDetail hid = new HealthIndexDetail();
		hid.setCallBack(new HealthIndexDetailDataCallBack() {

			@Override
			public void OnSuccess(HealthIndexModel model) {
				refleshProgressUIForHealeh(model);
			}
		});
		hid.getDayData(System.currentTimeMillis());
	}

	/***
	 * 刷新健康指数页面
	 * 
	 * @param model
	 */
	private void refleshProgressUIForHealeh(HealthIndexModel model) {
		// Turns the health index into a ring fraction by dividing by 100, so an index of 73 gives
		// 0.73 and the text "73". A null model, as in initialize, leaves 0 and "0", which keeps
		// the empty ring. getUserData().crrentModel must be non-null, because it is read even
		// though the calorie goal is not used here.
		float health_percent = 0;
		String health_value = "0";
		DailyGoalModel crrentModel = BMApplication.getUserData().crrentModel;
		Log.d("HomeFragment", "健康目标:步数-" + crrentModel.stepsgoal + "；热量消耗-"
				+ crrentModel.caloriesgoal);
		int caloriesgoal = crrentModel.caloriesgoal;
		if (model != null) { // 控制显示的健康指数
			health_percent = ((float) (model.mnHealthIndex)) / 100;
			health_value = "" + model.mnHealthIndex;
		} else
			Log.d("HomeFragment", "设置健康指数====null");
		// Sent as message 0, so the view update runs on the handler's looper, not on the calling
		// thread.
		Message msg = Message.obtain();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putFloat("health_percent", health_percent);
		bundle.putString("health_value", health_value);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	/***
	 * 刷新消耗热量页面
	 * 
	 * @param calories
	 */
	private void refleshProgressUIForHeat(int calories) {
		// Message 1 carries only the raw calories; the handler reads the goal when it applies the
		// update, so a goal changed in the meantime is used.
		Bundle bundle = new Bundle();
		bundle.putInt("calories", calories);
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the looper of the thread that created the fragment. It drops messages once the
	 * fragment has no activity. Message 0 draws the health ring and message 1 draws the calorie
	 * ring.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			float health_percent;
			float heat_percent;
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				health_percent = (Float) bundle.get("health_percent");
				String health_value = (String) bundle.get("health_value");
				initProgressImg(health_percent, health_value, "100", true);
				break;
			case 1:
				DailyGoalModel crrentModel = BMApplication.getUserData().crrentModel;
				int heat_Goal = crrentModel.caloriesgoal;
				int calories = bundle.getInt("calories");
				// Float division: 300 calories against a goal of 600 gives 0.5 and the text "50%".
				// Values above 1 are capped at 1, so the text never passes "100%". A goal of 0
				// gives infinity, which is capped to 1, except with 0 calories, which gives NaN
				// and keeps the empty ring.
				heat_percent = (float) calories / heat_Goal;
				if (heat_percent > 1)
					heat_percent = 1;
				String heat_value = (int) (heat_percent * 100) + "%";
				initProgressImg(heat_percent, heat_value, "100", false);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Setting the lists and view to null here is what the null checks in the advertisement
	 * callback rely on, so a late response does not rebuild a destroyed banner.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(banner != null){
			banner.clear();
		}
		if(ad_mDatas != null){
			ad_mDatas.clear();
			ad_mDatas = null;
		}
		if(ad_list != null){
			ad_list.clear();
			ad_list = null;
		}
		if(view != null){
			view.destroyDrawingCache();
			view = null;
		}
	}

}
