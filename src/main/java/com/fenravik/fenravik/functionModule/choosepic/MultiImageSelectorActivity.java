package com.fenravik.fenravik.functionModule.choosepic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks photos from the phone's gallery (newest first), or takes one with the camera.
 * Extras: "show_camera" (camera cell first), "max_select_count", "select_count_mode" (0 one photo,
 * 1 several), "default_list" (paths already chosen). The chosen paths come back as
 * "select_result".
 */
public class MultiImageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CAMERA = 100;
	private static final int MODE_SINGLE = 0;

	private GridView gv_images;
	private ImageAdapter adapter;
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> resultList = new ArrayList<String>();
	private boolean showCamera;
	private int maxCount;
	private int mode;
	private File cameraFile;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_multi_image_selector);
		setTitleName(getString(R.string.multi_image_title));

		Intent intent = getIntent();
		showCamera = intent.getBooleanExtra("show_camera", true);
		maxCount = intent.getIntExtra("max_select_count", 9);
		mode = intent.getIntExtra("select_count_mode", 1);
		ArrayList<String> defaultList = intent.getStringArrayListExtra("default_list");
		if (defaultList != null) {
			resultList.addAll(defaultList);
		}
		if (mode != MODE_SINGLE) {
			updateDone();
		}

		gv_images = (GridView) findViewById(R.id.gv_images);
		loadImages();
		adapter = new ImageAdapter();
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(this);
	}

	/**
	 * Reads the gallery's JPEG and PNG images, newest first.
	 */
	private void loadImages() {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			imageList.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void updateDone() {
		setRightName(getString(R.string.multi_image_done, resultList.size(), maxCount));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showCamera && position == 0) {
			if (mode != MODE_SINGLE && resultList.size() >= maxCount) {
				showToast(getString(R.string.multi_image_max, maxCount));
			} else {
				openCamera();
			}
			return;
		}
		String path = (String) adapter.getItem(position);
		if (mode == MODE_SINGLE) {
			resultList.clear();
			resultList.add(path);
			finishWithResult();
			return;
		}
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			showToast(getString(R.string.multi_image_max, maxCount));
			return;
		} else {
			resultList.add(path);
		}
		updateDone();
		adapter.notifyDataSetChanged();
	}

	private void openCamera() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath(), "/GE/IMAGE");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("camera_file");
		if (path != null) {
			cameraFile = new File(path);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
			// The new photo goes into the gallery and is chosen at once.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
			if (mode == MODE_SINGLE) {
				resultList.clear();
			}
			resultList.add(cameraFile.getAbsolutePath());
			finishWithResult();
		}
	}

	@Override
	public void clickRight() {
		finishWithResult();
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (showCamera) {
				return position == 0 ? null : imageList.get(position - 1);
			}
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_multi_image, parent, false);
			}
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			String path = (String) getItem(position);
			if (path == null) {
				ImageLoader.getInstance().cancelDisplayTask(iv_image);
				iv_image.setScaleType(ImageView.ScaleType.CENTER);
				iv_image.setImageResource(android.R.drawable.ic_menu_camera);
				cb_select.setVisibility(View.GONE);
			} else {
				iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("file://" + path, iv_image, ImageUtil.getImageOptions());
				cb_select.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
				cb_select.setChecked(resultList.contains(path));
			}
			return convertView;
		}
	}
}
