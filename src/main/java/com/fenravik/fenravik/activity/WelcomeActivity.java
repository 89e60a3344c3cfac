/*
 * Shows a splash image for two seconds, then sends the user either to login or through a one-time
 * guide pager. The splash image comes from a file in the app's private data folder, or from a
 * bundled drawable when none can be decoded. At the same time, an advert request may download a
 * newer image into that same file for the next launch. A background thread wakes the main-thread
 * handler after the delay, and goToOut picks the route by comparing the stored version code with
 * the running one. The guide then builds its fragments, adapter and dot row together.
 */
package com.fenravik.fenravik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.beans.Advertisement;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.fragment.WelcomeFragmentGuide;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.AppUtils;
import com.fenravik.fenravik.util.FileUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 程序入口界面
 */
@SuppressLint("SdCardPath")
public class WelcomeActivity extends FragmentActivity{
	//引导页圆点数字导航view
	private LinearLayout navLinearLayout;
	private ImageView iv_welcome_img;
	private PagerAdapter mPgAdapter;
	private ViewPager mViewPager;
	private RelativeLayout mRelativeLayout;

	/**
	 * Decoded splash image shown at start; onDestroy recycles it.
	 */
	private Bitmap mBitmap;
	/**
	 * Same file is read by setWelcomeImg and written by saveImg.
	 */
	private String targetLocation;

	/**
	 * Index of the selected guide page, which creatIndex uses to choose which dot looks different;
	 * it starts at 0.
	 */
	private int mPosition;
	private List<Fragment> mListFragment = new ArrayList<Fragment>();

	  /**
	   * One guide page per entry; the length also sets how many dots creatIndex draws.
	   */
	  private  int[] guideRes = {
		R.drawable.ted_introguideview_b,
		R.drawable.ted_introguideview_c,
		R.drawable.ted_introguideview_d
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ted_introguideview_main);
		iv_welcome_img = (ImageView) findViewById(R.id.iv_welcome_img);
		// Set before setWelcomeImg and obtainDate, which both depend on it. Because the download
		// is asynchronous and runs after the image is read, a newly saved picture only shows on a
		// later launch.
		targetLocation = "/data/data/" + getPackageName() + "/welcome.png";

		setWelcomeImg();

		// 启动页欢迎图
		obtainDate();

		// Waits 2000 ms off the main thread, then posts message 5 to welcomePager. If the sleep is
		// interrupted, no message is sent and the screen never moves on.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					Message msg = welcomePager.obtainMessage();
					msg.what = 5;
					welcomePager.sendMessage(msg);
				} catch (InterruptedException e) {
					System.out.println("yxh--Exception--> " + e.getMessage());
				}
			}
		}.start();

	}

	/**
	 * Created with the activity on the main thread, so goToOut runs on the UI thread and may touch
	 * views. A message that reaches a screen that is closing or destroyed is dropped.
	 */
	@SuppressLint("HandlerLeak")
	Handler welcomePager = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					if (!isFinishing() && !isDestroyed())
						goToOut();
					break;

				default:
					break;

			}

		}

	};

	// 设置app欢迎页图
	private void setWelcomeImg() {
		// The file is decoded at screen width and height; a null result falls back to the bundled
		// drawable.
		mBitmap = FileUtil.getBitmapFromPath(targetLocation,
				ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

		if (null != mBitmap) {
			iv_welcome_img.setImageBitmap(mBitmap);
		} else {
			iv_welcome_img.setImageResource(R.drawable.ted_introguideview_a);
		}
	}

	/**
	 * 选择跳转
	 */
	private void goToOut() {
		Log.i("curr_versionCode",""+BMApplication.getUserData().curr_versionCode);
		Log.i("curr_versionCode_1",""+AppUtils.getVersionCode());

		// Equal codes mean the guide has already been seen for this build, so login opens and this
		// screen finishes. Any other value, such as the first run or after an update, shows the
		// guide in this activity. The current code is then saved so the next launch of the same
		// build skips it.
		if(BMApplication.getUserData().curr_versionCode ==AppUtils.getVersionCode()){

			Intent intent = new Intent(WelcomeActivity.this,
					LoginActivity.class);
			AnimationUtil.startActivityAnimation(WelcomeActivity.this, intent);
			AnimationUtil.finishActivityAnimation(WelcomeActivity.this);

		}

		else{
			guideView();
			UserData userData = BMApplication.getUserData();
			userData.curr_versionCode=AppUtils.getVersionCode();
			BMApplication.writeUserData(userData);
		}

	}

	/**
	 * 设置引导页view
	 */
	private void guideView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_welcome);
		navLinearLayout = (LinearLayout) findViewById(R.id.ll_welcome);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.rel_welcome);
		mRelativeLayout.setVisibility(View.VISIBLE);

		iv_welcome_img.setVisibility(View.GONE);

		// 预加载引导页fragment
		for (int i = 0; i < guideRes.length; i++) {
			if (i == guideRes.length - 1) {
				mListFragment.add(new WelcomeFragmentGuide(guideRes[i], true));
			} else {
				mListFragment.add(new WelcomeFragmentGuide(guideRes[i], false));
			}
		}
		// Needs navLinearLayout, found above; the first call draws the dots for page 0.
		creatIndex();
		mPgAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
				mListFragment);
		mViewPager.setAdapter(mPgAdapter);
		// The limit equals the page count, so all guide fragments stay alive while swiping.
		mViewPager.setOffscreenPageLimit(mListFragment.size());
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Every page change rebuilds the whole dot row around the new position.
				mPosition = arg0;
				creatIndex();
			}
		});
	}

	/**
	 * Serves pages straight from the list it is given. The one-argument constructor leaves an
	 * empty list, which gives a count of 0.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList = new ArrayList<Fragment>();

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public ViewPagerAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments) {
			super(fragmentManager);
			fragmentList = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	// 创建圆点
	private void creatIndex() {
		// Old dots are removed first, so repeated calls do not pile up views.
		navLinearLayout.removeAllViews();
		navLinearLayout.setGravity(Gravity.CENTER);
		navLinearLayout.setVisibility(View.VISIBLE);

		int count = guideRes.length;

		LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		navLayoutParams.setMargins(5, 5, 5, 5);

		// The dot count comes from guideRes, not from the fragment list.
		for (int j = 0; j < count; j++) {
			ImageView imageView = new ImageView(
					BMApplication.getInstance());

			imageView.setLayoutParams(navLayoutParams);

			// Only the dot at mPosition gets this drawable; every other dot gets the second one.
			if (j == mPosition) {
				imageView
						.setImageResource(R.drawable.ted_introguideview_dot_normol);
			} else {
				imageView
						.setImageResource(R.drawable.ted_introguideview_dot_focused);
			}
			// 添加一个子View
			navLinearLayout.addView(imageView, j);
		}
	}

	private void obtainDate(){
		String url ="/api/advert/getAdvertContentList?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageId", "2");
		params.addBodyParameter("boardId", "2");

		// Only a result with code 0 is used; failures are ignored and the cached image stays.
		new HttpRequest(url, params, this, false, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int code, String message,
									 String reslut) {
				if (code == 0) {
					Advertisement advertisements = GsonUtil.getBean(reslut, Advertisement.class);
					// Downloads only when no path is stored yet or the server path differs from
					// the stored one. For example, stored "a.png" with returned "a.png" skips the
					// download, but returned "b.png" fetches it.
					if (advertisements != null
							&& (TextUtils.isEmpty(BMApplication.getUserData().startPager) || !BMApplication.getUserData().startPager.equals(advertisements.getFilepath()))) {
							saveImg(advertisements.getFilepath());
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@SuppressLint("SdCardPath")
	private void saveImg(final String url) {
		HttpUtils http = new HttpUtils();
		// The server's image host is prefixed to the relative path, and the file at targetLocation
		// is overwritten.
		http.download(HttpRequest.imgServerUrl + url, targetLocation, false,
				false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						UserData mUserData = BMApplication.getUserData();
						// The path is recorded only after a successful download, so a failed one
						// is tried again on the next launch.
						mUserData.startPager = url;
						BMApplication.writeUserData(mUserData);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println(arg0);
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with JPushInterface.onResume in onResume.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycled only after the activity is destroyed, so the ImageView no longer draws it.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mListFragment != null) {
			mListFragment.clear();
			mListFragment = null;
		}
		if (mPgAdapter != null) {
			mPgAdapter = null;
		}
		if (navLinearLayout != null) {
			navLinearLayout.removeAllViews();
			navLinearLayout = null;
		}

		if (mRelativeLayout != null) {
			mRelativeLayout.removeAllViews();
			mRelativeLayout = null;
		}

		if (mViewPager != null) {
			mViewPager.destroyDrawingCache();
			mViewPager.removeAllViews();
			mViewPager = null;
		}
		if (iv_welcome_img != null) {
			iv_welcome_img.destroyDrawingCache();
			iv_welcome_img = null;
		}

	}

}
