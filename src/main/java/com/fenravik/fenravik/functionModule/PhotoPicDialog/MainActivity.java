/*
 * Hosts one tappable layout that opens the photo picker. Each click builds a fresh
 * PhotoDialogShow, sets its storage names, title and bottom gravity, registers a callback, and
 * starts it. When a Bitmap later arrives through that callback, it becomes the layout's
 * background, so the chosen picture replaces whatever was shown before.
 */
package com.fenravik.fenravik.functionModule.PhotoPicDialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenravik.fenravik.R;

public class MainActivity extends Activity implements View.OnClickListener {
	private RelativeLayout show = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ted_photopicdialog_main);
		show = (RelativeLayout)findViewById(R.id.show);
		show.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		PhotoDialogShow photoDialogShow = new PhotoDialogShow(this);
		photoDialogShow.setAppFile("appFile");
		photoDialogShow.setFileName("fileName");
		photoDialogShow.setFilePath("filePath");
		photoDialogShow.setTitleName("修改头像");
		photoDialogShow.setGravity(Gravity.BOTTOM);
		photoDialogShow.setPhotoPicCallBack(new PhotoDialogShow.PhotoPicCallBack() {
			@Override
			public void getBitmap(Bitmap bitmap) {
				show.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		});
		photoDialogShow.show();
	}
}
