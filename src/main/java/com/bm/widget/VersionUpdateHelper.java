/*
 * Holds a fluent builder that collects the ten settings a Download needs and passes them unchanged
 * to its constructor in create(). Each setter returns the same builder so calls can be chained.
 * Any setting left out stays null or 0 in the Download. create() starts nothing; the caller still
 * has to call begin() on the result.
 */
package com.bm.widget;

import android.content.Context;

/**
 * 版本更新: builds a Download of the new app package, shown as a progress notification.
 */
public class VersionUpdateHelper {

	public static class NotificationBuilder {
		private Context context;
		private int contentViewLayout;
		private int progressBarId;
		private int textViewId;
		private int icon;
		private String tickerText;
		private String completeText;
		private String url;
		private String path;
		private String fileName;

		public NotificationBuilder setContext(Context context) {
			this.context = context;
			return this;
		}

		/** 通知栏布局, holding the progress bar and the text view below */
		public NotificationBuilder setContentViewLayout(int contentViewLayout) {
			// This layout must contain the views given to setProgressBarId and setTextViewId,
			// because Download writes to both on every update.
			this.contentViewLayout = contentViewLayout;
			return this;
		}

		public NotificationBuilder setProgressBarId(int progressBarId) {
			this.progressBarId = progressBarId;
			return this;
		}

		public NotificationBuilder setTextViewId(int textViewId) {
			this.textViewId = textViewId;
			return this;
		}

		public NotificationBuilder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public NotificationBuilder setTickerText(String tickerText) {
			this.tickerText = tickerText;
			return this;
		}

		public NotificationBuilder setCompleteText(String completeText) {
			this.completeText = completeText;
			return this;
		}

		public NotificationBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		/** 保存目录 */
		public NotificationBuilder setPath(String path) {
			this.path = path;
			return this;
		}

		/**
		 * Download joins this with the path as new File(path, fileName). If the path is null, the
		 * file name alone is used as the file location.
		 */
		public NotificationBuilder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		/**
		 * Each call returns a new Download with the current settings. Two Downloads running at
		 * once post under the same notification id and overwrite each other's notification.
		 */
		public Download create() {
			return new Download(context, contentViewLayout, progressBarId, textViewId, icon,
					tickerText, completeText, url, path, fileName);
		}
	}
}
