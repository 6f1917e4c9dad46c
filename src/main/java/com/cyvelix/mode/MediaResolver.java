/*
 * Turns one parsed key-value map into a MediaInterface, accepting alternative key spellings for
 * several fields. It returns null for an empty map or one without an "id" entry, and otherwise
 * converts the numeric strings for id, play count and search flag with Integer.valueOf.
 */
package com.cyvelix.mode;

import android.util.Log;

import java.util.Map;

public class MediaResolver
{
	// 视频编号

		public static final String KEY_ID = "id";

		// 视频标题
		public static final String KEY_TITLE = "title";

		// 视频播放地址
		public static final String KEY_PALYURL = "playurl";

		// 视频下载地址
		public static final String KEY_DOWNLOADURL = "downloadurl";

		// 视频时长
		public static final String KEY_TIMELENGTH = "timelength";

		// 视频缩略图地址
		public static final String KEY_IMAGE = "image";

		// 视频原图( 播放时候用到)
		public static final String KEY_BIMAGE = "bimage";

		// 视频类型
		public static final String KEY_VIDEOTYPE = "videotype";
		// 发布时间
		public static final String KEY_PUTTIME = "puttime";
		public static final String KEY_SEARCHFLAG = "searchflag";
		// 频道
		public static final String KEY_CHANNEL = "channel";
		public static final String KEY_PLAYNUM = "playnum";

	// 转换媒体对象
	public static MediaInterface resolveMedia(Map<String, String> map)
	{
		MediaInterface media = null;
		if (map.size() > 0)
		{
			if (map.get("id") != null)
			{
				int id = 0;
				String title = null;
				// An id such as "42_7" keeps only the part before the first underscore, giving 42,
				// and the title then comes from "name" instead of "title".
				if (map.get("id").contains("_"))
				{
					id = Integer.valueOf(map.get("id").split("_")[0]);
					title = map.get("name");
				} else
				{
					id = Integer.valueOf(map.get("id"));
					title = map.get("title");
				}

				String palyUrl = map.get(KEY_PALYURL);
				// Here the camelCase key wins when both spellings exist. For channel, play count
				// and video type below it is the opposite: the lowercase constant key is read
				// second and overrides.
				String downloadUrl = map.containsKey("downloadUrl") ? map.get("downloadUrl") : map
						.get(KEY_DOWNLOADURL);
				String channel = "";
				if (map.containsKey("videoClass"))
				{
					channel = map.get("videoClass");
				}
				if (map.containsKey(KEY_CHANNEL))
				{
					channel = map.get(KEY_CHANNEL);
				}
				String playnum = "";
			    if (map.containsKey("playNum"))
				{
					playnum = map.get("playNum");
				}
				if (map.containsKey(KEY_PLAYNUM))
				{
					playnum = map.get(KEY_PLAYNUM);
				}
				
				String timeLength = map.get(KEY_TIMELENGTH);
				String iconPath = map.get(KEY_IMAGE);
				String bimaPath = map.get(KEY_BIMAGE);
				String videoType = "";
				if (map.containsKey("videoType"))
					videoType = map.get("videoType");
				if (map.containsKey(KEY_VIDEOTYPE))
					videoType = map.get(KEY_VIDEOTYPE);

				String puttime = map.get(KEY_PUTTIME);
				
				String Info = map.get("info");
				
				String searchflag = map.get(KEY_SEARCHFLAG);
				
				String score= map.get("score");
				String lable=map.get("lable");
				
				media = new MediaInterface(id, title, palyUrl, downloadUrl, timeLength, iconPath, bimaPath, videoType,
						channel, puttime, Info);
				
				media.setScore(score);
				
				// A missing, empty or literal "null" value leaves the play count at 0 from the
				// constructor; any other text must be an integer or Integer.valueOf throws.
				if(playnum!=null&&playnum.length()>0&&!playnum.equals("null"))
				{
			
					Log.i("playnum", playnum);
					media.setPlaynum(Integer.valueOf(playnum));
				}
				
				if(searchflag!=null&&searchflag.length()>0&&!searchflag.equals("null"))
				{
					media.setSearchflag(Integer.valueOf(searchflag));
				}
				
				// A missing label is stored as a fixed placeholder text rather than null or the
				// constructor's empty string.
				if(lable==null){
					media.setLable("暂无");
				}else
				{
					media.setLable(lable);
				}
					
			}
		}

		return media;
	}
}
