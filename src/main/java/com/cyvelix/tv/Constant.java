/*
 * Central holder for the client's server URLs, query-string fragments, message codes, icon tables
 * and process-wide mutable state (device id, phone number, upload limits), plus static helpers
 * that build request URLs and call the login, favourite-delete and share endpoints. Those endpoint
 * helpers treat the string "no" as a no-data response. The upload path runs in order:
 * getUploadSize fills the size and time limits asynchronously, gotoUpload offers shooting or
 * picking a stored video, and StartShoot passes the limits to the camera. The camera result
 * returns under UPLOAD_CODE and GotoPreview hands the file path to the preview screen through
 * static fields.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.MediaResolver;
import com.cyvelix.mode.Sharebymssvideo;
import com.cyvelix.mode.SharemssResolver;
import com.cyvelix.mode.UploadFile;
import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.GetUrl;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Constant {
	   public final static String TOU = "http://203.0.113.11/lntvclient";
	   public final static String TOUugc = "http://203.0.113.7/ugc";

	public final static String ABOUTVIDEO_URL = TOU+ "/android/NewAboutListAndroid?code=YOUR_APP_CODE&channel=";//猜你喜欢地址
	public final static String CHANNEL_URL = TOU+"/android/NewChannelListAndroid?code=YOUR_APP_CODE&channel=";//频道地址
	public final static String UP_DOWN_INFO_URL = TOU+"/android/VideoInfo?code=YOUR_APP_CODE&videoid=";//上下文信息
	
	public final static String FAVOURITES_URL =TOU+  "/android/VideoFavourites?code=YOUR_APP_CODE&phonenumber=";//收藏地址
	public final static String FAVOURITES_URL1 = TOU+"/android/VideoFavourites?code=YOUR_APP_CODE&deviceId=";
	public final static String EDU_SECOND_LIST =TOU+ "/android/seclevelchannellist";
	public final static String SEARCH_URL =TOU+ "/android/SearchList?code=YOUR_APP_CODE&keyword=";
	public final static String CHANNEL_INDEX_URL =TOU+ "/android/HomeChannelListAndroid?code=YOUR_APP_CODE&channel=";
	public final static String UPLOADINFO =TOU+ "/android/UgcInsert?code=YOUR_APP_CODE&devicetoken=";
	public final static String TV_PLAY_URL = TOU+"/android/TvPlay?code=YOUR_APP_CODE&playnum=";
	public final static String INDEXAD_URL =TOU+ "/android/IndexAdList?code=YOUR_APP_CODE";
	public final static String AD_URL =TOU+ "/android/IndexAdServletAndroid";
	public final static String CHANNEL= TOU+"/android/dynamicChannelListServlet";//频道地址
	
	
	public final static String CHANNEL_LIST_AD =TOU+ "/android/ChannelAdList?channel=";
	/**
	 * Query fragments each begin with "&", so they are appended after a base URL that already
	 * carries its "?" and first parameter.
	 */
	public final static String STARTID_KEY = "&startid=";
	public final static String ENDID_KEY = "&endid=";
	public final static String VIDEOTYPE_KEY = "&videotype=";
	
	public final static String FAVOURITES_ADD_KEY = "&type=add";
	public final static String FAVOURITES_DEL_KEY = "&type=delete";
	public final static String FAVOURITES_DELALL_KEY = "&type=deleteall";
	public final static String FAVOURITES_INFO_KEY = "&type=listinfo";
	
	public final static String UP_DOWN_TYPE_KEY = "&type=";
	public final static String VIDEO_ID_KEY = "&videoid=";
	
	public final static String MESSAGE_FEED_BACK_URL = TOU+"/android/MessageFeedBack?phonenumber=";
	
	public final static String TV_PLAY_PARENTID_KEY = "&parentid=";
	public final static String uploadURL = TOUugc+"/uploadServlet";
	public final static String womovie_tou = TOU+"/bookwbs/jsp/videoinfo.jsp?videoId=";
    
	public final static String sharebymss_url = TOU+"/android/NoteShare?";

	//订购码
	public final static int ORDER_CODE = 112;



	
	public static final int MSG_SEND_ABOUT_VIDEO = 0;

	public static final int MSG_RECV_ABOUT_VIDEO = 1;

	public static final int MSG_REFRESH_ICON = 2;

	public static final int MSG_RECV_UP_DOWN = 3;
	
	public static final int MSG_SEND_MEDIA_DATA = 5;
	
	public static final int MSG_RECV_MEDIA_DATA = 6;
	
	public static final int MSG_RECV_TV_PLAYNUM = 7;
	public static final int MSG_RECV_AD = 8;

	public static final int MSG_REFRESH_DATA = 8;
		
	public static final int UPLOAD_CODE = 111;//标识拍摄
	
	public final static int DELETE_ID = Menu.FIRST;
	
	public final static int DELALL_ID = Menu.FIRST + 1;

	public static String IMEI = "000000000000000";//设备唯一标识
	
	/**
	 * Evaluated during class initialization, so the application object must be available by the
	 * time Constant is first used.
	 */
	public static String Version = PushApplication.getApplication().getResources().getString(R.string.versionname);//版本号
	
	/**
	 * Context handed to GetUrl.doGet by isLogin, SharebyMms, isDeleteAll and isDeleteOne; it has
	 * to be assigned before any of them runs.
	 */
	public static Context CONTEXT = null;
	
	/**
	 * Stays null until initResource has been called.
	 */
	public static String[] CHANNELS_NAME;
	
	public static String[] INDEX_CHANNELS_NAME;
	
	public static MediaInterface final_media;
	
	public static String getname = "http://3g.portal.example/SixRoomLogin?phonenumber=";
	
	
	public static void initResource(Context con){
		Resources resource = con.getResources();
		CHANNELS_NAME = resource.getStringArray(R.array.channel_names);
		Constant.INDEX_CHANNELS_NAME = resource.getStringArray(R.array.index_channel_names);
	}
	
	

	//应用程序频道
	public static final String[] channels_desc = {"News", "Tv...", "Movie", "Enter...", "life", "sports", "animation",
		"finance", "funny" , "live"};
	//首页主页面频道
	public static final String[] index_channels_desc={"Movies","Sports"};
	
	public static final String[] INDEX_CHANNELS_KEY = {"tv","sports"};
	
	public static final int[] arrmainiconId = {R.drawable.news,R.drawable.tv,R.drawable.sports,R.drawable.favor,
		R.drawable.p_life, R.drawable.p_sports, R.drawable.p_animation,
		R.drawable.p_financial, R.drawable.p_funny};
	//首页的频道名字
	public static final  int[] newHomeTitle={R.drawable.national_games,R.drawable.newhot,R.drawable.newnews,R.drawable.newmovies,
		R.drawable.newsports,R.drawable.newentertainment,R.drawable.newlife};
	
	public static final int[] arriconId = { R.drawable.c_news, 
		 R.drawable.c_tv, R.drawable.c_movie,R.drawable.c_recreation,R.drawable.c_life,
		R.drawable.c_sports, R.drawable.c_cartoon_old, R.drawable.c_finance,
		R.drawable.c_joke, R.drawable.c_living,R.drawable.c_share,R.drawable.c_womovie};
	
	public final static int[] tab_click_arriconId = {R.drawable.home2, R.drawable.pindao2, R.drawable.myphone2, R.drawable.more2};
	
	public final static int[] tab_arriconId = {R.drawable.home, R.drawable.pindao, R.drawable.myphone, R.drawable.more};
	
	/**
	 * Holds "0" until isLogin receives a logged-in response and replaces it with the server's
	 * phone number.
	 */
	public static String PHONE_NUM = "0";
	/**
	 * -1 means no limit is known; StartShoot only applies a limit when it is greater than zero.
	 */
	public static Long UploadSizeLimit = -1L;//上传大小限制，单位字节
	public static int UploadTimeLimit = -1;//上传时长限制

	/**
	 * Converts a JSON response into media objects; a "no" response yields an empty list, and
	 * records the resolver returns as null are dropped.
	 */
	public static final List<MediaInterface> resloveMediaInterfaceData(String data){
		List<MediaInterface> list = new ArrayList<MediaInterface>();
		if(!data.equals("no")){
			List<HashMap<String, String>> vhmlist = JSONUtil.resolveJSON(data);			
			for(int i =0; i < vhmlist.size(); i++){
				MediaInterface media = MediaResolver.resolveMedia(vhmlist.get(i));
				if(media!=null)
				list.add(media);
			}
		}
		return list;
	}
	public static final List<UploadFile> resloveUploadData(String data){
		List<UploadFile> list = new ArrayList<UploadFile>();
		if(!data.equals("no")){
			List<HashMap<String, String>> vhmlist = JSONUtil.resolveJSON(data);			
			for(HashMap<String, String> hm : vhmlist){
				// Records missing videoId or videoTime, or holding the literal text "null" there,
				// are skipped instead of failing the whole list.
				if(hm.size()>0&&hm.get("videoId")!=null &&!hm.get("videoId").equals("null")
						&&hm.get("videoTime")!=null &&!hm.get("videoTime").equals("null")){
					// A videoId that is not an integer throws NumberFormatException and aborts
					// parsing of every remaining record.
					Integer id = Integer.valueOf(hm.get("videoId"));
					String title = hm.get("videoName");
					String time = hm.get("videoTime");
					String iconPath = hm.get("videoImage");
					
					String utime =hm.get("uploadTime");
					
					String status = hm.get("videoStatus");
					
					String playUrl=hm.get("PlayUrl");
					String audit_info=hm.get("audit_info");
					
					
					UploadFile file = new UploadFile(status, iconPath,time,id.intValue(),utime,title,playUrl);
					// The audit message is attached only to files whose status is "0".
					if(audit_info!=null&&!audit_info.equals("null")&&status.equals("0")){
						Log.i("audit_info", audit_info);
						file.setFailInfo(audit_info);
					}
					list.add(file);
				}
			}
		}
		return list; 
	}


	
	/*
	 * 获取商品信息地址
	 */
	public static String createPayRequestPath(MediaInterface media){
		// A null media yields a null URL, so callers must check before requesting.
		if(media == null)
			return null;
		// The request carries device id, video id, channel, app version and the current network
		// type from NetworkProber.
		String url = Constant.TOU+
				"/android/productInfo?" +
				"devicetoken=" +  Constant.IMEI +
				"&videoid=" + media.getId() +
				"&channel=" + media.getChannel()+
                "&version=" + Constant.Version+
				"&apn=" + NetworkProber.getNet(PushApplication.getApplication().getApplicationContext());
		return url;
	}
	
	/**
	 * 获取免费内容地址
	 * @param media
	 * @return
	 */
	public static String createFreeRequestPath(MediaInterface media){
		if(media == null)
			return null;
		String url = Constant.TOU+
				"/andriod/searchplan?" +
				"devicetoken=" +  Constant.IMEI +
				"&videoid=" + media.getId() +
				"&channel=" + media.getChannel()+
                "&version=" + Constant.Version+
				"&apn=" + NetworkProber.getNet(PushApplication.getApplication().getApplicationContext());
		return url;
	}

	/**
	 * Returns only the path and query; the caller has to prefix a host.
	 */
	public static final String SmallWo(String vacCode, String videoId,
			String deviceToken, String imei, String version) {
		String url = "/WoCreateOrder?vacCode=" +vacCode+ "&videoId=" +videoId +"&deviceToken=" 
				+deviceToken + "&imei=" + imei + "&version=" + version;
		return url;
	}

	/**
	 * Fires a GET on a new HttpThread and discards the reply, because both listener methods are
	 * empty.
	 */
	public final static void post_url(Context context, String sendurl) {
		HttpThread ht = new HttpThread(context, sendurl,
				new HttpThread.HttpListener() {

					@Override
					public void httpListener(String data) {}

					@Override
					public void httpListener(String data, int videoID) {}
				});
		ht.start();
	}
	
	//没网络
	public static void handlIPerr(Context context){
		     // The context must be an Activity, otherwise the cast throws; nothing happens if it
		     // is finishing or is the Loading screen, and otherwise the error goes to the shared
		     // TVStationExplorer instance.
		     if(!((Activity) context).isFinishing()&& !(context instanceof Loading)){
		         TVStationExplorer tvs = TVStationExplorer.instance;
		         tvs.handleHttpError();
          }

	}
	
	/**
	 * 检测用户是否已登录
	 */
	public static final Boolean isLogin(){
		// Returns false and leaves the global login state untouched when the response is "no".
		Boolean islogin = false;
		String islogin_url = TOU+
				"/android/IsLogin?" +
				"code=YOUR_APP_CODE"  +
				"&deviceId=" + Constant.IMEI +
				"&phonenumber=" + Constant.PHONE_NUM +
				"&version=" + Constant.Version +
				"&apn=" + NetworkProber.getNet(TVStationExplorer.instance);
		
		String data=GetUrl.doGet(CONTEXT, islogin_url);
		if(!data.equals("no")){
			Video v = VideoResolver.resolveVideo(data);
			// Logged in only when the resolved login text equals the fixed server message; any
			// other text clears TVStationExplorer.login.
			if(v!=null&&v.getLogin()!=null&&v.getLogin().equals("用户已登录")){
				islogin = true;
				TVStationExplorer.login = true;
				PHONE_NUM = v.getPhoneNum();
			}else  TVStationExplorer.login = false;
			// Called after either branch so the UI reflects the new login state.
			TVStationExplorer.instance.changeLogin();
		}
		return islogin;
	}
	
	public final static String  get_system_time(){
	 	  Date date=new Date();
		  // A new formatter on each call gives minute precision, such as "2000-01-31 09:05".
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		  return format.format(date);
	}
	
	
	/**
	 * Sends a share request and returns true only when the resolved response field is exactly
	 * "yes".
	 */
	public static final Boolean SharebyMms(long phonenum,int id ,int videotype,String userphone,String img,String channel){
		Boolean islogin = false;
		 String url = Constant.sharebymss_url+
				"phoneNumber="  +
				phonenum+
			    "&id=" + id +
			    "&msgType=" + videotype +
				"&userNumber=" + userphone +
				"&imgUrl=" + img +
				"&channel=" + channel +
				"&devicetoken=" + Constant.IMEI+
				"&apn=" + NetworkProber.getNet(TVStationExplorer.instance)+
				"&version=" + Constant.Version;
		
		 String data=GetUrl.doGet(CONTEXT, url);
		 if(!data.equals("no")){
		      Sharebymssvideo video = SharemssResolver.Sharebymssvideo(data);
		      if (video.getresponse().equals("yes")) {
		    	  islogin = true;
		      }
		  }
	    
		 return islogin;
	}
	
	public static final Boolean isDeleteAll(String surl){
		Boolean b = false;
		// True only when the resolved result equals the server's delete-all success message; a
		// "no" response or a null result gives false.
		String data=GetUrl.doGet(CONTEXT, surl);
		if(!data.equals("no")){
			Video v = VideoResolver.resolveVideo(data);
			if(v!=null)
			if(v.getResult()!=null&&v.getResult().equals("全部删除成功")){
				b = true;
			}
		}
		return b;
	}
	
	public static final Boolean isDeleteOne(String surl){
		Boolean b = false;
		
		// Same as isDeleteAll but matches the single-delete success message.
		String data=GetUrl.doGet(CONTEXT, surl);
		System.out.println("isDeletOne ============ "+surl+"=============="+data);
		if(!data.equals("no")){
			Video v = VideoResolver.resolveVideo(data);
			if(v!=null)
			if(v.getResult()!=null){
				if(v.getResult().equals("删除成功"))
				b = true;
				}
		}
		return b;
	}
	//获取上传长度限制
	public static void getUploadSize(){
		String timeFileSizeURL =TOU+
				"/android/UgcTimeSizeAndroid?code=YOUR_APP_CODE"
				+"&devicetoken="+ Constant.IMEI
				+"&apn=" + NetworkProber.getNet(TVStationExplorer.instance)
				+"&version="+ Constant.Version;
		// The request runs asynchronously on the shared FinalHttp, so the limits keep their
		// previous values (initially -1) until onSuccess runs.
		FinalHttp fh = SingFinalBitmap.getfh();
		fh.get(timeFileSizeURL,new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String data) {
				if(!data.equals("no")){
					Video v = VideoResolver.resolveVideo(data);
					
					if(v!=null){
						if(v.getVideosize()!=null&&!v.getVideosize().equals("no")){
							// The server gives megabytes; "20" becomes 20 * 1024 * 1024 = 20971520
							// bytes, computed in long arithmetic.
							Long sizeLimit = Long.parseLong(v.getVideosize());
							Log.i("sizeLimit", sizeLimit+"");
							UploadSizeLimit = sizeLimit*1024*1024;
						}else UploadSizeLimit = -1L;
						if(v.getVideotime()!=null&&!v.getVideotime().equals("no")){
							// A non-numeric time value throws NumberFormatException inside the
							// callback.
							int timeLimit = Integer.parseInt(v.getVideotime());
							UploadTimeLimit = timeLimit;
							Log.i("timeLimit", UploadTimeLimit+"");
						}else UploadTimeLimit = -1;
					}
				}
				super.onSuccess(data);
			}
		});
	
	}
	
	/**
	 * The dialog is always built on TVStationExplorer.instance, while the chosen action runs on a
	 * or c.
	 */
	public static void gotoUpload(final Activity a,final Context c){
		 final CharSequence[] items = {"拍摄","视频库","取消"};
		AlertDialog.Builder builder = new AlertDialog.Builder(TVStationExplorer.instance);
		 
		  builder.setItems(items, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int item) {
			   
			   // Item 0 shoots, item 1 browses stored videos, and item 2 matches no case, so the
			   // dialog just closes.
			   switch (item) {
			   case 1:
					Constant.StartSearchSD(c);
					break;
			   case 0:
				   Constant.StartShoot(a);
				   break;
			   
			 }
			   dialog.cancel();
		   }
		  });
		  AlertDialog alert = builder.create();
		  alert.show();
	}
	public static void StartShoot(Activity a){
		 // The extras cap recording duration and file size only when the server supplied positive
		 // limits.
		 Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	         if(UploadTimeLimit>0)
	            intent.putExtra("android.intent.extra.durationLimit", UploadTimeLimit);//时间
			if(UploadSizeLimit>0)
			  intent.putExtra("android.intent.extra.sizeLimit",UploadSizeLimit);//设置文件大小
			// The recorded video returns to a's onActivityResult with request code UPLOAD_CODE
			// (111).
			a.startActivityForResult(intent,Constant.UPLOAD_CODE);
			TVStationExplorer.isBackTwo = false;
		}
		
		
		public static void StartSearchSD(Context c){
			Intent i = new Intent(c,My_Upload_SearchSD.class);
			c.startActivity(i);
			TVStationExplorer.isBackTwo = false;
			
		}
		
		// 预览拍摄视频
		public static void GotoPreview(Activity a,Intent data) {
			Uri uri = data.getData();
			String myPath = null;
			String[] projection = { MediaStore.Video.Media.DATA };
			// Looks up the file-system path of the captured video through the MediaStore DATA
			// column of the returned Uri.
			Cursor cursor = a.managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			myPath = cursor.getString(column_index);
			try {
				// The managed cursor is closed by hand only when the SDK level parses below 14; a
				// parse failure is swallowed and leaves it open.
				if(Integer.parseInt(Build.VERSION.SDK)<14){//4.0下面版本
					cursor.close();
				}
			} catch (Exception e) {}
			// The preview screen reads its input from these static fields, so they must be set
			// before it starts; isFromSD false marks the file as freshly shot.
			My_Upload_Preview.PATH = myPath; 
			My_Upload_Preview.isFromSD =false;
			Intent i = new Intent(a,My_Upload_Preview.class);
			a.startActivity(i);
		}
}
