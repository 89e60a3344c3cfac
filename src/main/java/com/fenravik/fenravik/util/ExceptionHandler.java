/*
 * Crash logger that installs itself as the process-wide uncaught exception handler and then hands
 * every crash on to the handler that was there before. It writes a log only after setSave(true),
 * setFilename and setFileDirs have all been called. The instance is a single shared object, and
 * the context passed on later calls to getInstance is ignored.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：需要时把异常信息追加写到 fileDirs 目录下的 filename 文件，再交给系统默认处理
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private boolean isSave;
	private String filename;
	private String fileDirs;

	private ExceptionHandler(Context context) {
		// Keeping the application context means an Activity passed in is not held for the life of
		// the process.
		this.context = context.getApplicationContext();
		// The previous handler has to be read before this object replaces it. In the other order
		// it would capture itself and recurse on every crash.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized ExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ExceptionHandler(context);
		}
		return instance;
	}

	/** 是否保存 log 文件 */
	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	/** log 文件名 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** log 文件目录 */
	public void setFileDirs(String fileDirs) {
		this.fileDirs = fileDirs;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Missing settings simply skip the log, so the crash still reaches the default handler
		// below.
		if (isSave && fileDirs != null && filename != null) {
			saveLog(thread, ex);
		}
		// Chaining to the earlier handler keeps the platform's normal crash behaviour after the
		// log has been written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveLog(Thread thread, Throwable ex) {
		File dir = new File(fileDirs);
		// If the directory neither exists nor can be made, nothing is written.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		PrintWriter pw = null;
		try {
			// FileWriter opens in append mode, so each crash is added after the earlier ones in
			// the same file.
			pw = new PrintWriter(new FileWriter(new File(dir, filename), true));
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pw.println("app: " + context.getPackageName() + " " + AppUtils.getVersionName());
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.println();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
