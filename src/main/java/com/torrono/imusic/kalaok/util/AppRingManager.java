/*
 * Puts a local audio file into the media store as a ringtone and makes it the phone's default
 * ringtone, then shows a short toast saying whether it worked. Any earlier row for the same path
 * is deleted first. A fresh row flagged as ringtone only is then inserted, and the default is set
 * only when that insert returns a URI.
 */
package com.torrono.imusic.kalaok.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Makes a local audio file the phone's ringtone: the file is entered into the media store as a
 * ringtone and set as the default one.
 */
public class AppRingManager {

	public void setMyRingtone(Context context, String path) {
		// ok stays false for a null path, a missing file, a null insert result or any exception,
		// so each of those ends in the failure toast.
		boolean ok = false;
		File file = path == null ? null : new File(path);
		if (file != null && file.exists()) {
			try {
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				// 先删除旧的记录，使文件只登记一次
				context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, file.getName());
				values.put(MediaStore.MediaColumns.SIZE, file.length());
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				Uri newUri = context.getContentResolver().insert(uri, values);
				if (newUri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
					ok = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, ok ? "设置振铃成功" : "设置振铃失败", Toast.LENGTH_SHORT).show();
	}
}
