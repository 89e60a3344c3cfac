/*
 * Downloads one HTTP resource to a local file on a background thread and reports progress through
 * a single custom-layout notification. begin() creates the channel on API 26 and above, posts 0%,
 * then starts a thread that runs load() and posts either the completion text with an install
 * intent or a failure text. load() copies the response body in 8 KB chunks and calls
 * showNotification() only when the whole percentage rises. All fields are assigned once in the
 * constructor and are then read by both the calling thread and the download thread.
 */
package com.bm.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenravik.fenravik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包: downloads url to path/fileName on a background thread, showing the percentage in a
 * notification; when done, tapping the notification opens the package installer.
 */
public class Download {

	private static final String CHANNEL_ID = "update";
	/**
	 * Every showNotification call posts under this one id, so the progress, completion and failure
	 * notifications replace each other instead of stacking up.
	 */
	private static final int NOTIFY_ID = 0x7e11;

	private Context mContext;
	private int contentViewLayout;
	private int progressBarId;
	private int textViewId;
	private int icon;
	private String tickerText;
	private String completeText;
	private String url;
	private File file;
	private NotificationManager manager;

	Download(Context mContext, int contentViewLayout, int progressBarId, int textViewId, int icon,
			String tickerText, String completeText, String url, String path, String fileName) {
		this.mContext = mContext;
		this.contentViewLayout = contentViewLayout;
		this.progressBarId = progressBarId;
		this.textViewId = textViewId;
		this.icon = icon;
		this.tickerText = tickerText;
		this.completeText = completeText;
		this.url = url;
		// load() writes here through FileOutputStream, which creates or truncates the file. A
		// missing directory raises an IOException, which ends in the failure notification.
		this.file = new File(path, fileName);
		this.manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 开始下载 */
	public void begin() {
		// Notification channels exist only from API 26; below that the builder in showNotification
		// is created without a channel id.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, tickerText,
					NotificationManager.IMPORTANCE_LOW));
		}
		// Posted before the thread starts so the ongoing 0% notification appears at once.
		showNotification(0, "0%", true, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					load();
					showNotification(100, completeText, false, installIntent());
				} catch (IOException e) {
					e.printStackTrace();
					// Failure resets the bar to 0 and is not ongoing, so the user can dismiss it.
					// It carries no intent, so tapping it does nothing.
					showNotification(0, mContext.getString(R.string.update_download_failed), false, null);
				}
			}
		}).start();
	}

	private void load() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		try {
			// Any status other than 200, for example 404, becomes an IOException naming the code,
			// and begin() turns that into the failure notification.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length. The total > 0 test below then skips
			// every progress update, so the bar stays at 0% until the completion notification.
			long total = conn.getContentLength();
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// 百分比变化时才刷新通知
					if (total > 0 && done * 100 / total > percent) {
						// The condition above is computed in long, so done * 100 does not overflow
						// on files larger than about 21 MB. For example, with a total of
						// 2,000,000, the first 8192 bytes give 0 and post nothing. Reaching 20,000
						// bytes gives 1, which posts "1%".
						percent = (int) (done * 100 / total);
						showNotification(percent, percent + "%", true, null);
					}
				}
			}
		} finally {
			// This runs even when the status check throws. The streams are closed first by
			// try-with-resources.
			conn.disconnect();
		}
	}

	private PendingIntent installIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The activity is started from a notification rather than from an activity, so it needs a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent
		// slot and replaces its contents.
		return PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void showNotification(int progress, String text, boolean ongoing, PendingIntent contentIntent) {
		// A fresh RemoteViews is built on each call. The bar shows progress out of 100 and the
		// text view shows the given text, for example 37 with "37%".
		RemoteViews views = new RemoteViews(mContext.getPackageName(), contentViewLayout);
		views.setProgressBar(progressBarId, 100, progress, false);
		views.setTextViewText(textViewId, text);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, CHANNEL_ID)
				: new Notification.Builder(mContext);
		// When ongoing is true, the in-progress notification cannot be swiped away. The completion
		// and failure calls pass false.
		builder.setSmallIcon(icon).setTicker(tickerText).setContent(views)
				.setOngoing(ongoing);
		if (contentIntent != null) {
			// Only the completion notification has an intent, and auto-cancel removes it once it
			// is tapped.
			builder.setContentIntent(contentIntent).setAutoCancel(true);
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
