/*
 * Configures and launches the PhotoPicDialog activity. Callers set the names, title and gravity on
 * an instance, then show() puts FilePath, FileName, TitleName and Gravity into the Intent extras
 * and starts the activity from the stored context. The picked image comes back through the static
 * handler, which passes the Bitmap from a Message whose what is 0 to the static callback.
 */
package com.fenravik.fenravik.functionModule.PhotoPicDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class PhotoDialogShow {
	private String AppFile = "MyApp";
	private String FilePath = "Pic";
	private String FileName = "pic.jpg";
	private String TitleName = "设置头像";
	/**
	 * Stays 0 unless setGravity is called; show() passes it on as the Gravity extra.
	 */
	private int gravity;
	/**
	 * Static, so every instance shares it: the most recent setter call or two-argument constructor
	 * decides who receives the next picture.
	 */
	private static PhotoPicCallBack photoPicCallBack;

	public PhotoDialogShow(Context context) {
		this.context = context;
	}

	public PhotoDialogShow(Context context, PhotoPicCallBack photoPicCallBack) {
		PhotoDialogShow.photoPicCallBack = photoPicCallBack;
		this.context = context;
	}

	private Context context;

	public void show() {
		Intent intent = new Intent(context, PhotoPicDialog.class);
		intent.putExtra("FilePath", getFilePath());
		intent.putExtra("FileName", getFileName());
		intent.putExtra("TitleName", getTitleName());
		intent.putExtra("Gravity", getGravity());
		context.startActivity(intent);
	}

	public String getAppFile() {
		return AppFile;
	}

	public void setAppFile(String appFile) {
		this.AppFile = appFile;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		this.FilePath = filePath;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public String getTitleName() {
		return TitleName;
	}

	public void setTitleName(String titleName) {
		this.TitleName = titleName;
	}

	public PhotoPicCallBack getPhotoPicCallBack() {
		return photoPicCallBack;
	}

	public void setPhotoPicCallBack(PhotoPicCallBack photoPicCallBack) {
		PhotoDialogShow.photoPicCallBack = photoPicCallBack;
	}

	/**
	 * Created once for the class. For what 0 it casts obj to Bitmap and hands it on; it ignores
	 * other codes and always returns false.
	 */
	public static final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					photoPicCallBack.getBitmap((Bitmap) message.obj);
					break;
			}
			return false;
		}
	});

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public interface PhotoPicCallBack {
		public void getBitmap(Bitmap bitmap);
	}

}
