/*
 * Activity that builds a share form in code: a phone-number field, three radio buttons that pick a
 * preset message, and share and back buttons, all placed by screen-proportional margins. onCreate
 * creates the views first, because reading the extras, setting the starting choice and attaching
 * listeners all use those fields. Share checks the number, then calls Constant.SharebyMms on a
 * thread pool with the number, message code, media id, image URL and channel. The outcome comes
 * back through handler, which shows a toast and closes the screen either way.
 */
package com.cyvelix.tv;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Media_Single_Info_Share extends Activity {

	private FrameLayout.LayoutParams llpa, llpa1, llpa2, llpa3, llpa4, llpa5,llpa6,llpa7;
	protected FrameLayout llout;
	protected EditText setphonemun;
	protected TextView tv, t;
	protected RadioButton ra1, ra2, ra3;
	protected Button bt_share, bt_back;
	/**
	 * Taken from the "media_id" extra; it is 0 when the extra is missing.
	 */
	protected int media_id;

	protected Intent intent_media_id;
	protected String imgurl;
	protected String channel;

	/**
	 * Message code sent with the share: 1, 2 or 3 for ra1, ra2 or ra3.
	 */
	protected int mess;
	/**
	 * Counts how often ra2 becomes checked; above 50 a toast appears.
	 */
	protected int biao = 0;//判断点击第二个evens的次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_single_info_share);
		llout = (FrameLayout) findViewById(R.id.flout);

		newFrameLayout();
		getmedia_id();
		whichischecked();
		clickListenerbutton();

	}
	
	
	/**
	 * Margins are fractions of a 640×960 reference layout; on a 1080×1920 screen, the label's left
	 * margin is 1080*100/640 = 168 px (integer division) and its top margin is 1920*190/960 = 380
	 * px.
	 */
	protected void newFrameLayout() {//创建界面
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		llpa = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		llpa.setMargins(w * 100 / 640, h * 190 / 960, 0, 0);

		t = new TextView(this);
		t.setText("好友号：");
		t.setTextSize(20);
		t.setTextColor(Color.rgb(176, 176, 176));
		t.setLayoutParams(llpa);
		llout.addView(t, llpa);

		llpa1 = new FrameLayout.LayoutParams(w * 300 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa1.setMargins(w * 250 / 640, h * 180 / 960, 0, 0);
		setphonemun = new EditText(this);
		setphonemun.setHint("请输入号码");
		// The 11-character limit matches the exact-length check in ShareMms.
		setphonemun.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		setphonemun.setMaxHeight(1);
		setphonemun.setInputType(InputType.TYPE_CLASS_NUMBER);
		llout.addView(setphonemun, llpa1);
		// 发送心情
		llpa2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa2.setMargins(w * 190 / 640, h * 285 / 960, 0, 0);

		tv = new TextView(this);
		tv.setText("发送心情：");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(30);
		llout.addView(tv, llpa2);
        
		
		// These RadioButtons sit directly in a FrameLayout with no RadioGroup, so the check
		// listeners clear the other two by hand; ra1 starts checked, which makes the starting mess
		// 1.
		ra1 = new RadioButton(this);
		llpa3 = new FrameLayout.LayoutParams(w * 500 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa3.setMargins(w * 80 / 640, h * 365 / 960, 0, 0);
		ra1.setText("我发现在这个视频有意思，来看一下吧");
		ra1.setTextColor(Color.rgb(126, 126, 126));
		ra1.setChecked(true);
		llout.addView(ra1, llpa3);
		
		ra2 = new RadioButton(this);
		llpa4 = new FrameLayout.LayoutParams(w * 500 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa4.setMargins(w * 80 / 640, h * 455 / 960, 0, 0);
		ra2.setText("这个太逗了，一起欢乐一下吧");
		ra2.setTextColor(Color.rgb(126, 126, 126));
		llout.addView(ra2, llpa4);
		
		ra3 = new RadioButton(this);
		llpa5 = new FrameLayout.LayoutParams(w * 500 / 640,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa5.setMargins(w * 80 / 640, h * 550 / 960, 0, 0);
		ra3.setText("看看，真八卦");
		llout.addView(ra3, llpa5);
		ra3.setTextColor(Color.rgb(126, 126, 126));
		
		bt_share = new Button(this);
		llpa6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa6.setMargins(w * 170 / 640, h * 650 / 960, 0, 0);
		bt_share.setBackgroundResource(R.drawable.set_red);
		llout.addView(bt_share, llpa6);
		
		bt_back = new Button(this);
		llpa7 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		llpa7.setMargins(w * 350 / 640, h * 650 / 960, 0, 0);
		bt_back.setBackgroundResource(R.drawable.setshareback);
		llout.addView(bt_back, llpa7);
	}

	protected void clickListenerbutton() {//点击事件
		// Only attaches listeners; the views from newFrameLayout must already exist.
		finishback();
		radiobutton1();
		radiobutton2();
		radiobutton3();
		 ShareMms();//点击分享按钮
	}

	protected void finishback() {//执行返回退出按钮
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing resets TVStationExplorer.isBack, the same as after a share finishes.
				llout.removeAllViews();
				Media_Single_Info_Share.this.finish();
				TVStationExplorer.isBack = false;
				
			}
		});
	}

	protected void ShareMms() {//分享按钮点击事件
       bt_share.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
					// Exactly 11 digits are required, and shorter input is rejected; the
					// number-only input type and the length limit mean parseLong gets at most 11
					// digits, which always fit in a long.
					if (setphonemun.length() != 11) {
						Toast.makeText(Media_Single_Info_Share.this,
								"sorry!您输入的电话号码有误", Toast.LENGTH_LONG).show();
					}else{
						
						final long phone = Long.parseLong(setphonemun
								.getText().toString());
						// The Thread object is only used as a Runnable run by a pool thread, never
						// started itself; the result goes back through handler because toasts and
						// finish must run on the main thread.
						executorService.submit(new Thread() {
							public void run() {
								Boolean falg = false;
								Log.e(phone + "", phone + "");
								falg = Constant.SharebyMms(phone, media_id,
										mess, Constant.PHONE_NUM, imgurl,channel);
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
	
	/**
	 * A fixed pool of five threads, so up to five shares can run at once if the button is pressed
	 * repeatedly.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	@Override
	protected void onDestroy() {//销毁这个界面时
		// shutdown stops new submissions, but already submitted shares still run and may post to
		// handler after the screen is gone.
		executorService.shutdown();
		super.onDestroy();
	}

	/**
	 * Created with the thread that builds the activity, normally the main thread, so handleMessage
	 * runs there; success and failure both close the screen and differ only in the toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Boolean falg = (Boolean) msg.obj;
				if(falg){
					Toast.makeText(Media_Single_Info_Share.this,
							"分享成功",Toast.LENGTH_LONG).show();
					llout.removeAllViews();
					Media_Single_Info_Share.this.finish();
					TVStationExplorer.isBack = false;
				}else{
					Toast.makeText(Media_Single_Info_Share.this,
							"分享失败",Toast.LENGTH_LONG).show();
					llout.removeAllViews();
					Media_Single_Info_Share.this.finish();
					TVStationExplorer.isBack = false;
				}			
			}
			super.handleMessage(msg);
		}
	};

	
	protected void radiobutton1() {//第一个evens
		ra1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking the other two fires their listeners with isChecked false, and they
				// then do nothing, so there is no loop.
				if (isChecked) {
					mess = 1;
					ra2.setChecked(false);
					ra3.setChecked(false);
				}
			}
		});
	}

	protected void radiobutton2() {//第二个evens
		ra2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mess = 2;
					ra1.setChecked(false);
					ra3.setChecked(false);
					biao++;
					// The count only grows and is never reset, so once past 50 every further check
					// of ra2 shows the toast.
					if (biao > 50) {
						Toast.makeText(Media_Single_Info_Share.this,
								"大傻逼，点这么多下干jb",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	protected void radiobutton3() {//第三个evens
		ra3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mess = 3;
					ra1.setChecked(false);
					ra2.setChecked(false);
				}
			}
		});
	}

	/**
	 * Runs after newFrameLayout, so ra1 is still checked by default; the last branch gives 3 when
	 * neither ra1 nor ra2 is checked.
	 */
	protected void whichischecked() {//判断哪个被选中了
		if (ra1.isChecked()) {
			mess = 1;
		} else if (ra2.isChecked()) {
			mess = 2;
		} else {
			mess = 3;
		}
	}

	protected void getmedia_id() {//得到intent传递的值
		intent_media_id = getIntent();
		// Missing extras give 0 for media_id and null for imgUrl and channel, and these are passed
		// on to SharebyMms unchanged.
		media_id = intent_media_id.getIntExtra("media_id", 0);
		imgurl = intent_media_id.getStringExtra("imgUrl");
		channel=intent_media_id.getStringExtra("channel");
	}
}
