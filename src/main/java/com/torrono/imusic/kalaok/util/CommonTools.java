/*
 * Static helpers shared by the karaoke screens: parsing and reformatting server time stamps,
 * splitting URLs and file names, reading and writing text files and preferences, device and
 * network facts, hex digests, and bitmap scaling and rounding. The date helpers all go through
 * parseDate. When the text does not parse they hand back the input, null or 0 instead of throwing.
 * File and network helpers print or swallow their exceptions and report failure as null or by
 * doing nothing.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyvelix.net.ServerAddress;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.service.AppInitService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers of the karaoke part: server dates, URL and file names, text files, preferences,
 * device facts, hashes and bitmaps. Dates from the server read "yyyy-MM-dd HH:mm:ss".
 */
public class CommonTools {

	/**
	 * Each method builds its own SimpleDateFormat from this pattern, so calls from several threads
	 * never share a formatter.
	 */
	private static final String DATE_FMT = "yyyy-MM-dd HH:mm:ss";

	//时间字符串转毫秒，不是日期时返回0
	public static long DateStringToLong(String time) {
		Date date = parseDate(time);
		return date == null ? 0 : date.getTime();
	}

	public static String dataFormat(long date) {
		return AppTools.dataFormat(date);
	}

	/**
	 * The day of a server time stamp ("yyyy-MM-dd"); text that is no date comes back as it is.
	 */
	public static String dataFormat(String time) {
		Date date = parseDate(time);
		return date == null ? time : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * With a separator the day is written with it ("yyyy-MM-dd" for "-"); with null the day and
	 * the minute ("yyyy-MM-dd HH:mm"). Text that is no date comes back as it is.
	 */
	public static String dateFormat(String time, String fmt) {
		Date date = parseDate(time);
		if (date == null) {
			return time;
		}
		// The separator is quoted into the pattern so its characters are taken literally: "/"
		// gives the pattern "yyyy'/'MM'/'dd".
		String pattern = fmt == null ? "yyyy-MM-dd HH:mm" : "yyyy'" + fmt + "'MM'" + fmt + "'dd";
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Chat time stamps. type 0 (a message row): null while the message is less than five minutes
	 * after the previous one, else "HH:mm" today or "MM-dd HH:mm". type 1 (a conversation row):
	 * "HH:mm" today, else "MM-dd".
	 */
	public static String dateFormatChat(String preTime, String curTime, int type) {
		Date cur = parseDate(curTime);
		if (cur == null) {
			// An unparsable current time gives null, the same result as a suppressed stamp.
			return null;
		}
		Date pre = parseDate(preTime);
		// Five minutes is 300,000 ms: a previous 10:00:00 and a current 10:04:59 are 299,000 ms
		// apart, so no stamp is shown. A missing or unparsable previous time lets the stamp
		// through, and only type 0 is ever suppressed.
		if (type == 0 && pre != null && cur.getTime() - pre.getTime() < 5 * 60 * 1000L) {
			return null;
		}
		// Whether the time is today is decided by AppTools.isToday on the raw text; otherwise type
		// 0 keeps the minute and any other type shows only month and day.
		String pattern = AppTools.isToday(curTime) ? "HH:mm" : (type == 0 ? "MM-dd HH:mm" : "MM-dd");
		return new SimpleDateFormat(pattern).format(cur);
	}

	//错误日志里的时间，精确到毫秒
	public static String errorUploadFormat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
	}

	/**
	 * Local time moved by the server's offset that AppInitService measured; local time while the
	 * service is not running.
	 */
	public static long getServiceCurTime() {
		AppInitService service = AppInitService.getInstance();
		// The offset is added as is: an offset of 2,000 turns a local 5,000 ms into 7,000.
		return System.currentTimeMillis() + (service == null ? 0 : service.getTimeDistinction());
	}

	private static Date parseDate(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Text is trimmed first. parse(String) reads from the start and ignores trailing
			// characters, and the default lenient formatter rolls over out-of-range fields such as
			// month 13. Text that does not fit throws and becomes null.
			return new SimpleDateFormat(DATE_FMT).parse(time.trim());
		} catch (Exception e) {
			return null;
		}
	}

	//路径中最后一个"/"之前的部分
	public static String GetURLPath(String url) {
		if (url == null) {
			return null;
		}
		int pos = url.lastIndexOf('/');
		// For "music/a/b.mp3" this gives "music/a"; with no "/" it gives "", and a trailing "/"
		// just drops that slash.
		return pos < 0 ? "" : url.substring(0, pos);
	}

	//最后一个"/"之后的文件名
	public static String getURLFilename(String url) {
		if (url == null) {
			return null;
		}
		// With no "/" lastIndexOf gives -1, so the whole string is the file name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	//扩展名，带点(".jpg")，没有扩展名时返回""
	public static String getURLExtname(String url) {
		String name = getURLFilename(url);
		if (name == null) {
			return "";
		}
		// The query is cut off first, so "b.mp3?v=2" gives ".mp3"; a name without a dot gives "".
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int pos = name.lastIndexOf('.');
		return pos < 0 ? "" : name.substring(pos);
	}

	//文件名去掉扩展名
	public static String getURLLastFilename(String url) {
		String name = getURLFilename(url);
		if (name == null) {
			return null;
		}
		int pos = name.lastIndexOf('.');
		// pos <= 0 keeps names like ".cfg" whole, so "a/.cfg" stays ".cfg"; the query is not
		// stripped here.
		return pos <= 0 ? name : name.substring(0, pos);
	}

	public static void copyFile(String source, String target) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			// The target is overwritten from its start; on an exception the partly written target
			// is left in place and both streams are still closed.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppTools.closeInStream(is);
			AppTools.closeOutStream(os);
		}
	}

	/**
	 * Text of a URL as UTF-8; null when it cannot be read or the reply is not 200.
	 */
	public static String httpGetText(String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ServerAddress.rewrite(url)).openConnection();
			// Connect and read each wait at most 15 s; a timeout lands in the catch and gives
			// null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The whole body is buffered before decoding, so multi-byte characters split across
			// reads still decode correctly.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	//读文本文件，文件不存在时返回null
	public static String loadTextfile(String filename) {
		try {
			// Any exception from AppTools, not only a missing file, gives null.
			return AppTools.getFileContent(filename);
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveTextfile(String filename, String text) {
		try {
			AppTools.writeFileContent(filename, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//手机的IMSI，读不到时返回null
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or other exception gives null, as does a missing service.
			return tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	//屏幕宽高：[0]为宽，[1]为高，单位为像素
	public static int[] getScreenDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Falls back to "" when the package info cannot be read.
			return "";
		}
	}

	//当前是否手机网络
	public static boolean isNetMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service or no active network counts as not mobile.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String md5(String text) {
		return digest("MD5", text);
	}

	//SHA-1
	public static String shal(String text) {
		return digest("SHA-1", text);
	}

	//lower-case hex of the digest of the UTF-8 text
	private static String digest(String algorithm, String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xFF and "%02x" gives two digits per byte, so byte -1 becomes "ff"
				// and a zero byte "00"; MD5 yields 32 characters and SHA-1 yields 40.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static SharedPreferences getPreferences(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String readPreference(String key, String defValue, Context context, String file) {
		return getPreferences(context, file).getString(key, defValue);
	}

	public static void writePreference(String key, String value, Context context, String file) {
		// commit writes synchronously, so the value is stored when this returns.
		getPreferences(context, file).edit().putString(key, value).commit();
	}

	public static void removePreference(String key, Context context, String file) {
		getPreferences(context, file).edit().remove(key).commit();
	}

	//缩放到width x height后存为JPG
	public static void savaBitmaptoJPGFile(Bitmap bitmap, String filename, int width, int height) {
		if (bitmap == null || filename == null) {
			return;
		}
		// Width and height are used as given, so the aspect ratio is not kept.
		Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, true);
		OutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppTools.closeOutStream(os);
		}
	}

	//按比例缩小
	public static Bitmap smallBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scale 0.5 on a 200x100 bitmap gives a new, filtered 100x50 bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	//圆角图片，圆角半径以像素计
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap only where
		// the mask is, so the corners outside it stay transparent. Drawing in the other order
		// would lose the rounding.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
