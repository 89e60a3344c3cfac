/*
 * Lets the user finish a profile with a nickname, a gender and a cropped avatar, then posts it and
 * restarts at LoginActivity. Tapping the image prepares a timestamped JPEG in external storage and
 * opens SelectPhotosDialog. Album (4097) and camera (4098) results are handed to
 * SelectPhotosDialog.cropImage. The crop result (4099) is saved as avatarFile and uploaded at
 * once, and the returned path is shown in iv_img. The finish button requires all three fields
 * before updataInfo posts the profile and stores the returned user.
 */
package com.fenravik.fenravik.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.BitmapUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.SelectPhotosDialog;
import com.fenravik.fenravik.widget.dialog.SelectSexDialog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CompleteInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private Intent intent;
	private Button bt_finash;
	private TextView tv_sex;
	private ImageView iv_img;
	private EditText et_nickname;
	/**
	 * Server-relative avatar path, set only when the upload returns status 0, and appended to
	 * HttpRequest.imgServerUrl for display.
	 */
	private String headimg = "";

	/**
	 * Saved cropped avatar; judgeContent refuses to submit while it is null, so a crop result must
	 * arrive before the profile can be sent.
	 */
	private File avatarFile;
	/**
	 * Camera target file, also kept across recreation by onSaveInstanceState; it is reassigned
	 * only when external storage is mounted, so otherwise the dialog gets its previous value,
	 * possibly null.
	 */
	private File imageFile;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_complete_info);
		setTitleName(getString(R.string.complete_title));
		bt_finash = findButtonById(R.id.bt_finash);
		tv_sex = findTextViewById(R.id.tv_sex);
		iv_img = findImageViewById(R.id.iv_img);
		et_nickname = findEditTextById(R.id.et_nickname);

		bt_finash.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		iv_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_finash:// 提交
			if (judgeContent()) {
				updataInfo();
			}
			break;
		case R.id.tv_sex:// 性别
			SelectSexDialog dialogSex = new SelectSexDialog(this, tv_sex);
			dialogSex.showDialog();
			break;
		case R.id.iv_img:// 头像
			// Without mounted external storage no directory or file is created.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				String imagePath = Environment.getExternalStorageDirectory()
						.getPath();
				File pathdir = new File(imagePath, "/GE/IMAGE");
				if (!pathdir.exists()) {
					pathdir.mkdirs();
				}
				// A millisecond timestamp name gives each tap its own file in GE/IMAGE.
				imageFile = new File(pathdir, System.currentTimeMillis() + ".jpg");
			}
			SelectPhotosDialog dialog = new SelectPhotosDialog(this, imageFile);
			dialog.showDialog();
			break;

		default:
			break;
		}
	}

	// 上传头像
	private void updataAvatar() {
		String url = "/api/cas/uploadAvatar?";
		RequestParams params = new RequestParams();
		// With no saved avatar, no request is sent.
		if (avatarFile != null) {
			params.addBodyParameter("avatars", avatarFile);
			new HttpRequest(url, params, this, true, new HttpResultCallBack() {
				@Override
				public void onSuccessful(int status, String msg, String jsonString) {
					// Status 0 means success, and jsonString then holds the image path rather than
					// JSON.
					if (status == 0) {
						headimg = jsonString;
						ImageLoader.getInstance().displayImage(HttpRequest.imgServerUrl + headimg, iv_img,
								ImageUtil.getCircleImageOptions());
					} else {
						ToastUtil.showShort(CompleteInfoActivity.this, msg);
					}

				}

				@Override
				public void onFailed() {

				}
			});
		}
	}

	// 完善用户信息
	private void updataInfo() {
		// 1：男 2：女
		int sex_type = 0;
		// The displayed text is compared with the localized strings, so a label matching
		// R.string.women yields 2, and any other text leaves 0.
		String sex = tv_sex.getText().toString();
		if (sex.equals(getResources().getString(R.string.man)))
			sex_type = 1;
		else if (sex.equals(getResources().getString(R.string.women)))
			sex_type = 2;

		String url = "/api/cas/uploadUserInfo?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname", et_nickname.getText().toString());
		params.addBodyParameter("gender", sex_type + "");// 性别

		// The password is added only when a user object is already stored.
		if(BMApplication.getUserData().mUserInfo != null) {
			params.addBodyParameter("password", BMApplication.getUserData().mUserInfo.getPassword());// 密码
		}
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if (status == 0) {
					/**
					 *保存用户Json
					 */
					Gson gson = new Gson();
					UserData userData = BMApplication.getUserData();
					UserInfo old = userData.mUserInfo;
					// The parsed response replaces the stored user, and the token and password of
					// the previous object are copied onto it before it is written.
					userData.mUserInfo = gson.fromJson(jsonString, UserInfo.class);
					if (old != null) {
						userData.mUserInfo.setTokenId(old.getTokenId());
						userData.mUserInfo.setPassword(old.getPassword());
					}
					BMApplication.writeUserData(userData);

					intent = new Intent(CompleteInfoActivity.this, LoginActivity.class);
					// NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
					// this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AnimationUtil.startActivityAnimation(CompleteInfoActivity.this, intent);
					CompleteInfoActivity.this.finish();

				}
				// The server message is shown for both success and non-zero status.
				ToastUtil.showShort(CompleteInfoActivity.this, msg);
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 判断内容
	 */
	private boolean judgeContent() {
		// The checks run in order (nickname, gender, avatar), and the first missing one shows its
		// toast and leaves the result false.
		boolean result = false;
		String nickname = et_nickname.getText().toString();
		if (TextUtils.isEmpty(nickname))
			showToast(getResources().getString(
					R.string.complete_info_input_name));
		else {

			String sex = tv_sex.getText().toString();
			if (TextUtils.isEmpty(sex))
				showToast(getResources()
						.getString(R.string.complete_info_input_sex));
			else {
				if (avatarFile == null) {
					showToast(getResources().getString(
							R.string.complete_info_input_img));
				} else {
					result = true;
				}

			}
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera file path is saved, so the camera result can still find the photo if the
		// activity is recreated meanwhile.
		if (imageFile != null)
			outState.putString("imageFile", imageFile.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The path is null when no camera file had been prepared.
		String path = savedInstanceState.getString("imageFile");
		if (path != null)
			imageFile = new File(path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 4099) {// 裁剪返回的结果
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bitmap = bundle
						.getParcelable("data");
				avatarFile = BitmapUtil.saveAvatar(
						this, bitmap);
			}
			// The avatar is uploaded as soon as the crop is saved, before the user taps finish.
			if (avatarFile != null) {
				updataAvatar();	
			}
		} else if (requestCode == 4097) {// 相册
			Uri uri = data.getData();
			SelectPhotosDialog.cropImage(this, uri);
		} else if (requestCode == 4098) {// 拍照
			// imageFile is null if storage was unmounted when the dialog opened, and then nothing
			// is cropped.
			if (imageFile != null){
				Uri uri = Uri.fromFile(imageFile);
				Log.i("imageFile2", imageFile.getPath());
				SelectPhotosDialog.cropImage(this, uri);
			}
		}
	}

	@Override
	public void clickLeft() {
		intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP returns to an existing LoginActivity instance in the stack, removing the
		// screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AnimationUtil.startActivityAnimation(this, intent);
		super.clickLeft();

	}

	@TargetApi(19)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is routed through clickLeft, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickLeft();
		}

		return super.onKeyDown(keyCode, event);
	}

}
