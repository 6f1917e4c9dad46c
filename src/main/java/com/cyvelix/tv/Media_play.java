package com.cyvelix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.OrderVideoSecondResolver;
import com.cyvelix.mode.Products;

import java.util.List;

/**
 * Full-screen landscape player with a timed trial view and an order screen. An accelerometer shake
 * pauses playback and asks for confirmation.
 */
public class Media_play extends Activity{
	private VideoView videoView;
	private Uri uri;
	private RelativeLayout warnOrderLayout; //底部提示订购的layout
	private RelativeLayout orderLayout; 	//订购即开视频 layout
	private LinearLayout orderAfterPlayLayout; 	//订购即开视频 layout
	
	private TextView txtOrder;
	private MediaController controller;
	/**
	 * Compared in milliseconds in showOrderView: 5 minutes → 5*60*1000 = 300000 ms.
	 */
	private int trySee = 5;		//试看时间（分钟）
	private String pCost = "立即订购";
	private Button btnBack,btnOrder;
	private ImageView imageView1;
	
	/**
	 * Delay in ms between handRun ticks: 100 ms gives about ten ticks per second.
	 */
	private int testPlayTime = 100;
	private int controllerHeight = 0;
	private int warnLayoutBottom = 0;
	
	private Handler handler;
	private Intent intent;
	
	private String isFree; //来自免费专区
	//摇一摇对象
			private SensorManager sensorManager;
			//摇一摇事件对象
			private SensorEventListener listener;
			private AlertDialog.Builder builder;
			private DialogInterface.OnClickListener listener_sure;
			private DialogInterface.OnClickListener listener_cancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 隐藏标题栏（这行代码要放在setContentView()前面 否则会报错）
		setContentView(R.layout.media_play);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		initData(); 
		initRegist();
		// Must come after initData(), which is what assigns this.intent.
		isFree=this.intent.getStringExtra("fromFree");
		playMedia();
	}
	private void playMedia(){
		if(uri!=null){
			System.out.println("----------------"+uri);
			// When dtFlag is set nothing plays and handler stays null; onDestroy checks for that.
			if(!Media_Channels.instance.dtFlag){
			videoView.setVideoURI(uri);
			videoView.setMediaController(controller);
			controller.setMediaPlayer(videoView);
			videoView.requestFocus();
			StartMedia();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Both branches finish, so the screen always closes when playback completes.
					if(isFree!=null&&isFree.equals("1")){
						finish();
					}
					else{
						finish();
					}
					Log.i("stop", "finish");
				}
			});
			// Both branches start the repeating handRun loop; in the paid branch (a trial) each tick
			// checks the trial time through showOrderView.
			if(isFree!=null&&isFree.equals("1")){
				handler = new Handler(){ 
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				};
				handler.post(handRun);
			}else{
				handler = new Handler(){ 
					@Override
					public void handleMessage(Message msg) {
						showOrderView();
						super.handleMessage(msg);
					}
				};
				handler.post(handRun);
			}
			}
		}
	}
	
	/**
	 * The accelerometer listener registered here must be released in onDestroy. The dialog buttons
	 * use listener_sure and listener_cancle, so this must run before DialogComeout.
	 */
	private void initRegist(){
		listener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
			
				resolveSensor(event);
				
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
			}
		};
		
		sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		
		listener_sure = new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				SendMessage();
			}
		};
		
		listener_cancle = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				StartMedia();
			}
		};
		
	}
	protected void StartMedia()
	{
		
		videoView.start();
		
	}
	protected void SendMessage()
	{
		
		
			Toast.makeText(this, "摇一摇!!!", Toast.LENGTH_SHORT).show();
		
		
	}
	private void resolveSensor(SensorEvent event)
	{	
		
		float[] values = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// 14 m/s² on any axis counts as a shake. Gravity alone is about 9.8, so a device lying
			// still does not trigger it.
			if (videoView != null && (Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14))
			{
					videoView.pause();
					DialogComeout();
				
			}
			
		}
	}
	
private void DialogComeout()
	{
		builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.stat_sys_upload)
		.setTitle("提示:").setMessage("")
		.setPositiveButton("确定", listener_sure)
		.setNegativeButton("取消", listener_cancle)
		.create().show();
		
	}
	
	
	private void initData() {
		intent = getIntent();
		
		sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		
		videoView = (VideoView) findViewById(R.id.vdv);
		controller = new MediaController(this);
		String uriString = intent.getStringExtra("Uri");
		uri = Uri.parse(uriString);
		txtOrder = (TextView)findViewById(R.id.txtOrder);
		txtOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		txtOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		warnOrderLayout = (RelativeLayout)findViewById(R.id.warnOrderLayout);
		// Alpha 180 of 255 gives about 70% opacity over the video.
		warnOrderLayout.setBackgroundColor(Color.argb(180, 10, 10, 10));
		// Full display height is taken as the bottom edge of the warning layout when it has not
		// been shifted.
		warnLayoutBottom = getWindowManager().getDefaultDisplay().getHeight();

		orderLayout = (RelativeLayout)findViewById(R.id.orderLayout);
		orderLayout.setVisibility(View.GONE);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnOrder = (Button)findViewById(R.id.btnOrder);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoOrder();
			}
		});
		orderAfterPlayLayout = (LinearLayout)findViewById(R.id.orderafterplay);
		orderAfterPlayLayout.setVisibility(View.GONE);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoOrder();
			}
		});
		getPcost();
	} 
	
	/**
	 * The order button shows the first product's price after the label. A null or empty product
	 * list leaves just the plain label.
	 */
	private void getPcost(){
		List<Products> mylist = OrderVideoSecondResolver.orderResolveVideoSecond(getIntent().getStringExtra("products"));
		if(mylist!=null&&mylist.size()>0)
			pCost = " 立即订购        " +mylist.get(0).getPcost();
		else
			pCost = "立即订购";
	}
	/**
	 * Reposts itself every testPlayTime ms until removeCallbacks is called, so handler must be set
	 * before the first post.
	 */
	private Runnable handRun = new Runnable(){ 
		public void run(){ 
			handler.sendEmptyMessage(0); 
			handler.postDelayed(this,testPlayTime);
		} 
	};
	
	/**
	 * Once the trial limit is reached, the loop is stopped first and the player torn down.
	 * videoView and controller become null, so no later code may touch them. Otherwise the warning
	 * layout moves up by the controller height while the controller shows, and back down when it
	 * hides. Example: screen 720, controller 60 → bottom 720 becomes 660, then returns to 720.
	 * Comparing with warnLayoutBottom stops it shifting twice.
	 */
	private void showOrderView(){
		int playTime = videoView.getCurrentPosition();
		if(playTime>=(trySee*60*1000)){
			videoView.pause();
			handler.removeCallbacks(handRun);
			controller.setVisibility(View.GONE);
			controller.removeAllViews();
			controller = null;
			videoView.setVisibility(View.GONE);
			videoView = null;
			orderLayout.setVisibility(View.VISIBLE);
			warnOrderLayout.setVisibility(View.INVISIBLE);
			btnOrder.setText(pCost);
		}else{
			warnOrderLayout.setVisibility(View.INVISIBLE);
			int bottom = warnOrderLayout.getBottom();
			controllerHeight = controller.getHeight();
			warnOrderLayout.bringToFront();
			if(controller.isShowing()){
				if(bottom==warnLayoutBottom)
				warnOrderLayout.layout(warnOrderLayout.getLeft(), warnOrderLayout.getTop()-controllerHeight,
						warnOrderLayout.getRight(), warnOrderLayout.getBottom()-controllerHeight);
			}else{
				if(bottom!=warnLayoutBottom)
				warnOrderLayout.layout(warnOrderLayout.getLeft(), warnOrderLayout.getTop()+controllerHeight,
						warnOrderLayout.getRight(), warnOrderLayout.getBottom()+controllerHeight);
			}
		}
	}
	
	/**
	 * Message 1 replaces the video with the after-play order layout.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				videoView.setVisibility(View.INVISIBLE);
				orderAfterPlayLayout.setVisibility(View.VISIBLE);	
				break;
			}
		}
		
	};

	/**
	 * Hands the order extras to the channels tab, then closes this screen.
	 */
	private void gotoOrder(){
		String products = intent.getStringExtra("products");
		String planinfo = intent.getStringExtra("planinfo");
		String playUrl = intent.getStringExtra("playUrl");
		MediaInterface media = (MediaInterface)intent.getExtras().getSerializable("media");
		Tab_Channels.instance.gotoOrder(products, planinfo, playUrl, media);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(listener);
		// the handler is only created when playback was started
		if(handler!=null)
		handler.removeCallbacks(handRun);
	}
	
}
