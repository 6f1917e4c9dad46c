/*
 * Builds a share-by-SMS screen entirely in code inside the layout's FrameLayout and sends the
 * chosen message for a media item to a typed phone number. onCreate must run newFrameLayout before
 * getmedia_id, whichischecked and clickListenerbutton, because the later steps use the views it
 * creates. The three radio buttons are kept mutually exclusive by their listeners, and these store
 * the chosen message index in mess. The share button runs Constant.SharebyMms on the thread pool
 * and posts the result to the handler. The handler then shows a toast and closes the screen.
 */
package com.cyvelix.weibo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.tv.BaseActivity;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.MyApplication;
import com.cyvelix.tv.R;
import com.cyvelix.tv.TVStationExplorer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享短信页面
 */

public class GetMessageActivity extends BaseActivity {

	protected Button bt_back, bt_share;

	/**
	 * Each view gets margins scaled from a 640x960 reference layout to the real screen size in
	 * newFrameLayout.
	 */
	private FrameLayout.LayoutParams friendLabelParams, phoneParams,
			emotionLabelParams, radioParams1, radioParams2, radioParams3,
			shareParams, backParams;

	protected TextView t, tv;

	protected RadioButton ra1, ra2, ra3;

	protected EditText setphonemun;

	protected FrameLayout llout;

	protected Intent intent_media_id;

	/**
	 * mess holds the selected message, 1 to 3, and is sent along with media_id to
	 * Constant.SharebyMms.
	 */
	protected int media_id, mess;
	/**
	 * Counts how many times ra2 has been checked; radiobutton2 shows a toast once this passes 50.
	 */
	protected int biao = 0;

	protected String imgurl, channel;

	/**
	 * Runs the SMS share requests off the main thread and is shut down in onDestroy.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Created with the activity, so it runs on the main thread, where the toast and finish calls
	 * in it must happen.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(android.os.Message msg) {
			// ShareMms only ever sends what == 1, carrying the Boolean result of the share call.
			if (msg.what == 1) {
				Boolean falg = (Boolean) msg.obj;
				if (falg) {
					Toast.makeText(GetMessageActivity.this, "分享成功",
							Toast.LENGTH_LONG).show();
					llout.removeAllViews();
					finish();
					TVStationExplorer.isBack = false;
				} else {
					Toast.makeText(GetMessageActivity.this, "分享失败",
							Toast.LENGTH_LONG).show();
					llout.removeAllViews();
					finish();
					TVStationExplorer.isBack = false;
				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_single_info_share);
		llout = (FrameLayout) findViewById(R.id.flout);

		// The later three calls use the views created here, so this order has to stay.
		newFrameLayout();
		getmedia_id();
		whichischecked();
		clickListenerbutton();

	}

	// 监听各个单击事件
	protected void clickListenerbutton() {
		finishback();
		radiobutton1();
		radiobutton2();
		radiobutton3();
		ShareMms();
	}

	/* 创建页面的新的布局 */
	protected void newFrameLayout() {

		/* 获取屏幕的像素 */
		Display display = getWindowManager().getDefaultDisplay();
		// Integer arithmetic truncates, so on a 720x1280 screen the friend label's margins become
		// 720*100/640 = 112 and 1280*190/960 = 253.
		int width = display.getWidth();
		int height = display.getHeight();

		/* 好友号 */
		friendLabelParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		friendLabelParams.setMargins(width * 100 / 640, height * 190 / 960, 0, 0);
		t = new TextView(this);
		t.setText("好友号：");
		t.setTextSize(20f);
		t.setTextColor(Color.rgb(176, 176, 176));
		t.setLayoutParams(friendLabelParams);
		llout.addView(t, friendLabelParams);

		/* 输入框 */
		phoneParams = new FrameLayout.LayoutParams(width * 300 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		phoneParams.setMargins(width * 250 / 640, height * 180 / 960, 0, 0);
		setphonemun = new EditText(this);
		setphonemun.setHint("请输入号码");
		// The 11-character cap matches the exact-length check in ShareMms.
		setphonemun.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		setphonemun.setMaxHeight(1);
		// The numeric input type keeps the text to digits, so parseLong in ShareMms receives only
		// digits, and 11 of them fit easily in a long.
		setphonemun.setInputType(InputType.TYPE_CLASS_NUMBER);
		llout.addView(setphonemun, phoneParams);

		/* 发送心情 */
		emotionLabelParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		emotionLabelParams.setMargins(width * 190 / 640, height * 285 / 960, 0,
				0);
		tv = new TextView(this);
		tv.setText("发送心情：");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(30f);
		llout.addView(tv, emotionLabelParams);

		/* 单选按钮 */
		ra1 = new RadioButton(this);
		radioParams1 = new FrameLayout.LayoutParams(width * 500 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		radioParams1.setMargins(width * 80 / 640, height * 365 / 960, 0, 0);
		ra1.setText("我发现在这个视频有意思，来看一下吧");
		ra1.setTextColor(Color.rgb(126, 126, 126));
		// The buttons are not in a RadioGroup, so exclusivity comes from the listeners. ra1 starts
		// checked, so whichischecked sets mess to 1.
		ra1.setChecked(true);
		llout.addView(ra1, radioParams1);

		ra2 = new RadioButton(this);
		radioParams2 = new FrameLayout.LayoutParams(width * 500 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		radioParams2.setMargins(width * 80 / 640, height * 455 / 960, 0, 0);
		ra2.setText("这个太逗了，一起欢乐一下吧");
		ra2.setTextColor(Color.rgb(126, 126, 126));
		llout.addView(ra2, radioParams2);

		ra3 = new RadioButton(this);
		radioParams3 = new FrameLayout.LayoutParams(width * 500 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		radioParams3.setMargins(width * 80 / 640, height * 550 / 960, 0, 0);
		ra3.setText("看看，真八卦");
		llout.addView(ra3, radioParams3);
		ra3.setTextColor(Color.rgb(126, 126, 126));

		/* 分享按钮 */
		bt_share = new Button(this);
		shareParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		shareParams.setMargins(width * 170 / 640, height * 650 / 960, 0, 0);
		bt_share.setBackgroundResource(R.drawable.set_red);
		llout.addView(bt_share, shareParams);

		/* 返回按钮 */
		bt_back = new Button(this);
		backParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		backParams.setMargins(width * 350 / 640, height * 650 / 960, 0, 0);
		bt_back.setBackgroundResource(R.drawable.setshareback);
		llout.addView(bt_back, backParams);

	}

	// 关闭线程池
	@Override
	protected void onDestroy() {
		// shutdown stops new tasks from being accepted but lets an already submitted share finish.
		executorService.shutdown();
		super.onDestroy();
	}

	 // 返回按钮，消掉纯粹的fragment页面
	protected void finishback() {

		// Does the same cleanup as the handler does after a share: it clears the views, finishes
		// and resets TVStationExplorer.isBack.
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llout.removeAllViews();
				finish();
				TVStationExplorer.isBack = false;
			}
		});
	}

	// 分享按钮，把要分享的视频、图片和话语发出去
	protected void ShareMms() {
		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the length filter and digit-only input, this accepts only exactly 11
				// digits, and anything shorter gets the error toast.
				if (setphonemun.length() != 11) {
					Toast.makeText(GetMessageActivity.this,
							"sorry!您输入的电话号码有误", Toast.LENGTH_LONG).show();
				} else {
					// Declared final so the anonymous task can capture it.
					final long phone = Long.parseLong((setphonemun.getText().toString()));
					// The Thread object is only used as a Runnable here; a pool thread calls its
					// run method and it is never started on its own.
					executorService.submit(new Thread() {
						@Override
						public void run() {
							Boolean falg = false;
							Log.e(phone + "", phone + "");
							falg = Constant.SharebyMms(phone, media_id, mess,
									Constant.PHONE_NUM, imgurl, channel);

							// The result goes back through the handler because the worker thread
							// must not touch the UI.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = falg;
							handler.sendMessage(msg);
						}
					});
				}
			}
		});
	}

	// 不同的话语选中激发状态
	protected void radiobutton1() {
		ra1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
				// Only a check acts. Unchecking the other two fires their listeners with false,
				// and those do nothing, so the calls do not loop.
				if (ischeck) {
					mess = 1;
					ra2.setChecked(false);
					ra3.setChecked(false);
				}
			}
		});
	}

	protected void radiobutton2() {
		ra2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if (isCheck) {
					mess = 2;
					ra1.setChecked(false);
					ra3.setChecked(false);
					biao++;
					if (biao > 50) {
						Toast.makeText(GetMessageActivity.this, "大傻逼，点这么多下干jb",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	protected void radiobutton3() {
		ra3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				if (ischecked) {
					mess = 3;
					ra1.setChecked(false);
					ra2.setChecked(false);
				}
			}
		});
	}

	// 根据选中的单选按钮确定话语
	protected void whichischecked() {
		// Reads the starting state after newFrameLayout. Because ra1 starts checked, this yields
		// 1.
		if (ra1.isChecked()) {
			mess = 1;
		} else if (ra2.isChecked()) {
			mess = 2;
		} else {
			mess = 3;
		}
	}

	// 获得前一个页面传递过来的值
	protected void getmedia_id() {
		intent_media_id = getIntent();
		// If the extra is absent, media_id falls back to 0, and imgurl and channel are null.
		media_id = intent_media_id.getIntExtra("media_id", 0);
		imgurl = intent_media_id.getStringExtra("imgUrl");
		channel = intent_media_id.getStringExtra("channel");
	}

}
