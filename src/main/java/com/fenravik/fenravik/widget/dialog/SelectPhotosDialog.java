package com.fenravik.fenravik.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.fenravik.fenravik.R;

import java.io.File;

/**
 * Bottom sheet to get a picture from the camera or the gallery. The results come back to the
 * activity's onActivityResult: 4097 a gallery pick (the picture's Uri in the data), 4098 a camera
 * shot (written to the file given here), then 4099 from cropImage (a square bitmap in the extra
 * "data").
 */
public class SelectPhotosDialog {

	private static final int REQUEST_GALLERY = 4097;
	private static final int REQUEST_CAMERA = 4098;
	private static final int REQUEST_CROP = 4099;

	private Dialog clearBuilder;

	/**
	 * file is where the camera writes its shot; it may be null when there is no external storage.
	 */
	public SelectPhotosDialog(final Activity activity, final File file) {
		View clearView = LayoutInflater.from(activity).inflate(R.layout.dg_select_photos, null);
		clearBuilder = new Dialog(activity, R.style.common_dialog_bg);

		Button btn_camera = (Button) clearView.findViewById(R.id.btn_camera);
		Button btn_album = (Button) clearView.findViewById(R.id.btn_album);
		Button btn_cancel = (Button) clearView.findViewById(R.id.btn_photo_cancel);

		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearBuilder.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (file != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				}
				activity.startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		btn_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearBuilder.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearBuilder.dismiss();
			}
		});

		clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
		clearBuilder.setContentView(clearView);
	}

	public void showDialog() {
		if (!clearBuilder.isShowing()) {
			clearBuilder.show();
		}
	}

	/**
	 * Opens the system cropper on uri for a 1:1 picture of 200 x 200 px, returned as a bitmap.
	 */
	public static void cropImage(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
