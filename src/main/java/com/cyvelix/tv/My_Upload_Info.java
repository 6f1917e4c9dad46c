/*
 * Collects a title and tag for one local video and hands it to the explorer screen for upload. The
 * static PATH must be set before this activity starts, because initData and showView both read it.
 * onCreate runs initView, initData, showView and initListener in that order: showView needs the
 * image view from initView and the UploadFile from initData, and the listeners need the views. The
 * form panel (infoView) and the agreement panel (dealView) swap visibility. dealView's tag holds 1
 * while the agreement panel is shown and 2 while it is hidden, and onKeyDown reads it to decide
 * what Back does.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.UploadFile;
import com.cyvelix.ugc.ChooseTagsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class My_Upload_Info extends Activity {
	private ArrayList<String> tags ;
	private ArrayList<Integer> selectedTags;
	public static String PATH;
	private TextView dealInfo;
	private Button btn_cancle;
	private CheckBox dealBtn;
	private Button btn_upload;
	private Button dealCancle;
	private ImageView showimg;
	private UploadFile video;
	private File file;
	private EditText title;
	private EditText tag;
	/**
	 * Created with the field so initData can give it a source right away; onDestroy releases it
	 * and then drops the reference.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();;
	/**
	 * Milliseconds from getDuration. It stays 0 if setDataSource or prepare throws, so the stored
	 * time becomes "0".
	 */
	private int timeLength;
	private Bitmap bitmap;
	private LinearLayout infoView;
	private LinearLayout dealView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.upload_upload);
		initView();
		initData();
		showView();
		initListener();
	}

	private void initData() {
		tags = new ArrayList<String>();		
		selectedTags = new ArrayList<Integer>();
		
		video = new UploadFile();
		file = new File(PATH);
		Log.e("！！！标签页！！！！", PATH);
		try {
			mediaPlayer.setDataSource(PATH);
			mediaPlayer.prepare();
			timeLength = mediaPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The cast keeps only the low 32 bits of the long length, so a length above
		// Integer.MAX_VALUE wraps.
		video.setSize((int) file.length());
		video.setPath(PATH);
		video.setName(file.getName());
		// Whole seconds as a string, for example 125430 ms gives "125".
		video.setTime(timeLength / 1000 + "");
		
		selectedTags.add(0);
	}

	private void initView() {
		infoView = (LinearLayout) findViewById(R.id.my_upload_infoview);
		dealView = (LinearLayout) findViewById(R.id.my_upload_dealview);
		
		// onKeyDown unboxes this tag with no null check, so it has to be set here, before any key
		// event can arrive.
		dealView.setTag(2);
		dealView.setVisibility(View.GONE);
		
		btn_cancle = (Button) findViewById(R.id.my_upload_giveUp);
		dealCancle = (Button) findViewById(R.id.my_upload_dealcancle);
		showimg = (ImageView) findViewById(R.id.my_upload_img);
		title = (EditText) findViewById(R.id.my_upload_title);
		// The chosen tags live in this field's hint, not in its text; fileSure copies the hint
		// into the upload.
		tag = (EditText) findViewById(R.id.my_upload_tag1);
		tag.requestFocusFromTouch();
		dealBtn = (CheckBox)findViewById(R.id.upload_deal);
		dealInfo = (TextView) findViewById(R.id.upload_dealinfo);
		btn_upload = (Button) findViewById(R.id.my_upload_sure);
		
		// 下划线
		dealInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		dealInfo.getPaint().setAntiAlias(true);
	}

	private void initListener() {
		chooseTag(); // 点击标签栏上传标签
		clickDeal(); // 点击相关协议
		dealCancle(); // 取消协议
		giveUp(); // 取消
		uploadSure(); // 确认
	}

	private void uploadSure() {
		btn_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// fileSure runs first and, by short-circuit, the agreement toast only appears once
				// the title passes. fileSure also writes the title and tag into video as a side
				// effect.
				if (fileSure() && dealSure()) {
					Intent intent = new Intent(My_Upload_Info.this, TVStationExplorer.class);
					startActivity(intent);
					// Uses the static TVStationExplorer.instance, so that screen's instance must
					// already exist when this runs.
					TVStationExplorer.instance.upload(video);
				}

			}
		});
	}

	protected boolean dealSure() {
		boolean flag = true;
		if (!dealBtn.isChecked()) {
			Toast.makeText(My_Upload_Info.this, "请确认已阅读协议", Toast.LENGTH_LONG).show();
			flag=false;
		}
		return flag;
	}

	private boolean fileSure() {
		boolean flag = true;
		String stitle = title.getText().toString();
		stitle=stitle.trim();
		if (stitle!=null&&stitle.length()>0) {
			// The trimmed copy only drives the emptiness test; the untrimmed text is stored, so "
			// a " is accepted and kept with its spaces.
			video.setTitle(title.getText().toString());
			// This is either the hint from the layout, the picker's result, or the "原创" fallback
			// set in onActivityResult.
			video.setTag(tag.getHint().toString());
			
		} else{
			Toast.makeText(My_Upload_Info.this, "标题不能为空", Toast.LENGTH_LONG).show();
			flag=false;
		}
		
		return flag;
	}

	private void dealCancle() {
		dealCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealView.setVisibility(View.GONE);
				infoView.setVisibility(View.VISIBLE);
				dealInfo.setTextColor(Color.WHITE);
				dealView.setTag(2);
			}
		});
	}

	private void giveUp() {
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void clickDeal() {
		dealInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealInfo.setTextColor(Color.BLUE);
				infoView.setVisibility(View.GONE);
				dealView.setVisibility(View.VISIBLE);
				// Tag 1 tells onKeyDown that Back should close this panel instead of leaving the
				// screen.
				dealView.setTag(1);
				
			}
		});
	}

	private void showView() {
		// If no thumbnail can be made, this returns null: the image view is cleared and the upload
		// gets a null preview.
		bitmap = ThumbnailUtils.createVideoThumbnail(PATH, 3); 
		showimg.setImageBitmap(bitmap);
		video.setPreviewImg(bitmap);
	}

	private void chooseTag() {
		tag.setOnClickListener(new OnClickListener() {
		
				@Override
			public void onClick(View v) {
				showChooseTag();
			}
		});
		
		// Gaining focus also opens the picker, so moving focus onto the field, not only clicking
		// it, leads to ChooseTagsView.
		tag.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					showChooseTag();
				}
			}
		});
	}
	
	private void showChooseTag() {
		Intent intent = new Intent(this, ChooseTagsView.class);
		// Request code 500 is the one onActivityResult checks.
		startActivityForResult(intent, 500);	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		int tag = (Integer) dealView.getTag();
		
		// 如果协议详情页面显示，先隐藏协议详情页面
		if(tag == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			dealView.setVisibility(View.GONE);
			infoView.setVisibility(View.VISIBLE);
			dealInfo.setTextColor(Color.WHITE);
			dealView.setTag(2);
		// 遮蔽按菜单按钮
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			// Only keys other than Menu, and other than Back while the panel is open, reach the
			// default handling. Menu leaves ret true with no action, so it is swallowed.
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 500) {
			// The result Intent is used without a null check when the result is RESULT_OK.
			Bundle extras = data.getExtras();
			String str = extras.getString("tags");
			// A missing "tags" extra falls back to the default hint "原创".
			if (str != null) {
				tag.setHint(str);
			} else {
			
				tag.setHint("原创");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// After release the player cannot be used again, so nothing may touch mediaPlayer past
		// this point.
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}
	
	private void logInfo(String msg) {
		Log.i("My_Upload_Info", msg);
	}
}
