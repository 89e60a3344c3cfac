package com.fenravik.fenravik.functionModule.PhotoPicDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.widget.dialog.SelectPhotosDialog;

import java.io.File;

/**
 * Screen started by PhotoDialogShow: a titled panel (placed by the "Gravity" extra, bottom by
 * default) to take a photo or pick one from the gallery. The picture is cropped square and the
 * bitmap handed to PhotoDialogShow.handler (what 0), then the screen closes. Camera shots are
 * written to "FilePath"/"FileName" under the external storage root.
 */
public class PhotoPicDialog extends Activity implements View.OnClickListener {

	private static final int REQUEST_GALLERY = 4097;
	private static final int REQUEST_CAMERA = 4098;
	private static final int REQUEST_CROP = 4099;

	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ted_photopicdialog_pick);
		// Full screen, so a tap beside the panel closes it and the panel can sit at any edge.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		Intent intent = getIntent();

		File dir = new File(Environment.getExternalStorageDirectory(), intent.getStringExtra("FilePath"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		picFile = new File(dir, intent.getStringExtra("FileName"));

		TextView tv_photo_title = (TextView) findViewById(R.id.tv_photo_title);
		tv_photo_title.setText(intent.getStringExtra("TitleName"));
		LinearLayout ll_photo_panel = (LinearLayout) findViewById(R.id.ll_photo_panel);
		int gravity = intent.getIntExtra("Gravity", 0);
		((FrameLayout.LayoutParams) ll_photo_panel.getLayoutParams()).gravity = gravity == 0 ? Gravity.BOTTOM : gravity;

		findViewById(R.id.fl_photo_bg).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
		findViewById(R.id.btn_photo_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.btn_album:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, REQUEST_GALLERY);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_GALLERY) {
			SelectPhotosDialog.cropImage(this, data.getData());
		} else if (requestCode == REQUEST_CAMERA) {
			SelectPhotosDialog.cropImage(this, Uri.fromFile(picFile));
		} else if (requestCode == REQUEST_CROP) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				PhotoDialogShow.handler.obtainMessage(0, bitmap).sendToTarget();
			}
			finish();
		}
	}
}
