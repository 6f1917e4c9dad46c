/*
 * Builds request URLs for one video (play, download, favourite, episode info, related videos, TV
 * episodes), sends them, and turns each reply into an action on screen. Every URL carries the
 * device token, channel, version and current network type. Play, download and favourite use the
 * asynchronous SingFinalBitmap client and react through the static TVStationExplorer and
 * Tab_Channels instances, so those must already exist. The info queries run on an HttpThread
 * through getResult, which parses the body and posts the list as a Message to the calling screen's
 * Handler, found by getHandler; the message's what value tells the receiver which kind of list it
 * holds.
 */
package com.cyvelix.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.OrderVideo;
import com.cyvelix.mode.OrderVideoResolver;
import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.player.PlayerMainActivity;
import com.cyvelix.util.HttpThread;
import com.cyvelix.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("ShowToast")
public class Media_Info{
	public static final String TAG = "Media_Info";
	/**
	 * Message what codes that getResult and the send methods put on messages; the receiving
	 * screen's Handler switches on them.
	 */
	public static final int UP_DOWN_MSG = 1;
	public static final int GET_ABOUT_MSG = 3;
	public static final int ABOUT_MEDIA_MSG = 2;
	public static final int CHOOSE_WB_QQ = 4;
	public static final int CHOOSE_WB_SINA = 5;
	public static final int TV_MEDIA_MSG = 6;
	public static boolean isChangeApn = true;
	
	/**
	 * @Title: ShowVideoType 显示tab标题
	 */
	public static void ShowVideoType() {
		// Relies on TVStationExplorer.instance being set; the title comes from the tab_info string
		// resource.
		TVStationExplorer.instance.showTitle(
				TVStationExplorer.instance.getResources()
						.getString(R.string.tab_info));
	}
	/**
	 * @Title: playMedia  通知服务器播放的方法
	 * @param c
	 * @param media
	 */
    public static void playMedia(final Context c,final MediaInterface media) {
	 	System.out.println("---------playMedia----------------"+media.getChannel());
    	// Free-section videos query searchplan and are parsed with resolveVideo, while every other
    	// channel queries productInfo and is parsed with orderResolveVideo, so the two branches
    	// expect differently shaped replies.
    	if(media.getChannel().equals("freesection")){
    		StringBuffer strf=new StringBuffer();
    		String path=strf.append("http://203.0.113.11/lntvclient/andriod/searchplan?devicetoken=").append(Constant.IMEI).append("&videoid=").append(media.getId())
    		.append("&channel=").append(media.getChannel()).append("&version=").append(Constant.Version)
    		.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance)).toString();
    		System.out.println("-------PlayPath------------"+path);
    		
				// The request is asynchronous and playMedia returns at once; only onSuccess is
				// handled here, and it runs later with the raw body.
				SingFinalBitmap.getfh().get(path,
						new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object isorder) {

								OrderVideo ordvideo = OrderVideoResolver
										.resolveVideo(isorder.toString());
								// A null result means the body could not be resolved into an
								// order, and the user sees a network toast instead.
								if (ordvideo != null) {
									media.setPlayUrl(ordvideo.getplayurl());
									System.out.println(ordvideo.getplayurl());
									// The media object already holds the new play URL when it is
									// handed over with the order data.
									Tab_Channels.instance.orderAfterPlay(
											ordvideo,media);
									TVStationExplorer.isBackTwo = false;
								} else {
									Toast.makeText(TVStationExplorer.instance,
											"亲，您的网络不给力啊", Toast.LENGTH_LONG)
											.show();
								}

							}
						});
			}else{
    	StringBuffer strb=new StringBuffer();
		String path=strb.append("http://203.0.113.11/lntvclient/android/productInfo?devicetoken=").append(Constant.IMEI).append("&videoid=").append(media.getId())
		.append("&channel=").append(media.getChannel()).append("&version=").append(Constant.Version)
		.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance)).toString();
			System.out.println("-------PlayPath------------"+path);
			SingFinalBitmap.getfh().get(path,new AjaxCallBack<Object>() {
				@Override
                public void onSuccess(Object isorder) {
					
					OrderVideo ordvideo = OrderVideoResolver
							.orderResolveVideo(isorder.toString());
					
					if (ordvideo != null) {
						// Checks are tried in order: an ordered video ("yes") plays at once; an
						// unordered one whose status is "login" goes to the trial play; anything
						// else opens the login prompt.
						if(ordvideo.getisorder().equals("yes")){
							media.setPlayUrl(ordvideo.getplayurl());
							TVStationExplorer.openMedia(c,media);
							TVStationExplorer.isBackTwo = false;
						}else if(ordvideo.getstatus().equals("login")){
							Tab_Channels.instance.gotoTestPlay(ordvideo,media);
						}else{
							TVStationExplorer.instance.showLogin();
						}
						
					} else {
						Toast.makeText(TVStationExplorer.instance,
								"亲，您的网络不给力啊", Toast.LENGTH_LONG).show();
					}
					
					super.onSuccess(isorder);
				}
			});
		}
    }
	
	/**
	 * @Title: downMedia
	 * @param media
	 */
	public static void downMedia(final MediaInterface media) {
		// Downloads require a logged-in user; otherwise only the login prompt is shown and no
		// request is made.
		if (TVStationExplorer.login) {
			// Free-section videos are downloaded with no server check at all.
			if(media.getChannel().equals("freesection")){
				TVStationExplorer.instance.download(media);
			}else{
		    StringBuffer strg=new StringBuffer();
			String path=strg.append("http://203.0.113.11/lntvclient/android/productInfo?devicetoken=").append(Constant.IMEI).append("&videoid=").append(media.getId())
					.append("&channel=").append(media.getChannel()).append("&version=").append(Constant.Version)
					.append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance)).toString();
			System.out.println("-------PlayPath------------"+path);
			SingFinalBitmap.getfh().get(path,new AjaxCallBack<Object>() {
				@Override
                public void onSuccess(Object isorder) {
					
					OrderVideo ordvideo = OrderVideoResolver
							.orderResolveVideo(isorder.toString());
					if (ordvideo != null) {
						// Only a reply with isorder "yes" starts the download; any other value
						// shows the "not ordered" toast.
						if(ordvideo.getisorder().equals("yes")){
							
							TVStationExplorer.instance.download(media);
							TVStationExplorer.isBackTwo = false;
						}else{
							Toast.makeText(TVStationExplorer.instance,
									"亲，您的未订购此视频， 不能下载，赶快去订购吧！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(TVStationExplorer.instance,
								"亲，您的网络不给力啊", Toast.LENGTH_LONG).show();
					}
					
					super.onSuccess(isorder);
				}
			});
			}
		} else {
			TVStationExplorer.instance.showLogin();
		}
	}

	/**
	 * @Title: storeMedia 进行收藏操作
	 * @param media
	 */
	public static void storeMedia(MediaInterface media) {
		   StringBuffer strh = new StringBuffer();
		// The URL is built before the login check, so it is also built when the user is not logged
		// in and then goes unused.
		final  String url = strh.append("http://203.0.113.11/lntvclient/android/VideoFavourites?")
				                   .append("code=").append("APP_CODE").append("&deviceId=")
				                   .append(Constant.IMEI).append("&videoid=").append(media.getId())
				                   .append("&type=").append("add").append("&channel=").append(media.getChannel())
								   .append("&version=").append(Constant.Version).append("&apn=")
								   .append(NetworkProber.getNet(TVStationExplorer.instance)).toString();
		
		if (TVStationExplorer.login) {
			SingFinalBitmap.getfh().get(url,new AjaxCallBack<String>(){
				@Override
                public void onSuccess(String login) {
					// The literal body "no" marks a server-side failure and goes to
					// handleHttpError; any other body is parsed as a Video.
					if(!login.equals("no")){
						
						Video video = VideoResolver.resolveVideo(login);
						   if (video!=null && video.getResult() != null){
							  // Only the exact result text "收藏成功" counts as newly added; any other
							  // non-null result is reported as already in the favourites list.
							  if (video.getResult().equals("收藏成功")){
								  Toast.makeText(TVStationExplorer.instance, "该视频已经加到收藏列表\n请到我的手机台收藏列中查看。", 1).show();
							      
						       }else{
						    	   Toast.makeText(TVStationExplorer.instance, "该视频已经存在于收藏列表\n请到我的手机台收藏列中查看。", Toast.LENGTH_LONG).show();
						       }
					    }else{
						    Toast.makeText(TVStationExplorer.instance, "非常抱歉!收藏失败，请稍后再试。", Toast.LENGTH_LONG).show();
						
				      }
					}else{
						TVStationExplorer.instance.handleHttpError();
					}
					super.onSuccess(login);
				}
			});

		} else {
			Log.d(TAG, "instance: " + TVStationExplorer.instance);
			TVStationExplorer.instance.showLogin();
			}
	}
	
	/**
	 * Only these four screen types provide a Handler; any other Context gives null, and the send
	 * methods then quietly drop the result.
	 */
	public static Handler getHandler(Context c) {
		if (c instanceof MediaInfoSingle) {
			return ((MediaInfoSingle) c).getHandler();
		}else if (c instanceof MediaInfoUGC) {
			return ((MediaInfoUGC) c).getHandler();
		}else if (c instanceof MediaInfoTV) {
			return ((MediaInfoTV) c).getHandler();
		}else if(c instanceof PlayerMainActivity) {
			return ((PlayerMainActivity) c).getHandler();
		}else {
			return null;
		}
	}
	
	/**
	 * Runs the request on a new HttpThread, and the result arrives through the single-argument
	 * listener. type picks the parser and the message code; a type not in the switch is ignored.
	 */
	public static void getResult(final Context c, String url, final int type) {
		HttpThread thread = new HttpThread(c, url, new HttpThread.HttpListener() {
			@Override
			public void httpListener(String result, int tagID) {
			}

			@Override
			public void httpListener(String result) {
				// The Handler is looked up when the reply arrives, not when the request starts.
				Handler han = getHandler(c); 
				switch (type) {
				case UP_DOWN_MSG:
					// 上下集
					List<HashMap<String, String>> list = resloveDataMap(result);
					// Only the first parsed map is forwarded, and an empty or "no" reply sends
					// nothing.
					if (list != null && list.size() > 0) {
						HashMap<String, String> has = list.get(0);
						sendUpDownMsg(has, han);
					}
					break;
					
				case ABOUT_MEDIA_MSG:
					//相关视频
					List<MediaInterface> l = Constant.resloveMediaInterfaceData(result);
					if (null != l && l.size() > 0) {
						sendAboutOrTVMsg(l, han, ABOUT_MEDIA_MSG);
					}
					break;
				case TV_MEDIA_MSG:
					List<MediaInterface> listmedia = Constant
					.resloveMediaInterfaceData(result);
			if (null != listmedia && listmedia.size() > 0) {
				sendAboutOrTVMsg(listmedia, han, TV_MEDIA_MSG);
					}	
				}
			}
		});
		thread.start();
	}
	
	/**
	 * @Title: getUpDown
	 * @param media
	 * @param c
	 */
	public static void getUpDown(MediaInterface media, Context c) {
		StringBuffer st = new StringBuffer("http://203.0.113.11/lntvclient/android/VideoInfo?code=APP_CODE");
		String loadurl = st.append("&videoid=").append(media.getId())
				           .append("&type=").append("info").append("&devicetoken=").append(Constant.IMEI)
				           .append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance))
								   .append("&channel=").append(media.getChannel()).append("&version=")
								   .append(Constant.Version).toString();
				
		// Asks for the episode info of this video, with type=info; the reply is delivered as an
		// UP_DOWN_MSG message.
		getResult(c, loadurl, UP_DOWN_MSG);
	}

	/**
	 * @Title: resloveDataMap 解析json数据
	 * @param result
	 * @return 解析结果，result为"no"时返回null
	 */
	public static List<HashMap<String, String>> resloveDataMap(String result) {
		// result must not be null; the body "no" gives null, and anything else goes to
		// JSONUtil.resolveJSON.
		if (!result.equals("no")) {
			List<HashMap<String, String>> listmap = JSONUtil
					.resolveJSON(result);
			
			return listmap;
		}
		return null;
	}
	/**
	 * @Title: getAboutMedia
	 * @param startid
	 * @param media
	 * @param c
	 */
	
	public static void getAboutMedia(final int startid,final MediaInterface media,final Context c) {
		String type="all";
		try {
			// An empty video type is replaced on the media object itself, so the caller sees the
			// change.
			if(TextUtils.isEmpty(media.getVideotype())){
				media.setVideotype("视频");
			}
			// The type is encoded as gb2312; if that fails, the default "all" stays in the URL.
			type=URLEncoder.encode(media.getVideotype(), "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	StringBuffer strb=new StringBuffer();	
   	// Requests a 1-based window of six items after startid: startid 0 asks for 1 to 6, and startid
   	// 6 asks for 7 to 12.
   	String loadurl = strb.append("http://203.0.113.11/lntvclient/android/NewAboutListAndroid?code=APP_CODE&").append("channel=").append(media.getChannel())
    		                 .append("&startid=").append(startid+1)
    		                 .append("&endid=").append(startid + 6).append("&videoid=").append(media.getId())
    		                 .append("&videotype=").append(type).append("&devicetoken=").append(Constant.IMEI)
    		                 .append("&APN=").append(NetworkProber.getNet(TVStationExplorer.instance))
							 .append("&version=").append(Constant.Version).toString();
    		
    		getResult(c, loadurl, ABOUT_MEDIA_MSG);
    	
	
	}
	
	/**
	 * @Title: sendUpDownMsg
	 * @param has
	 * @param hand
	 */
	public static void sendUpDownMsg(HashMap<String, String> has, Handler hand) {

		// A null Handler means the calling screen has none, and the message is dropped.
		if (hand != null) {
			Message msg = new Message();
			msg.what = UP_DOWN_MSG;
			msg.obj = has;
			hand.sendMessage(msg);
		}
	}

	/**
	 * @Title: sendAboutOrTVMsg
	 * @param list
	 * @param hand
	 * @param what
	 */
	public static void sendAboutOrTVMsg(List<MediaInterface> list, Handler hand,int what) {
		// The caller's what value lets one Handler tell related-video lists apart from TV episode
		// lists.
		if (hand != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = list;
			hand.sendMessage(msg);
		}
	}
    /**
     * num and id are appended as given, with no URL encoding, as playnum and parentid.
     */
    public static void getTVMedia(String num,String id,Context c) {
	
	StringBuffer str = new StringBuffer("http://203.0.113.11/lntvclient/android/TvPlay?code=APP_CODE");
    	String url = str.append("&playnum=").append(num)
    			        .append("&parentid=").append(id).append("&devicetoken=")
    			        .append(Constant.IMEI)
    			        .append("&version=").append(Constant.Version)
    			        .append("&apn=").append(NetworkProber.getNet(TVStationExplorer.instance))
    			        .toString();
    	getResult(c, url, TV_MEDIA_MSG);
    }
}
