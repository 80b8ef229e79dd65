package com.galberex.classs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新: compares the config's apk_version with this app's versionCode, and when the server's
 * is higher offers to download apk_down_url, saves it as apk_name and opens the installer.
 */
public class UpdateSoftCla {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private AppContext appContext;
	private ProgressBar mProgress;
	private Dialog downloadDialog;
	private File apkFile;

	public UpdateSoftCla(Context context) {
		mContext = context;
		appContext = new AppContext(context);
	}

	/**
	 * type 1 is the check the user asked for, which also says when the app is up to date.
	 */
	public void checkUpdateInfo(int type) {
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		if (StringUtils.toInt(appContext.GetSharedStr("apk_version")) > versionCode) {
			new AlertDialog.Builder(mContext).setTitle("软件更新")
					.setMessage("发现新版本，是否下载更新？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDownloadDialog();
						}
					})
					.setNegativeButton("以后再说", null).show();
		} else if (type == 1) {
			UIHelper.ToastMessage(mContext, "已经是最新版本");
		}
	}

	private void showDownloadDialog() {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(mProgress).setCancelable(false).show();
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(appContext.GetSharedStr("apk_down_url")).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File dir = Environment.getExternalStorageDirectory();
				dir.mkdirs();
				apkFile = new File(dir, appContext.GetSharedStr("apk_name"));
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int numread;
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						handler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				handler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				System.out.println("UpdateSoftCla-->" + e.toString());
				handler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "下载失败，请稍后再试");
				break;
			}
		}
	};
}
