/*
 * Compares the site's version code with the installed one and asks the user if the site's is
 * newer. On confirmation, a worker thread streams the package from WebApplication.downUrl into the
 * app's external files folder. Progress and outcome travel to mHandler, which updates the bar and
 * then dismisses the dialog and starts the installer. The Handler binds to the looper of the
 * thread that creates this object, so it should be built on the main thread.
 */
package com.drameto.manager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.drameto.ui.WebApplication;
import com.zalvotro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：站点版本号较新时提示更新，下载安装包后打开安装界面
 */
public class UpdateManager
{

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private File apkFile;
	/**
	 * Written by the download thread and read by mHandler when a DOWNLOAD message arrives.
	 */
	private int progress;

	public UpdateManager(Context context)
	{
		this.mContext = context;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				downloadDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 站点版本号比已安装的新时提示更新
	 */
	public void checkUpdate(int versionCode)
	{
		if (versionCode > getVersionCode())
		{
			showNoticeDialog();
		}
	}

	@SuppressWarnings("deprecation")
	private int getVersionCode()
	{
		try
		{
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
			// Returning 0 makes any positive site version count as newer.
			return 0;
		}
	}

	private void showNoticeDialog()
	{
		final Dialog noticeDialog = new Dialog(mContext);
		noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noticeDialog.setContentView(R.layout.update_dialog);
		noticeDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});
		noticeDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				noticeDialog.dismiss();
			}
		});
		noticeDialog.show();
	}

	private void showDownloadDialog()
	{
		downloadDialog = new Dialog(mContext);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.setContentView(R.layout.softupdate_progress);
		mProgress = (ProgressBar) downloadDialog.findViewById(R.id.update_progress);
		downloadDialog.show();
		// The file name is fixed, so each download overwrites the previous file.
		apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(WebApplication.downUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					int count = 0;
					int numread;
					while ((numread = is.read(buf)) > 0)
					{
						fos.write(buf, 0, numread);
						count += numread;
						// Percent done; 100L keeps the product in long, since 30,000,000 bytes
						// times 100 would overflow int. For example, 512,000 of 2,048,000 bytes
						// gives 25.
						progress = (int) (count * 100L / length);
						// One message is sent per buffer read, and the bar itself changes only on
						// the handler's thread.
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}).start();
	}

	private void installApk()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This MIME type makes the system package installer handle the intent.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
