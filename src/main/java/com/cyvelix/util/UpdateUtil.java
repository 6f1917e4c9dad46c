/*
 * Offers to download an APK and, once the download finishes, opens it in the package installer.
 * The confirm button of AlertUpgrade calls Download. Download shows a progress dialog that cannot
 * be cancelled and prepares a fixed file on external storage. It downloads into that file with
 * xUtils HttpUtils and updates a percentage as data arrives. On success the dialog is closed and
 * installSoftware opens the same fixed path; on failure the dialog is only closed.
 */
package com.cyvelix.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

public class UpdateUtil {
	/**
	 * This relative path is joined to the external storage root by both Download and
	 * installSoftware, so they always point at the same file.
	 */
	public static final String DOWNLOAD_APK_NAME = "/Downloads/BucPhone_v3.apk";

	public static void AlertUpgrade(final Context context, String upgradeMessage, String downloadFileName, final String downloadUrl) {
		new AlertDialog.Builder(context)
				.setTitle("\u68a6TV  ")
				.setMessage("\u60a8\u6ca1\u6709\u5b89\u88c5\u68a6TV,\u662f\u5426\u8981\u4e0b\u8f7d")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Download(context, downloadUrl);
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.cancel();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}

						return false;
					}
				}).create().show();

	}

	public static void Download(final Context context, String downloadUrl) {

		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("\u63d0\u793a\u4fe1\u606f");
		progressDialog.setMessage("\u6b63\u5728\u4e0b\u8f7d......");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		String testPath = Environment.getExternalStorageDirectory() + DOWNLOAD_APK_NAME;
		File testFile = new File(testPath);
		// Deleting any earlier copy means each download starts from an empty file rather than
		// leftover data.
		if (testFile.exists()) {
			testFile.delete();
			Log.i("service", "delete old");
		}
		String savePAth = Environment.getExternalStorageDirectory() + "/Downloads";
		File f = new File(savePAth);
		if (!f.exists()) {
			// mkdir creates only the last directory, so the storage root itself must already
			// exist.
			f.mkdir();
		}
		String savePathString = Environment.getExternalStorageDirectory() + DOWNLOAD_APK_NAME;
		File file = new File(savePathString);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.i("service", "create file");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HttpUtils http = new HttpUtils();
		System.out.println("---------------downloadUrl------" + downloadUrl);
		http.download(downloadUrl, savePathString, true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Percent is current over total, rounded; for example, 512 of 2048 bytes gives
				// 0.25 * 100 = 25.
				int i = (int) Math.round((double) current / total * 100);
				progressDialog.setProgress(i);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progressDialog.dismiss();
				// The installer is given the fixed name, not the file reported in responseInfo.
				installSoftware(context, DOWNLOAD_APK_NAME);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
			}

		});
	}

	public static void installSoftware(Context context, String softwareName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows the installer to start even when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + softwareName), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
