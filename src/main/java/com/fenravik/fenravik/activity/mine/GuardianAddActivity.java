/*
 * Form for adding a guardian with a cropped head photo, guardian name, relationship, phone and the
 * user's own name, posted as a multipart request to /api/clingsos/add. Tapping the head image
 * opens a photo dialog that is given a timestamp-named file on external storage for camera output.
 * onActivityResult sends gallery (4097) and camera (4098) results to cropping. The crop result
 * (4099) saves the bitmap to avatarFile and shows it as a circle. imageFile's path is kept in the
 * saved instance state so the camera result can still be found after the activity is recreated.
 */
package com.fenravik.fenravik.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.BitmapUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.SelectPhotosDialog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 监护人添加
 *
 */
public class GuardianAddActivity extends BaseActivity implements
		View.OnClickListener {
	private Button bt_save;
	private ImageView iv_head_icon;

	private EditText et_guardian_name, et_relation, et_tel, et_name;

	private Bitmap avatar;

	private String sosname, relationship, sosphone, minename,
			status;

	/**
	 * imageFile is where the camera writes. avatarFile holds the saved cropped avatar and must be
	 * set before saving.
	 */
	private File imageFile, avatarFile;

	protected void initialize() {
		contentView(R.layout.ac_mine_add_guardian);
		setTitleName(getString(R.string.guardian_add_title));
		bt_save = findButtonById(R.id.bt_save);
		iv_head_icon = (ImageView) findViewById(R.id.iv_head);

		et_guardian_name = findEditTextById(R.id.et_guardian_name);
		et_relation = findEditTextById(R.id.et_relation);
		et_tel = findEditTextById(R.id.et_tel);
		et_name = findEditTextById(R.id.et_name);

		bt_save.setOnClickListener(this);
		iv_head_icon.setOnClickListener(this);
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			// Only when external storage is mounted; otherwise imageFile keeps its earlier value,
			// possibly null, and that is passed to the dialog.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				String imagePath = Environment.getExternalStorageDirectory()
						.getPath();
				// The millisecond timestamp gives a new file name on each tap.
				imageFile = new File(imagePath, System.currentTimeMillis()
						+ ".jpg");
				Log.i("imageFile1", imageFile.getPath());
			}
			SelectPhotosDialog m_dialog = new SelectPhotosDialog(
					GuardianAddActivity.this, imageFile);
			m_dialog.showDialog();
			break;
		case R.id.bt_save:
			// status is always sent as "0" by this form.
			status = "0";
			sosname = et_guardian_name.getText().toString().trim();
			relationship = et_relation.getText().toString().trim();
			sosphone = et_tel.getText().toString().trim();
			minename = et_name.getText().toString().trim();
			// Checks run in this order and only the first failure is toasted; fields are trimmed,
			// so whitespace-only input counts as empty.
			if (avatarFile == null) {
				showToast(R.string.guar_head);
			} else if (TextUtils.isEmpty(sosname)) {
				showToast(R.string.guar_name);
			} else if (TextUtils.isEmpty(relationship)) {
				showToast(R.string.guar_relation);
			} else if (TextUtils.isEmpty(sosphone)) {
				showToast(R.string.guar_tel);
			} else if (TextUtils.isEmpty(minename)) {
				showToast(R.string.guar_mine_name);
			} else {
				httpRequest();
			}
			break;
		default:
			break;
		}
	}

	private void httpRequest() {
		String url = "/api/clingsos/add?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("headimg", avatarFile);
		params.addBodyParameter("sosname", sosname);
		params.addBodyParameter("relationship", relationship);
		params.addBodyParameter("sosphone", sosphone);
		params.addBodyParameter("minename", minename);
		params.addBodyParameter("status", status);
		// The dialog flag is true. The screen closes only on status 0, but the server message is
		// toasted for every status.
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if (status == 0)
					finish();
				ToastUtil.showShort(GuardianAddActivity.this, msg);
			}

			@Override
			public void onFailed() {

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path so a result arriving after recreation can still be cropped.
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
		if (resultCode == Activity.RESULT_OK) {

			// 4099 is the crop result; the cropped bitmap arrives in the "data" extra.
			if (requestCode == 4099) {
				avatar = null;
				Bundle extras = data.getExtras();

				if (extras != null) {
					avatar = extras.getParcelable("data");
					avatarFile = BitmapUtil.saveAvatar(this, avatar);
				}
				// If extras were null, avatarFile keeps any earlier avatar, and that is shown
				// again.
				if (avatarFile != null)
					ImageLoader.getInstance().displayImage(
							"file://" + avatarFile.getPath(), iv_head_icon,
							ImageUtil.getCircleImageOptions());
			} else if (requestCode == 4097) {
				// 图库
				Uri uri = data.getData();

				// The gallery image is sent to cropping, whose result comes back as 4099.
				SelectPhotosDialog.cropImage(this, uri);
			} else if (requestCode == 4098) {
				// 相机
				if (imageFile != null) {
					// The camera wrote into imageFile, so cropping starts from that file.
					Uri uri = Uri.fromFile(imageFile);
					SelectPhotosDialog.cropImage(this, uri);
				}
			}
		}
	}
}
