/*
 * Playback of PATH starts in onCreate with a MediaController, and both buttons stop it before
 * leaving. PATH and isFromSD are static, so they keep the last values set and must be assigned
 * before each start; Next copies PATH into My_Upload_Info.PATH for the next screen.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the chosen (isFromSD) or just recorded video at the static PATH, which must be set before
 * this activity starts. "Next" hands PATH to My_Upload_Info; "Back" returns to the video library
 * when the video came from there.
 */
public class My_Upload_Preview extends Activity {
	public static String PATH;
	public static boolean isFromSD;
	private VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_preview);
		video = (VideoView) findViewById(R.id.upload_preview_video);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(PATH);
		video.start();
		((Button) findViewById(R.id.upload_preview_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// stopPlayback releases the player at once instead of waiting for the activity to
				// be destroyed.
				video.stopPlayback();
				// 从视频库来的回到视频库重新选择
				if (isFromSD) {
					Constant.StartSearchSD(My_Upload_Preview.this);
				}
				finish();
			}
		});
		((Button) findViewById(R.id.upload_preview_next)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				video.stopPlayback();
				// Set before startActivity so it is already in place when the next screen is
				// created.
				My_Upload_Info.PATH = PATH;
				startActivity(new Intent(My_Upload_Preview.this, My_Upload_Info.class));
				finish();
			}
		});
	}
}
