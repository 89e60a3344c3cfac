/*
 * Shows the signed-in user's profile for editing and saves it in two chained uploads. initialize
 * fills the fields from the user record held by BMApplication and builds the wheel dialogs, each
 * of which writes its pick straight into a TextView. clickRight checks those TextViews and copies
 * them into the nickname to weight fields. updataAvatar then uploads a newly cropped avatar if
 * there is one and calls updataInfo only when that upload succeeds; with no new avatar it calls
 * updataInfo directly. A successful info upload replaces the stored user record, sends a refresh
 * broadcast and closes the page, while onActivityResult turns a picked or captured photo into
 * avatarFile through a crop step.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.CityBean;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.BitmapUtil;
import com.fenravik.fenravik.util.FileUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.SelectPhotosDialog;
import com.fenravik.fenravik.widget.dialog.SelectSexDialog;
import com.fenravik.fenravik.widget.dialog.WheelDateDialog;
import com.fenravik.fenravik.widget.dialog.WheelDialog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 个人信息页
 */
public class MineInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_head_icon;
	private RelativeLayout rl_name;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_city;
	private RelativeLayout rl_age;
	private RelativeLayout rl_height;
	private RelativeLayout rl_weight;
	private ImageView iv_head_icon;
	
	private UserInfo userInfo;

	private EditText et_name;
	private TextView tv_sex;
	private TextView tv_city;
	private TextView tv_age;
	private TextView tv_height;
	private TextView tv_weight;

	private ArrayList<CityBean> cityList;

	/**
	 * clickRight fills these from the screen and updataInfo later sends them; headimg holds the
	 * avatar URL currently displayed.
	 */
	private String nickname, gender, city, birth, height, weight, headimg;

	private WheelDateDialog dateDialog;
	WheelDialog dialogWeight, dialogHeight;
	ArrayList<String> listWeight, listHeight;


	@Override
	protected void initialize() {
		contentView(R.layout.ac_mine_info);
		setTitleName(getString(R.string.mine_info));
		setRightName(getString(R.string.mine_save));

		rl_head_icon = findRelativeLayoutById(R.id.rl_head_icon);
		rl_name = findRelativeLayoutById(R.id.rl_name);
		rl_sex = findRelativeLayoutById(R.id.rl_sex);
		rl_city = findRelativeLayoutById(R.id.rl_city);
		rl_age = findRelativeLayoutById(R.id.rl_age);
		rl_height = findRelativeLayoutById(R.id.rl_height);
		rl_weight = findRelativeLayoutById(R.id.rl_weight);
		iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon);

		et_name = findEditTextById(R.id.et_name);
		tv_sex = findTextViewById(R.id.tv_sex);
		tv_city = findTextViewById(R.id.tv_city);
		tv_age = findTextViewById(R.id.tv_age);
		tv_height = findTextViewById(R.id.tv_height);
		tv_weight = findTextViewById(R.id.tv_weight);

		rl_head_icon.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_age.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_weight.setOnClickListener(this);

		// Fills cityList synchronously from assets; the city row in onClick iterates it, so it
		// must be loaded before any click is handled.
		getCity();

		// Picks from the date dialog land in tv_age, which clickRight reads back as birth.
		dateDialog = new WheelDateDialog(this, "", 1960,
				new WheelDateDialog.DialogClick() {

					@Override
					public void rightBtn(String date) {
						tv_age.setText(date);
					}
				});

		listWeight = new ArrayList<String>();
		// Builds 151 entries, "30kg" through "180kg"; the chosen string, unit included, becomes
		// the weight value sent to the server.
		for (int i = 30; i <= 180; i++) {
			listWeight.add(String.valueOf(i) + "kg");
		}
		dialogWeight = new WheelDialog(this, listWeight, "", 20,
				new WheelDialog.DialogClick() {

					@Override
					public void rightBtn(String select) {
						tv_weight.setText(select);
					}
				});

		listHeight = new ArrayList<String>();
		// Builds 71 entries, "130cm" through "200cm"; as with weight, the unit suffix is part of
		// the value that is sent.
		for (int i = 130; i <= 200; i++) {
			listHeight.add(String.valueOf(i) + "cm");
		}
		dialogHeight = new WheelDialog(this, listHeight, "", 40,
				new WheelDialog.DialogClick() {

					@Override
					public void rightBtn(String select) {
						tv_height.setText(select);
					}
				});
		
		// Requires a signed-in user, since the lines below dereference this record without a null
		// check.
		userInfo = BMApplication.getUserData().mUserInfo;
		
		headimg = userInfo.getAvatar();
		// A relative avatar path gets the image server URL in front of it, so "a/b.jpg" becomes
		// imgServerUrl + "a/b.jpg"; full http URLs are used as they are.
		if (headimg == null || !headimg.startsWith("http")) {
			headimg = HttpRequest.imgServerUrl + headimg;
		}
		ImageLoader.getInstance().displayImage(headimg, iv_head_icon,
				ImageUtil.getCircleImageOptions());

		// Falls back to the account username when no nickname is set.
		if (TextUtils.isEmpty(userInfo.getNickname())) {
			et_name.setText(userInfo.getUsername());
		} else {
			et_name.setText(userInfo.getNickname());
		}
		// Gender code "1" shows as man, "2" as women, and anything else, null included, as
		// unknown; clickRight maps the label back to a code.
		if (userInfo.getGender() != null && userInfo.getGender().equals("1")) {
			tv_sex.setText(R.string.man);
		} else if (userInfo.getGender() != null && userInfo.getGender().equals("2")) {
			tv_sex.setText(R.string.women);
		} else
			tv_sex.setText(R.string.unknown);
		// A null field leaves the layout's default text in place, and clickRight accepts that text
		// as long as it is not empty.
		if (userInfo.getCity() != null) {
			tv_city.setText(userInfo.getCity());
		}
		if (userInfo.getBirth() != null) {
			tv_age.setText(userInfo.getBirth());
		}
		if (userInfo.getHeight() != null) {
			tv_height.setText(userInfo.getHeight());
		}
		if (userInfo.getWeight() != null) {
			tv_weight.setText(userInfo.getWeight());
		}
	}

	@Override
	public void clickRight() {
		// Checks the fields in screen order, shows a toast and stops at the first empty one, and
		// stores the trimmed values for updataInfo.
		nickname = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			showToast(getResources().getString(
					R.string.complete_info_input_name));
			return;
		}
		String sex = tv_sex.getText().toString();
		// The unknown label counts as unset; any other label that is not man is sent as "2".
		if (TextUtils.isEmpty(sex) || sex.equals(getString(R.string.unknown))) {
			showToast(getResources()
					.getString(R.string.complete_info_input_sex));
			return;
		} else {
			if (sex.equals(getString(R.string.man))) {
				gender = "1";
			} else {
				gender = "2";
			}
		}
		city = tv_city.getText().toString().trim();
		if (TextUtils.isEmpty(city)) {
			showToast(getResources().getString(
					R.string.complete_info_input_city));
			return;
		}
		birth = tv_age.getText().toString().trim();
		if (TextUtils.isEmpty(birth)) {
			showToast(getResources().getString(
					R.string.complete_info_input_bir));
			return;
		}
		height = tv_height.getText().toString().trim();
		if (TextUtils.isEmpty(height)) {
			showToast(getResources().getString(
					R.string.complete_info_input_hight));
			return;
		}
		weight = tv_weight.getText().toString().trim();
		if (TextUtils.isEmpty(weight)) {
			showToast(getResources().getString(
					R.string.complete_info_input_weight));
			return;
		}
		// Every save goes through updataAvatar, which decides whether an image upload runs before
		// the info upload.
		updataAvatar();
	}

	@Override
	public void onClick(View v) {
		// Each row opens a picker that writes its result into the matching TextView; the name row
		// has no case here.
		switch (v.getId()) {
		case R.id.rl_head_icon:
			// 存放照片的文件夹
			String savePath = "";
			// 检查sd卡是否存在
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				savePath = Environment.getExternalStorageDirectory().getPath();
				// A timestamped name gives each capture a fresh target, and onSaveInstanceState
				// keeps its path if the activity is recreated.
				imageFile = new File(savePath, System.currentTimeMillis()
						+ ".jpg");
				Log.i("imageFile1", imageFile.getPath());
			}
			SelectPhotosDialog dialog = new SelectPhotosDialog(this, imageFile);
			dialog.showDialog();

			break;
		case R.id.rl_sex:
			SelectSexDialog dialogSex = new SelectSexDialog(this, tv_sex);
			dialogSex.showDialog();
			break;
		case R.id.rl_city:
			// The city dialog is rebuilt on every click from the names in cityList and opens at
			// the current city text.
			ArrayList<String> listCity = new ArrayList<String>();
			for (CityBean bean : cityList) {
				listCity.add(bean.name);
			}
			
			WheelDialog dialogCity = new WheelDialog(this, listCity, "",
					new WheelDialog.DialogClick() {

						@Override
						public void rightBtn(String select) {
							tv_city.setText(select);
						}
					});
			dialogCity.showDialog(tv_city.getText().toString());
			break;
		case R.id.rl_age:

			dateDialog.showDialog();
			break;
		case R.id.rl_height:

			// Passing the current text lets the wheel start at the value already shown.
			dialogHeight.showDialog(tv_height.getText().toString());
			break;
		case R.id.rl_weight:

			dialogWeight.showDialog(tv_weight.getText().toString());
			break;

		}
	}
	/**
	 * avatar holds the cropped bitmap, avatarFile its saved copy that updataAvatar uploads and
	 * sendRro broadcasts, and imageFile the camera capture target.
	 */
	private Bitmap avatar;
	private File avatarFile;
	private File imageFile;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The capture path has to survive the activity being recreated while another app is in
		// front, or the 4098 branch could not find the photo.
		if (imageFile != null)
			outState.putString("imageFile", imageFile.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("imageFile");
		if (path != null)
			imageFile = new File(path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; the 4097 and 4099 branches below dereference data.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 4097 crops the Uri returned in the result, 4098 crops the file written to imageFile, and
		// 4099 receives the crop output.
		if (requestCode == 4097) {
			Uri uri = data.getData();
			SelectPhotosDialog.cropImage(this, uri);
		} else if (requestCode == 4098) {
			if (imageFile != null) {
				Uri uri = Uri.fromFile(imageFile);
				Log.i("imageFile2", imageFile.getPath());
				SelectPhotosDialog.cropImage(this, uri);
			}
		} else if (requestCode == 4099) {

			avatar = null;
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The cropped bitmap arrives in the extras under "data" and is saved to a file so
				// it can be uploaded.
				avatar = (Bitmap) bundle.getParcelable("data");
				avatarFile = BitmapUtil.saveAvatar(this, avatar);
			}

			if (avatarFile != null) {
				ImageLoader.getInstance().displayImage(
						"file://" + avatarFile.getPath(), iv_head_icon,
						ImageUtil.getCircleImageOptions());
			}
		}
	}

	/** 读取城市json */
	private void getCity() {
		// Expects city.txt in assets to hold a JSON array of CityBean, read as UTF-8.
		cityList = new ArrayList<CityBean>();
		Gson gson = new Gson();

		String json = FileUtil.readAssetsByName(this, "city.txt", "utf-8");
		CityBean[] answerArray = gson.fromJson(json, CityBean[].class);
		cityList.addAll(Arrays.asList(answerArray));
	}
	
	/**
	 * 上传头像
	 */
	private void updataAvatar() {
		String action = "/api/cas/uploadAvatar?";
		RequestParams params = new RequestParams();
		// With a cropped avatar the image is uploaded first, and the info upload follows only when
		// the image upload returns flag 0; any other flag just shows the message.
		if (avatarFile != null) {
			params.addBodyParameter("avatars", avatarFile);
			new HttpRequest(action, params, this, true,
					new HttpResultCallBack() {
						@Override
						public void onSuccessful(int flag, String msg,
								String json) {
							
							if (flag == 0) {
								updataInfo();
								// The response body is taken as the new avatar path and displayed
								// with the image server URL in front of it.
								headimg = json;
								ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + headimg, iv_head_icon,
										ImageUtil.getCircleImageOptions());
							}
							
							ToastUtil.showShort(MineInfoActivity.this, msg);
						}
						@Override
						public void onFailed() {
							
						}
						
					});
		} else {
			updataInfo();
		}
	}
	
	/**
	 * Sends the checked fields, plus the stored password whenever a user record exists.
	 */
	private void updataInfo() {
		String action = "/api/cas/uploadUserInfo?";
		RequestParams params = new RequestParams();

		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("gender", gender);
		params.addBodyParameter("city", city);
		params.addBodyParameter("birth", birth);
		params.addBodyParameter("height", height);
		params.addBodyParameter("weight", weight);

		if (BMApplication.getUserData().mUserInfo != null)
			params.addBodyParameter("password", BMApplication.getUserData().mUserInfo.getPassword());
		
		new HttpRequest(action, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int flag, String msg, String json) {
				if (flag == 0) {
					Gson gson = new Gson();

					UserData userData = BMApplication.getUserData();
					UserInfo old = userData.mUserInfo;
					// The response replaces the user record, but tokenId and password are copied
					// over from the old record instead of being taken from the response.
					userData.mUserInfo = gson.fromJson(json, UserInfo.class);
					userData.mUserInfo.setTokenId(old.getTokenId());
					userData.mUserInfo.setPassword(old.getPassword());
					
					// Persists the replaced record before the refresh broadcast and closing the
					// page.
					BMApplication.writeUserData(userData);

					sendRro();
					
					finish();
				}
				ToastUtil.showShort(MineInfoActivity.this, msg);
			}
			@Override
			public void onFailed() {
				
			}

		});
	}
	
	/**
	 * 广播更新
	 */
	private void sendRro() {
		Intent intent = new Intent();
		// Receivers registered for this action are told to refresh; the local path of a new avatar
		// is attached when one was saved.
		intent.setAction("com.mineinfo.refresh");
		
		if (avatarFile != null)
			intent.putExtra("avatarFile", avatarFile.getPath());
		sendBroadcast(intent);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
