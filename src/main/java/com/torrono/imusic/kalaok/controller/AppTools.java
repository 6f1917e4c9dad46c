/*
 * Static helpers shared by the app's activities and services: view lookup and text filling, the
 * animated option-icon group, digit images for counters, cached files named from URLs, circular
 * bitmap cropping, date parsing, network checks, and small preference and file stores. Helpers
 * that read the AppInitService or MusicControllerServices singletons do nothing when getInstance
 * returns null. Cache files are named by CommonTools.md5 of a URL inside HomeConstant's cache
 * directory, so a save helper and its load helper must be given the same URL to meet. The
 * signed-in user is kept in two places: in memory on the Home model, set by saveLoginAccount, and
 * as a JSON file in the app files directory, written by saveUserInfoToCache and read back by
 * getUserInfoFromCache. Only saveBitmapToFile starts its own worker thread; the view helpers work
 * on views directly, so they belong on the UI thread.
 */
package com.torrono.imusic.kalaok.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;

import com.cyvelix.tv.PushApplication;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_OhterSingAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorksUploadActivity;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.OptionsAnimations;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.xmpp.XmppConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App工具类
 */
@SuppressLint("HandlerLeak")
public class AppTools
{

    /**
     * 返回当前登录userId
     * 
     * @return 当前userId
     */
    public static String getUserID()
    {
        // Returns null while AppInitService has no instance; otherwise the id is read from the
        // Home model reached through that service.
        String ID = null;
        AppInitService service = AppInitService.getInstance();
        if (service != null)
            ID = Home.getInstance(service).getHomeModel().getUserId();
        return ID;
    }

    /**
     * Attaches one listener to all seven option icons, 0 through 6, so the listener must tell them
     * apart by view id; optionsOperate animates this same set.
     */
    public static void setMainOPtionsListener(final Activity activity, OnClickListener listener)
    {
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_1, listener);
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_2, listener);
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_3, listener);
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_4, listener);
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_5, listener);
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_6, listener);
        CommonUI.setViewOnClick(activity, R.id.ack_iv_app_options_0, listener);
    }

    /**
     * The flag is the current shown state. True plays the hide animation and returns false, and
     * false plays the show animation and returns true, so the caller can store the result as the
     * new state. The icon at index nums is left out of the animation through getReses.
     */
    public static boolean optionsOperate(final Activity activity, int nums, boolean isShowOptions)
    {
        boolean result = false;
        // Array position is the index that nums refers to, so this order must match the icon
        // numbering: index 0 is ack_iv_app_options_0.
        int[] reses = new int[] { R.id.ack_iv_app_options_0, R.id.ack_iv_app_options_1, R.id.ack_iv_app_options_2, R.id.ack_iv_app_options_3, R.id.ack_iv_app_options_4, R.id.ack_iv_app_options_5, R.id.ack_iv_app_options_6 };
        RelativeLayout viewGroup = (RelativeLayout) activity.findViewById(R.id.ack_layout_whole_options);
        if (isShowOptions)
        {
            OptionsAnimations.startHideAnimation(viewGroup, getReses(reses, nums));
            // Hiding makes the whole option layer's background fully transparent; showing sets
            // black at alpha 30 of 255, a light dim behind the icons.
            CommonUI.setViewBackground(activity, R.id.ack_layout_whole_options, Color.argb(0, 0, 0, 0), 0);
            // On hide the unread badge is also removed; the count passed here is ignored because
            // hintMessageOperate reads it only when the visible flag is true.
            hintMessageOperate(activity, false, 92, R.id.ack_iv_message_count);
        } else
        {
            result = true;
            OptionsAnimations.startShowAnimation(viewGroup, getReses(reses, nums));
            CommonUI.setViewBackground(activity, R.id.ack_layout_whole_options, Color.argb(30, 0, 0, 0), 0);
        }
        return result;
    }

    /**
     * Returns a copy of res with the element at index nums removed, keeping order. Example: seven
     * ids and nums 2 give six ids, res[0], res[1], then res[3] to res[6]. nums must lie in 0 to
     * res.length-1: a larger value writes past the end of result and a negative one writes at
     * index -1, and both throw ArrayIndexOutOfBoundsException.
     */
    protected static int[] getReses(int[] res, int nums)
    {
        int[] result = new int[res.length - 1];
        int size = res.length;
        for (int i = 0; i < size; i++)
        {
            // Elements before nums keep their slot. The element at nums matches neither branch and
            // is dropped, and elements after it shift down by one.
            if (i < nums)
            {
                result[i] = res[i];
            } else if (i > nums)
            {
                result[i - 1] = res[i];
            }
        }
        return result;
    }

    /**
     * For location 1 to 6, shows reses[0] and hides reses[1]; from location 2 up, views reses[1]
     * to reses[location-1] also get new layout params. reses needs at least location+1 entries,
     * and any other location does nothing.
     */
    public static void changeMainOptionsLocation(Activity activity, int location, int[] reses)
    {
        switch (location)
        {
        case 1:
            CommonUI.setViewVisable(activity, reses[0], true);
            CommonUI.setViewVisable(activity, reses[1], false);

            break;

        case 2:
            setViewRelate(activity, reses[1], reses[2]);
            CommonUI.setViewVisable(activity, reses[0], true);
            CommonUI.setViewVisable(activity, reses[1], false);
            break;
        case 3:
            // Calls run from the highest index down, and each one reads the params that the
            // previous call just assigned. As a result reses[1] through reses[location-1] all end
            // up holding the same LayoutParams object that reses[location] had. Example, location
            // 3: reses[2] takes reses[3]'s params, then reses[1] reads reses[2] and gets that same
            // object.
            setViewRelate(activity, reses[2], reses[3]);
            setViewRelate(activity, reses[1], reses[2]);
            CommonUI.setViewVisable(activity, reses[0], true);
            CommonUI.setViewVisable(activity, reses[1], false);
            break;
        case 4:
            setViewRelate(activity, reses[3], reses[4]);
            setViewRelate(activity, reses[2], reses[3]);
            setViewRelate(activity, reses[1], reses[2]);
            CommonUI.setViewVisable(activity, reses[0], true);
            CommonUI.setViewVisable(activity, reses[1], false);
            break;
        case 5:
            setViewRelate(activity, reses[4], reses[5]);
            setViewRelate(activity, reses[3], reses[4]);
            setViewRelate(activity, reses[2], reses[3]);
            setViewRelate(activity, reses[1], reses[2]);
            CommonUI.setViewVisable(activity, reses[0], true);
            CommonUI.setViewVisable(activity, reses[1], false);
            break;
        case 6:
            setViewRelate(activity, reses[5], reses[6]);
            setViewRelate(activity, reses[4], reses[5]);
            setViewRelate(activity, reses[3], reses[4]);
            setViewRelate(activity, reses[2], reses[3]);
            setViewRelate(activity, reses[1], reses[2]);
            CommonUI.setViewVisable(activity, reses[0], true);
            CommonUI.setViewVisable(activity, reses[1], false);
            break;

        default:
            break;
        }
    }

    /**
     * 消息提醒操作
     * 
     * @param activity
     *            activity
     * @param isvisiable
     *            是否可见
     * @param msgCount
     *            消息总数
     * @param res
     *            对应的按钮资源id
     */
    public static void hintMessageOperate(Activity activity, boolean isvisiable, int msgCount, int res)
    {
        // res must name a Button in the activity's current layout, since the result is cast and
        // used without a null check.
        Button button = (Button) activity.findViewById(res);
        if (isvisiable)
        {
            // Negative counts change nothing, so the badge keeps its earlier text and visibility.
            // Counts of 99 or more show "99+": 150 shows 99+ and 98 shows 98.
            if (msgCount >= 0)
            {
                button.setText(msgCount >= 99 ? "99+" : msgCount + "");
                button.setVisibility(View.VISIBLE);
            }
        } else
        {
            // GONE also frees the badge's layout space, unlike INVISIBLE.
            button.setVisibility(View.GONE);
        }
    }

    /** 判断手机当前连接的网络是否为wifi */
    public static boolean isWifi(Context mContext)
    {
        // Checks the active network's type, so the result is true only while the current
        // connection is Wi-Fi; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }
        return false;
    }

    /** 判断手机是否打开wifi */
    public static boolean isWifi2(Context context)
    {
        // Unlike isWifi, reads the Wi-Fi radio state rather than the active connection. It is true
        // when Wi-Fi is switched on even if not connected, and false for a null context or for
        // transitional states such as enabling.
        boolean result = false;
        WifiManager myWifiManager = null;
        if (context != null)
        {
            myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (WifiManager.WIFI_STATE_ENABLED == myWifiManager.getWifiState())
            {
                result = true;
            }
        }
        return result;
    }

    public static void setViewRaw(final Activity activity, int id, Rect rect)
    {
        // layout() places the view at the rect's coordinates relative to its parent without
        // touching its layout params, so the parent's next layout pass can move it back.
        View view = activity.findViewById(id);
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
        view.invalidate();
    }

    public static void setViewRelate(final Activity activity, int sourceId, int targetId)
    {
        // The source view receives the target's own LayoutParams object, so the two views share it
        // and later edits to it affect both. The target must sit in a RelativeLayout, or the cast
        // throws ClassCastException.
        View view = (View) activity.findViewById(targetId);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        view = (View) activity.findViewById(sourceId);
        view.setLayoutParams(params);
    }

    public static Rect getViewRaw(final Activity activity, int viewId)
    {
        // getLocalVisibleRect fills in the visible part of the view in its own coordinates, so a
        // fully visible view gives (0, 0, width, height); the boolean visibility result is
        // dropped.
        Rect result = new Rect();
        View view = activity.findViewById(viewId);
        view.getLocalVisibleRect(result);
        return result;
    }

    /**
     * Shows an integer as a row of digit images after clearing the row; negative values show a
     * single zero and 0 to 9 show one digit.
     */
    @SuppressLint("NewApi")
    public static void setNumberToImage(Context context, LinearLayout linear, int numbers)
    {
        int size;
        linear.removeAllViews();
        if (numbers < 0)
        {
            linear.addView(getImageViewFromInteger(context, 0));
        } else if (numbers >= 10)
        {
            List<Integer> oneNum = new ArrayList<Integer>();
            // Digits come off least significant first. Example 305: the loop adds 5, then 0, and
            // stops with numbers = 3. size is then 2, the next add appends 3, and the list [5, 0,
            // 3] is read from index 2 down to 0, giving 3, 0, 5 left to right.
            while (numbers / 10 >= 1)
            {
                oneNum.add(numbers % 10);
                numbers = numbers / 10;
            }
            size = oneNum.size();
            oneNum.add(numbers % 10);
            for (int i = size; i >= 0; i--)
            {
                linear.addView(getImageViewFromInteger(context, oneNum.get(i)));
            }
        } else
        {
            linear.addView(getImageViewFromInteger(context, numbers));
        }
    }

    /**
     * Same digit layout as setNumberToImage but with the _2 image set. When is is true, values of
     * 10000 or more are capped to four nines and a plus image; when false, every digit is shown.
     */
    public static void setNumberToImage2(Context context, LinearLayout linear, int numbers, boolean is)
    {
        int size;
        linear.removeAllViews();
        if (numbers < 0)
        {
            linear.addView(getImageViewFromInteger2(context, 0));
        } else if (numbers >= 10)
        {
            // 一万及以上显示为9999+
            if (is && numbers >= 10000)
            {
                // Four 9 digits plus the plus image stand for any count of ten thousand or more,
                // so 10000 and 2500000 render alike.
                for (int i = 0; i < 4; i++)
                {
                    linear.addView(getImageViewFromInteger2(context, 9));
                }
                ImageView view = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Same 18-pixel top margin as the digit images so the plus sign lines up with
                // them; LayoutParams margins are raw pixels, not dp.
                params.topMargin = 18;
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.ack_zone_label_jia_2);
                linear.addView(view);
            } else
            {
                List<Integer> oneNum = new ArrayList<Integer>();
                while (numbers / 10 >= 1)
                {
                    oneNum.add(numbers % 10);
                    numbers = numbers / 10;
                }
                size = oneNum.size();
                oneNum.add(numbers % 10);
                for (int i = size; i >= 0; i--)
                {
                    linear.addView(getImageViewFromInteger2(context, oneNum.get(i)));
                }
            }

        } else
        {
            linear.addView(getImageViewFromInteger2(context, numbers));
        }
    }

    /**
     * Builds one digit image. Values outside 0 to 9 give an ImageView that has layout params but
     * no background, so it shows nothing.
     */
    @SuppressLint("NewApi")
    private static ImageView getImageViewFromInteger(Context context, int resource)
    {
        ImageView view = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins on LayoutParams are in pixels, so this offset looks larger on low-density
        // screens than on high-density ones.
        params.topMargin = 18;
        view.setLayoutParams(params);
        switch (resource)
        {
        case 0:
            view.setBackgroundResource(R.drawable.ack_zone_label_zero);
            break;
        case 1:
            view.setBackgroundResource(R.drawable.ack_zone_label_one);
            break;
        case 2:
            view.setBackgroundResource(R.drawable.ack_zone_label_two);
            break;
        case 3:
            view.setBackgroundResource(R.drawable.ack_zone_label_three);
            break;
        case 4:
            view.setBackgroundResource(R.drawable.ack_zone_label_fore);
            break;
        case 5:
            view.setBackgroundResource(R.drawable.ack_zone_label_five);
            break;
        case 6:
            view.setBackgroundResource(R.drawable.ack_zone_label_six);
            break;
        case 7:
            view.setBackgroundResource(R.drawable.ack_zone_label_seven);
            break;
        case 8:
            view.setBackgroundResource(R.drawable.ack_zone_label_eight);
            break;
        case 9:
            view.setBackgroundResource(R.drawable.ack_zone_label_nine);
            break;

        default:
            break;
        }
        return view;
    }

    /**
     * Twin of getImageViewFromInteger that uses the _2 drawables, with the same 0 to 9 range and
     * the same empty view for other values.
     */
    @SuppressLint("NewApi")
    private static ImageView getImageViewFromInteger2(Context context, int resource)
    {
        ImageView view = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 18;
        view.setLayoutParams(params);

        switch (resource)
        {
        case 0:
            view.setBackgroundResource(R.drawable.ack_zone_label_zero_2);
            break;
        case 1:
            view.setBackgroundResource(R.drawable.ack_zone_label_one_2);
            break;
        case 2:
            view.setBackgroundResource(R.drawable.ack_zone_label_two_2);
            break;
        case 3:
            view.setBackgroundResource(R.drawable.ack_zone_label_three_2);
            break;
        case 4:
            view.setBackgroundResource(R.drawable.ack_zone_label_fore_2);
            break;
        case 5:
            view.setBackgroundResource(R.drawable.ack_zone_label_five_2);
            break;
        case 6:
            view.setBackgroundResource(R.drawable.ack_zone_label_six_2);
            break;
        case 7:
            view.setBackgroundResource(R.drawable.ack_zone_label_seven_2);
            break;
        case 8:
            view.setBackgroundResource(R.drawable.ack_zone_label_eight_2);
            break;
        case 9:
            view.setBackgroundResource(R.drawable.ack_zone_label_nine_2);
            break;

        default:
            break;
        }
        return view;
    }

    /**
     * 设置主下方层的按钮是否显示
     * 
     * @param act
     * @param is_visable
     *            true：可见 false：不可见
     */
    public static void showMenuButton(final Activity act, boolean is_visable)
    {
        // A null activity is ignored, and each id not found in the current layout is skipped, so
        // one helper serves screens that hold only some of these menu buttons.
        if (act != null)
        {
            View child_view = null;
             int ID_RESOURCES_MENU[] = 
             {
             R.id.ack_id_menu_home,
             R.id.ack_id_menu_sing,
             R.id.ack_id_menu_my,
             R.id.ack_id_menu_show,
             R.id.ack_id_menu_program,
             R.id.ack_id_menu_crbt,
             R.id.ack_id_menu_more
             };

            for (int index = 0; index < ID_RESOURCES_MENU.length; index++)
            {
                child_view = (View) act.findViewById(ID_RESOURCES_MENU[index]);
                if (child_view != null)
                {
                    // INVISIBLE keeps each button's space in the layout, so hiding the menu does
                    // not shift other views.
                    child_view.setVisibility(is_visable ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 获取作品缓存文件名产生方法
     * 
     * @param url
     *            作品url
     * @return 作品缓存文件名
     */
    public static String getWorksCacheFilename(String url)
    {
        // The cache name is derived from the URL with CommonTools.md5; a null URL is passed
        // through as null.
        return url == null ? null : CommonTools.md5(url);
    }

    /**
     * 保存作品单个作品到缓存中
     * 
     * @param content
     *            作品具体内容
     * @param url
     *            作品url用来生成文件名
     */
    public static void saveWorksCacheFile(String content, String url) throws IOException
    {
        // Nothing is written when either argument is null. An existing file for the same URL is
        // deleted and then rewritten in full.
        if (url != null && content != null)
        {
            String filename = String.format("%s/%s", HomeConstant.getCacheDir(), getWorksCacheFilename(url));
            File file = new File(filename);
            if (file.exists())
            {
                file.delete();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(content);
            // flush before close puts all buffered text on disk; an IOException from opening or
            // writing goes to the caller.
            bw.flush();
            bw.close();
        }
    }

    /**
     * 从本地缓存中获取作品
     * 
     * @param url
     *            作品的url
     * @return 作品的具体内容
     * @throws IOException
     */
    public static String getWorksCacheFile(String url) throws IOException
    {
        // Reads the file that saveWorksCacheFile wrote for the same URL. readLine strips line ends
        // and the parts are joined with nothing between them, so multi-line content comes back as
        // one line. A file that does not exist throws FileNotFoundException, and a null URL
        // returns null.
        String content = null;
        if (url != null)
        {
            String filename = String.format("%s/%s", HomeConstant.getCacheDir(), getWorksCacheFilename(url));
            File file = new File(filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String temp = null;
            StringBuffer sb = new StringBuffer();
            do
            {
                temp = br.readLine();
                if (temp == null)
                {
                    break;
                }
                sb.append(temp);
            } while (true);
            br.close();
            content = sb.toString();
        }
        return content;
    }

    /**
     * Overwrites the named file with content; a null content writes nothing and leaves any
     * existing file untouched.
     */
    public static void writeFileContent(String filename, String content) throws IOException
    {
        if (content != null)
        {
            BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
            bw.write(content);
            bw.close();
        }
    }

    /**
     * 读取文件中的具体内容
     * 
     * @param filename
     *            文件路径
     * @return 返回具体的内容
     * @throws IOException
     */
    public static String getFileContent(String filename) throws IOException
    {
        // Same line-joining read as getWorksCacheFile, on an explicit path: line breaks are lost,
        // a null name returns null, and a file that does not exist throws FileNotFoundException.
        String content = null;
        if (filename != null)
        {
            File file = new File(filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String temp = null;
            StringBuffer sb = new StringBuffer();
            do
            {
                temp = br.readLine();
                if (temp == null)
                {
                    break;
                }
                sb.append(temp);
            } while (true);
            br.close();
            content = sb.toString();
        }
        return content;
    }

    /**
     * body部分生成方法
     * 
     * @param body_map
     *            body相关字段和数据列表
     * @return String 格式字符串
     */
    public static String packAppMultUnit(HashMap<String, Object> body_map)
    {
        // Copies each map entry into a JSON field and returns the object's text; a null map gives
        // null. If put throws JSONException, for example for a NaN or infinite Double, the loop
        // stops and the fields added so far are still returned.
        String body_str = null;

        if (body_map != null)
        {
            JSONObject result_json = new JSONObject();
            try
            {
                Iterator<Map.Entry<String, Object>> iter = body_map.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry<String, Object> entry = iter.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    result_json.put(key, value);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            body_str = result_json.toString();
        }
        return body_str;
    }

    /**
     * 初始化请先登录提示对话框
     * 
     * @param context
     *            上下文
     */
    public static void initAppBindingDialog(final Context context)
    {
        // Login-required popup whose three buttons all just close it; the Activity overload
        // further down also opens the login screen on confirm. Pop type 2 and the second argument
        // of setHintString are read by N_CustomPopView.
        final N_CustomPopView dialog = new N_CustomPopView(context, R.style.ack_noTitleDialog);
        dialog.setPopType(2);
        dialog.setClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                if (id == R.id.iv_cancel)
                {
                    dialog.dismiss();
                } else if (id == R.id.tv_sure)
                {
                    dialog.dismiss();
                } else if (id == R.id.tv_cancel)
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.setTitleString("请先登录");
        ArrayList<String> list = new ArrayList<String>();
        list.add("您需要先登录卡拉OK");
        list.add("才能完成当前操作。");
        dialog.setHintString(list, 1);
        dialog.show();
    }

    /**
     * Unlike the other helpers this is an instance method. It returns the system default proxy
     * only when the active network is available mobile data and a default host is set; Wi-Fi or no
     * network gives null.
     */
    public HttpHost getProxy(Context context)
    {
        HttpHost proxy = null;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        { // 检测网络连接是否有效
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int port = android.net.Proxy.getDefaultPort();
                if (proxyHost != null)
                {
                    proxy = new HttpHost(proxyHost, port);
                }
            }
        }
        return proxy;
    }

    /**
     * 获取配置码
     * 
     * @param context
     *            上下文
     * @return String 配置码字符串
     */
    public static String getConfigCode(Context context)
    {
        // The context argument is not read; the same fixed string is returned on every call.
        String result = "liaoning_sdk";
        return result;
    }

    public static void setStyleBasic(Context context)
    {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.ack_app;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为铃声
    }

    public static void setStyleCustom(Context context)
    {
        // The notification layout id is looked up by name at run time through MyReSources, while
        // the icon, title and text view ids come from R.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, MyReSources.getIdByName(context.getApplicationContext(), "layout", "ack_push_notification"), R.id.icon, R.id.title, R.id.text);
        builder.layoutIconDrawable = R.drawable.ack_app;
        builder.developerArg0 = "developerArg2";
    }

    public static void setTag(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 检查 tag 的有效性
        String tag = telephonyManager.getDeviceId();
        if (null == tag || "".equals(tag))
        {
            return;
        }
        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray)
        {
            if (!isValidTagAndAlias(sTagItme))
            {
                return;
            }
            tagSet.add(sTagItme);
        }

    }

    public static void setAlias(Context context, String alias)
    {
        // 检查 alias 的有效性
        if (null == alias || "".equals(alias))
        {
            return;
        }
        if (!isValidTagAndAlias(alias))
        {
            return;
        }
    }

    public static boolean isValidTagAndAlias(String s)
    {
        // Accepts letters, digits, underscore, hyphen and CJK unified ideographs from U+4E00 to
        // U+9FA5. The {0,} quantifier lets the empty string match too, and a null argument throws
        // from matcher.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static void clearAccountInfo(Context context)
    {
        // Overwrites the saved user id, login name and password in the config.dat preferences with
        // empty strings.
        CommonTools.writePreference("user_id", "", context, "config.dat");
        CommonTools.writePreference("login_name", "", context, "config.dat");
        CommonTools.writePreference("login_password", "", context, "config.dat");
    }

    public static String getShareUrl(String url)
    {
        if (url == null)
        {
            url = " " + String.format("http://%s", "203.0.113.10:9898/mobile-kalaok-imusic");
        } else if (!url.startsWith("http://"))
        {

            StringBuilder sb = new StringBuilder(" " + String.format("http://%s", "203.0.113.10:9898/mobile-kalaok-imusic"));
            sb.append("/");
            sb.append(url);
            url = sb.toString();
        }
        return url;
    }

    private static long getEnvironmentSize()
    {
        // Total size of the data partition in bytes, block count times block size. The product is
        // taken in long, so 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 without
        // int overflow.
        File localFile = Environment.getDataDirectory();
        String str = localFile.getPath();
        StatFs localStatFs = new StatFs(str);
        long l2 = localStatFs.getBlockSize();
        @SuppressWarnings("deprecation")
        long l3 = localStatFs.getBlockCount();
        long l1 = l3 * l2;
        return l1;
    }

    @SuppressWarnings(value =
    { "unchecked", "rawtypes" })
    public static void clearnCrash(Context context)
    {
        // Calls PackageManager's hidden freeStorageAndNotify method through reflection, looked up
        // by name with a long and an IPackageDataObserver as parameters. Every reflection failure,
        // SecurityException included, is printed and swallowed, so the call can end without effect
        // and without telling the caller.
        if (context != null)
        {
            PackageManager mPackageManager = context.getPackageManager();
            try
            {
                Class[] arrayOfClass = new Class[2];
                arrayOfClass[0] = Long.TYPE;
                arrayOfClass[1] = IPackageDataObserver.class;
                Method localMethod = mPackageManager.getClass().getMethod("freeStorageAndNotify", arrayOfClass);
                Object[] arrayOfObject = new Object[2];
                // The requested amount of free space is the data partition's whole size minus one
                // byte.
                Long localLong = Long.valueOf(getEnvironmentSize() - 1L);
                arrayOfObject[0] = localLong;
                // The observer's callback is empty, so neither completion nor success reaches the
                // caller.
                arrayOfObject[1] = new IPackageDataObserver.Stub()
                {
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException
                    {

                    }

                };
                localMethod.invoke(mPackageManager, arrayOfObject);
            } catch (SecurityException e)
            {
                e.printStackTrace();
            } catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings(value =
    { "unchecked", "rawtypes" })
    public static void clearnCrash2(Context context, String packageNmae)
    {
        // Clears the named package's cache files through the hidden deleteApplicationCacheFiles
        // method, found by reflection. Errors are handled the same swallow-all way as in
        // clearnCrash, but here context must be non-null because it is used without a check.
        PackageManager mPackageManager = context.getPackageManager();
        try
        {
            Class[] arrayOfClass = new Class[2];
            arrayOfClass[0] = String.class;
            arrayOfClass[1] = IPackageDataObserver.class;
            Method localMethod = mPackageManager.getClass().getMethod("deleteApplicationCacheFiles", arrayOfClass);
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = packageNmae;
            arrayOfObject[1] = new IPackageDataObserver.Stub()
            {
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException
                {

                }

            };
            localMethod.invoke(mPackageManager, arrayOfObject);
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isNull(String content)
    {
        boolean result = false;
        // Counts null, text that is blank after trimming, and the word null in any letter case as
        // empty. Example: " NULL " and "   " give true, while " x " gives false. Other helpers
        // here use it on text read back from files and preferences.
        if (content == null || "".equals(content.trim()) || "null".equalsIgnoreCase(content.trim()))
        {
            result = true;
        }
        return result;
    }

    public static void setViewbackgroundRes(Context context, View target_view, int resource)
    {
        if (context != null && target_view != null)
        {
            Resources resourse = context.getResources();
            if (resourse != null)
            {
                // Decodes the raw resource into a BitmapDrawable and sets it as the background. A
                // drawable that fails to decode leaves the old background, and the stream is
                // closed afterwards in both cases.
                InputStream is = resourse.openRawResource(resource);
                BitmapDrawable back_drawable = (BitmapDrawable) BitmapDrawable.createFromStream(is, null);
                if (back_drawable != null)
                    target_view.setBackgroundDrawable(back_drawable);
                closeInStream(is);
            }
        }
    }

    /**
     * Closes quietly: null is ignored and an IOException is only printed, so callers can use it in
     * cleanup without their own try block.
     */
    public static void closeInStream(InputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            } catch (IOException e)
            {

                e.printStackTrace();
            }
        }
    }

    /**
     * Output-stream counterpart of closeInStream with the same null and IOException handling.
     */
    public static void closeOutStream(OutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A view lookup that returns null is skipped, but act itself must not be null, and the id must
     * name an EditText or the cast throws ClassCastException.
     */
    public static void fillEditText(Activity act, int res_id, String content)
    {
        EditText et = (EditText) act.findViewById(res_id);
        if (et != null)
        {
            et.setText(content);
        }
    }

    public static void fillEditTextHint(Activity act, int res_id, String content)
    {
        EditText et = (EditText) act.findViewById(res_id);
        if (et != null)
        {
            et.setHint(content);
        }
    }

    public static void clearEditText(Activity act, int res_id)
    {
        EditText et = (EditText) act.findViewById(res_id);
        if (et != null)
        {
            et.setText("");
        }
    }

    /**
     * View-scoped overloads search only parent's subtree, which suits dialogs, popups and list
     * items that are not an activity's content.
     */
    public static void fillEditText(View parent, int res_id, String content)
    {
        EditText et = (EditText) parent.findViewById(res_id);
        if (et != null)
        {
            et.setText(content);
        }
    }

    public static void clearEditText(View parent, int res_id)
    {
        EditText et = (EditText) parent.findViewById(res_id);
        if (et != null)
        {
            et.setText("");
        }
    }

    /**
     * TextView counterparts of the EditText helpers; since EditText extends TextView, these also
     * accept edit fields.
     */
    public static void fillTextView(Activity act, int res_id, String content)
    {
        TextView tv = (TextView) act.findViewById(res_id);
        if (tv != null)
        {
            tv.setText(content);
        }
    }

    public static void clearTextView(Activity act, int res_id)
    {
        TextView tv = (TextView) act.findViewById(res_id);
        if (tv != null)
        {
            tv.setText("");
        }
    }

    public static void fillTextView(View parent, int res_id, String content)
    {
        TextView tv = (TextView) parent.findViewById(res_id);
        if (tv != null)
        {
            tv.setText(content);
        }
    }

    public static void clearTextView(View parent, int res_id)
    {
        TextView tv = (TextView) parent.findViewById(res_id);
        if (tv != null)
        {
            tv.setText("");
        }
    }

    public static Bitmap getCircleBitmap(Context context, Bitmap backGround)
    {
        // This menu icon is decoded only to read its width, which becomes the diameter of the
        // output; the bitmap is recycled right away.
        Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ack_n_menu_icon_02);
        int wid = bit.getWidth();
        bit.recycle();
        bit = null;
        // Scales the source so that its width equals the diameter while keeping its aspect ratio.
        Bitmap targetBitmap = matrixBitmap(wid, backGround);
        Bitmap bitmap = Bitmap.createBitmap(wid, wid, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, wid, wid);
        RectF rectF = new RectF(rect);
        // Integer division happens before the float conversion, so an odd width such as 75 gives a
        // corner radius of 37.
        float roundPX = wid / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A rounded rect whose corner radius is half its side is a filled circle. With SRC_IN the
        // next draw keeps the photo only where this circle has pixels, so the corners stay
        // transparent.
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination are the same top-left square, so a tall source shows only its
        // upper part. Example: 300×400 scaled to width 100 becomes 100×133, and rows 0 to 99 are
        // used.
        canvas.drawBitmap(targetBitmap, rect, rect, paint);
        return bitmap;
    }

    /**
     * radius is used as the target width. Using the same factor on both axes keeps the aspect
     * ratio, and filter true smooths the scaled pixels.
     */
    private static Bitmap matrixBitmap(int radius, Bitmap backGround)
    {
        int height = backGround.getHeight();
        int width = backGround.getWidth();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) radius / width);
        matrix.postScale(scaleWidth, scaleWidth);
        backGround = Bitmap.createBitmap(backGround, 0, 0, width, height, matrix, true);
        return backGround;
    }

    /**
     * On confirm, writes WorksUploadActivity under login_class_go into the caller's own bundle and
     * opens LoginTypeActivity with it. The bundle must not be null by the time confirm is tapped.
     */
    public static void initAppBindingDialog(final Activity activity, final Bundle bundle)
    {
        final N_CustomPopView dialog = new N_CustomPopView(activity, R.style.ack_noTitleDialog);
        dialog.setPopType(2);
        dialog.setClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                if (id == R.id.iv_cancel)
                {
                    dialog.dismiss();
                } else if (id == R.id.tv_sure)
                {
                    bundle.putString("login_class_go", WorksUploadActivity.class.getName());
                    Home.getInstance(activity).getHomeView().appShowWindow(activity, LoginTypeActivity.class, bundle);
                    dialog.dismiss();
                } else if (id == R.id.tv_cancel)
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.setTitleString("请先登录");
        ArrayList<String> list = new ArrayList<String>();
        list.add("您需要先登录卡拉OK");
        list.add("才能完成当前操作。");
        dialog.setHintString(list, 1);
        dialog.show();
    }

    /**
     * 跳转到别人的唱歌的界面
     * 
     * @param context
     * @param mediaCode
     *            歌曲的媒体ID
     */
    public static void gotoOtherSingAct(Activity context, String mediaCode)
    {
        // The song code travels under key_song_code, and the screen opens through the Home view's
        // appShowWindow rather than startActivity.
        Bundle b = new Bundle();
        b.putString("key_song_code", mediaCode);
        Home.getInstance(context).getHomeView().appShowWindow(context, N_OhterSingAct.class, b);
    }

    /**
     * 改变两个按钮的状态显示
     * 
     * @param context
     *            上下文
     * @param parent
     *            包含控件的view
     * @param isLeft
     *            是否选中左侧
     */
    public static void changeTwoOptionsStatus(Context context, View parent, boolean isLeft)
    {
        // Makes one of two tabs look selected: that side gets its tab background and the normal
        // text color, and the other gets a transparent background and orange text. Nothing happens
        // when context or parent is null.
        if (context != null && parent != null)
        {
            TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
            TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);
            if (isLeft)
            {
                tvLeft.setBackgroundResource(R.drawable.ack_new_options_left);
                tvLeft.setTextColor(context.getResources().getColor(R.color.ack_new_text_color));
                tvRight.setBackgroundColor(Color.TRANSPARENT);
                tvRight.setTextColor(context.getResources().getColor(R.color.ack_n_orange));
            } else
            {
                tvLeft.setBackgroundColor(Color.TRANSPARENT);
                tvLeft.setTextColor(context.getResources().getColor(R.color.ack_n_orange));
                tvRight.setBackgroundResource(R.drawable.ack_new_options_right);
                tvRight.setTextColor(context.getResources().getColor(R.color.ack_new_text_color));
            }
        }

    }

    /**
     * 改变两个按钮的状态显示
     * 
     * @param parent
     *            包含控件的activity
     * @param isLeft
     *            是否选中左侧
     */
    public static void changeTwoOptionsStatus(Activity parent, boolean isLeft)
    {

        // Activity overload: same swap, but the unselected tab uses the red text color and parent
        // is used without a null check.
        TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
        TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);
        if (isLeft)
        {
            tvLeft.setBackgroundResource(R.drawable.ack_new_options_left);
            tvLeft.setTextColor(parent.getResources().getColor(R.color.ack_new_text_color));
            tvRight.setBackgroundColor(Color.TRANSPARENT);
            tvRight.setTextColor(parent.getResources().getColor(R.color.ack_new_text_red));
        } else
        {
            tvLeft.setBackgroundColor(Color.TRANSPARENT);
            tvLeft.setTextColor(parent.getResources().getColor(R.color.ack_new_text_red));
            tvRight.setBackgroundResource(R.drawable.ack_new_options_right);
            tvRight.setTextColor(parent.getResources().getColor(R.color.ack_new_text_color));
        }

    }

    /**
     * 调用此方法计算指定的View的高宽
     */
    public static void measureView(View child)
    {

        if (child != null)
        {
            // Measures a view that has not been laid out yet, such as a list header, so
            // getMeasuredWidth and getMeasuredHeight become usable. A view without params is
            // measured as MATCH_PARENT wide and WRAP_CONTENT high.
            ViewGroup.LayoutParams p = (ViewGroup.LayoutParams) child.getLayoutParams();
            if (p == null)
            {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A parent spec of 0 is UNSPECIFIED with size zero. A fixed width is therefore
            // measured exactly, while MATCH_PARENT or WRAP_CONTENT leave the width unconstrained.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
            int lpHeight = p.height;
            int childHeightSpec;
            // Only a positive fixed height is exact. Zero, MATCH_PARENT and WRAP_CONTENT all
            // measure height unconstrained, so the view reports its natural height.
            if (lpHeight > 0)
            {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
            } else
            {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }

    }

    public static String getLocalData()
    {
        // Current date in the default time zone, formatted as year-month-day with dashes.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = new java.util.Date(System.currentTimeMillis());// 获取当前时间
        return sDateFormat.format(date);
    }

    /**
     * 获取格式化的时间
     * 
     * @param value
     *            时间毫秒值或者string值
     * @return yyyy/MM/dd
     */
    public static String getDataFormateString(String value)
    {
        // Accepts either dashed date-time text or an epoch millisecond count given as a string,
        // and returns the date only, with slashes.
        String result = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try
        {
            // parse reads from the start of the text, so extra characters after the seconds field
            // are ignored.
            date = sdf1.parse(value);
        } catch (ParseException e1)
        {
            e1.printStackTrace();
            // Fallback for millisecond input. If the text is not a number either,
            // NumberFormatException reaches the caller; a null value throws at the first parse.
            date = new Date(Long.parseLong(value));
        }
        result = sdf.format(date);
        return result;
    }

    /**
     * 获取格式化的时间
     * 
     * @param value
     *            时间毫秒值或者string值
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String getDataFormateString(String value, int type)
    {
        // Same two-way parsing as the one-argument version, but the output keeps the time of day,
        // still written with slashes in the date.
        String result = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;

        try
        {
            date = sdf1.parse(value);
        } catch (ParseException e1)
        {
            e1.printStackTrace();
            date = new Date(Long.parseLong(value));
        }

        result = sdf.format(date);
        return result;
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Activity act)
    {
        // Fills a fresh DisplayMetrics from the activity's default display; the screen helpers
        // return pixels, or the density scale factor for getScreenDensity.
        DisplayMetrics dpm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
        return dpm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Activity act)
    {
        DisplayMetrics dpm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
        return dpm.heightPixels;
    }

    /**
     * 获取屏幕密度
     */
    public static float getScreenDensity(Activity act)
    {
        DisplayMetrics dpm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
        return dpm.density;
    }

    /**
     * 设置全局悬浮窗为可见状态
     */
    public static void showGlobalControl()
    {
        // Each global-control helper below looks up the MusicControllerServices singleton and does
        // nothing when it returns null.
        MusicControllerServices service = MusicControllerServices.getInstance();
        if (service != null)
            service.setVisiable(View.VISIBLE);
    }

    /**
     * 设置全局悬浮窗为隐藏状态
     */
    public static void hideGlobalControl()
    {
        MusicControllerServices service = MusicControllerServices.getInstance();
        if (service != null)
            service.setVisiable(View.GONE);
    }

    /**
     * Forwards the flag to setControlViewIsLockAndHide; setGlobalViewIsLock below forwards it to
     * setControlViewIsLock instead.
     */
    public static void setGlobalControlIsLock(boolean isLock)
    {
        MusicControllerServices service = MusicControllerServices.getInstance();
        if (service != null)
            service.setControlViewIsLockAndHide(isLock);
    }

    public static void setGlobalViewIsLock(boolean isLock)
    {
        MusicControllerServices service = MusicControllerServices.getInstance();
        if (service != null)
            service.setControlViewIsLock(isLock);
    }

    /**
     * 空实现
     */
    public static void setGlobalViewListener(final View parent)
    {
    }

    /**
     * 设置全局悬浮窗的体窗口触摸监听
     * 
     * @param parent
     *            含有主布局效果的父View
     */
    public static void setGlobalViewListener(final View parent, OnTouchListener listener)
    {
        // The listener goes on the layout_main child of parent. A null parent, no such child, or a
        // null listener leaves everything unchanged.
        if (parent != null)
        {
            View view = parent.findViewById(R.id.layout_main);
            if (view != null && listener != null)
            {
                view.setOnTouchListener(listener);
            }
        }
    }

    /**
     * 空实现
     */
    public static void setGlobalViewListener(final Activity act)
    {
    }

    /**
     * 设置全局悬浮窗的体窗口触摸监听
     * 
     * @param act
     *            含有主布局效果的activity
     */
    public static void setGlobalViewListener(final Activity act, OnTouchListener listener)
    {
        // Activity version of the same layout_main lookup, with the same null handling.
        if (act != null)
        {
            View view = act.findViewById(R.id.layout_main);
            if (view != null && listener != null)
            {
                view.setOnTouchListener(listener);
            }
        }
    }

    /**
     * 设置开始暂停歌曲
     */
    public static void pauseServiceMusic()
    {
        // Forwards to the running service's controlPlayPause; nothing happens when there is no
        // instance.
        MusicControllerServices service = MusicControllerServices.getInstance();
        if (service != null)
            service.controlPlayPause();
    }

    /**
     * 获取详细资料tag图片区的url
     * 
     * @param url
     *            初始url
     * @param tag
     *            1：中 2：小
     * @return tag url
     */
    public static String getTagImageUrl(String url, int tag)
    {
        // Inserts a size folder before the last path segment. Example: img/a/b.jpg with tag 1
        // becomes img/a/middle/b.jpg, and with tag 2 img/a/small/b.jpg; other tags return the URL
        // unchanged. URLs shorter than five characters, or with no slash or only one at index 0,
        // give null.
        String result = null;
        if (url != null && url.length() >= 5)
        {
            int index = url.lastIndexOf("/");
            if (index >= 1)
            {
                String restrip = url.substring(0, index);
                String endstrip = url.substring(index);
                result = url;
                if (1 == tag)
                {
                    result = String.format("%s/middle%s", restrip, endstrip);
                } else if (2 == tag)
                {
                    result = String.format("%s/small%s", restrip, endstrip);
                }

            }
        }
        return result;
    }

    /**
     * 获取version_lv2图片的url
     * 
     * @param url
     *            初始url
     * @param tag
     *            0：原图 1：大 2：中 3：小
     * @return tag url
     */
    public static String getLV2Url(String url, int tag)
    {
        // Same splitting as getTagImageUrl with a version_lv2 folder. Tag 0 turns img/a/b.jpg into
        // img/a/version_lv2/b.jpg, and tags 1, 2 and 3 add big, middle or small below it, as in
        // img/a/version_lv2/small/b.jpg. Other tags return the URL unchanged.
        String result = null;
        if (url != null && url.length() >= 5)
        {
            int index = url.lastIndexOf("/");
            if (index >= 1)
            {
                String restrip = url.substring(0, index);
                String endstrip = url.substring(index);
                result = url;
                if (tag == 0)
                {
                    result = String.format("%s/version_lv2%s", restrip, endstrip);
                } else if (tag == 1)
                {
                    result = String.format("%s/version_lv2/big%s", restrip, endstrip);
                } else if (tag == 2)
                {
                    result = String.format("%s/version_lv2/middle%s", restrip, endstrip);
                } else if (tag == 3)
                {
                    result = String.format("%s/version_lv2/small%s", restrip, endstrip);
                }

            }
        }
        return result;
    }

    /**
     * 保存当前登录账号信息
     * 
     * @param context
     *            上下文
     * @param user_info
     *            账号信息
     */
    public static void saveLoginAccount(Context context, UserInfo user_info)
    {
        // Only an account with a non-empty name and password is stored; otherwise the in-memory
        // model keeps its earlier account.
        if (context != null && user_info != null && user_info.m_user_name != null && !"".equals(user_info.m_user_name) && user_info.m_user_pwd != null && !"".equals(user_info.m_user_pwd))
        {
            LoginAccount account = new LoginAccount();
            // Integer flags become booleans: m_isBinding equal to 0 sets account binding true, and
            // m_isVisitor equal to 1 marks a visitor. Other values leave the LoginAccount
            // defaults.
            if (user_info.m_isBinding == 0)
            {
                account.m_isBinding = true;
            }
            if (user_info.m_isVisitor == 1)
            {
                account.m_isVisitor = true;
            }
            account.m_isLogin = true;
            account.m_accountType = "user_name";
            account.m_userID = user_info.m_user_id;
            account.m_userName = user_info.m_user_name;
            account.m_userPassword = user_info.m_user_pwd;
            AppTools.setAlias(context, account.m_userID);
            // Both the account and the full user info go into the shared Home model for other
            // screens to read; nothing is written to disk here, which saveUserInfoToCache does.
            Home.getInstance(context).getHomeModel().m_login_account = account;
            Home.getInstance(context).getHomeModel().m_user_info = user_info;
        }
    }

    public static void savePlayerInfo(Context context, PlayerInfo player_info)
    {
        // Stores the player info on the shared Home model with no null check, so passing null
        // clears it.
        Home.getInstance(context).getHomeModel().m_player_info = player_info;
    }

    public static UserInfo getUserInfoFromCache()
    {
        UserInfo userInfo = null;
        // Reads user_info.dat in the application's files directory, the file that
        // saveUserInfoToCache writes. Content that isNull treats as empty, such as what
        // clearUserAccountFromCache leaves, gives null, and so does text that is not valid JSON.
        String content = CommonTools.loadTextfile(PushApplication.getApplication().getFilesDir() + "/" + "user_info.dat");
        if (!isNull(content))
        {
            userInfo = new UserInfo();
            try
            {
                JSONObject object = new JSONObject(content);
                // optString and optInt do not throw for absent keys: a string field that is not
                // there becomes an empty string and a number becomes 0, so files with fewer keys
                // still load.
                userInfo.m_birth_date = object.optString("m_birth_date");
                userInfo.m_isBinding = object.optInt("m_isBinding");
                userInfo.m_isVisitor = object.optInt("m_isVisitor");
                userInfo.m_local_city = object.optString("m_local_city");
                userInfo.m_logo = object.optString("m_logo");
                userInfo.m_mobileDevID = object.optString("m_mobileDevID");
                userInfo.m_nick_name = object.optString("m_nick_name");
                userInfo.m_private_dir = object.optString("m_private_dir");
                userInfo.m_sex = object.optString("m_sex");
                userInfo.m_sign_text = object.optString("m_sign_text");
                userInfo.m_telephone = object.optString("m_telephone");
                userInfo.m_user_id = object.optString("m_user_id");
                userInfo.m_user_name = object.optString("m_user_name");
                userInfo.m_user_pwd = object.optString("m_user_pwd");

                userInfo.space_background = object.optString("space_background");
            } catch (JSONException e)
            {
                userInfo = null;
                e.printStackTrace();
            }

        }
        return userInfo;
    }

    public static void saveUserInfoToCache(UserInfo userInfo)
    {
        if (userInfo != null)
        {
            // Keys must match those read in getUserInfoFromCache. org.json's put with a null value
            // removes the key, so a null field comes back as an empty string on the next read.
            JSONObject object = new JSONObject();
            String content = null;
            try
            {
                object.put("m_isBinding", userInfo.m_isBinding);
                object.put("m_isVisitor", userInfo.m_isVisitor);
                object.put("m_birth_date", userInfo.m_birth_date);
                object.put("m_local_city", userInfo.m_local_city);
                object.put("m_logo", userInfo.m_logo);
                object.put("m_mobileDevID", userInfo.m_mobileDevID);
                object.put("m_nick_name", userInfo.m_nick_name);
                object.put("m_private_dir", userInfo.m_private_dir);
                object.put("m_sex", userInfo.m_sex);
                object.put("m_sign_text", userInfo.m_sign_text);
                object.put("m_telephone", userInfo.m_telephone);
                object.put("m_user_id", userInfo.m_user_id);
                object.put("m_user_name", userInfo.m_user_name);
                object.put("m_user_pwd", userInfo.m_user_pwd);
                object.put("space_background", userInfo.space_background);
            } catch (JSONException e)
            {
                // After a JSONException the fields put before it are still saved.
                e.printStackTrace();
            }

            content = object.toString();
            CommonTools.saveTextfile(PushApplication.getApplication().getFilesDir() + "/" + "user_info.dat", content);
        }
    }

    public static void clearUserAccountFromCache()
    {

        // Writing an empty string is enough to sign the user out of the cache, since
        // getUserInfoFromCache treats empty content as no cached user.
        CommonTools.saveTextfile(PushApplication.getApplication().getFilesDir() + "/" + "user_info.dat", "");
    }

    public static void gotoMineZone(Activity act)
    {
        // Both branches carry MENU_KEY 22 and call stopLightConect before starting the next
        // screen. A signed-out user goes to the login screen with MainActivity as the class to
        // open after login.
        if (!Home.getInstance(act).getHomeModel().isLogin())
        {
            Bundle param = new Bundle();
            param.putString("login_class_go", MainActivity.class.getName()); //登陆目标界面
            param.putInt("MENU_KEY", 22);
            Intent intent = new Intent(act, LoginTypeActivity.class);
            intent.putExtras(param);
            Home.getInstance(act).getHomeInterface().stopLightConect();
            act.startActivity(intent);
        } else
        {
            // Signed-in path: the same bundle is also kept on Home through setMenuBundle, and
            // FLAG_ACTIVITY_NEW_TASK is added to the intent.
            Intent intent = new Intent(act, MainActivity.class);
            Bundle param = new Bundle();
            param.putInt("MENU_KEY", 22);
            Home.getInstance(act).setMenuBundle(param);
            intent.putExtras(param);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Home.getInstance(act).getHomeInterface().stopLightConect();
            act.startActivity(intent);
        }
    }

    /**
     * 保存日星的url
     * 
     * @param url
     *            the url
     * @param bitmap
     *            the bitmap
     */
    public static void saveDayStarToFlieCache(String url, Bitmap bitmap)
    {
        // Writes the trimmed URL to day_star.txt in the cache directory, then saves the image
        // under the URL's MD5 name on a worker thread. getDayStarLogoFromCache and
        // getDayStartBitmapFromCache read these back in that order. URLs that isNull treats as
        // empty are ignored.
        if (!isNull(url))
        {
            String saveFile = HomeConstant.getCacheDir() + "/" + "day_star.txt";
            url = url.trim();
            CommonTools.saveTextfile(saveFile, url);
            saveBitmapToFile(url, bitmap);
        }
    }

    /**
     * 获取日星url
     * 
     * @return the day star logo from cache
     */
    public static String getDayStarLogoFromCache()
    {
        // Returns the trimmed URL saved by saveDayStarToFlieCache, or null when the loaded text
        // counts as empty under isNull.
        String url = null;
        String saveFile = HomeConstant.getCacheDir() + "/" + "day_star.txt";
        url = CommonTools.loadTextfile(saveFile);
        if (isNull(url))
        {
            url = null;
        } else
        {
            url = url.trim();
        }
        return url;
    }

    /**
     * 获取日星的bitmap
     * 
     * @param url
     *            the url
     * @return the day start bitmap from cache
     */
    public static Bitmap getDayStartBitmapFromCache(String url)
    {
        // Full-size decode of the file that saveBitmapToFile wrote for this URL; decodeFile gives
        // null when the file does not exist or cannot be decoded.
        Bitmap result = null;
        String fullname = getURLCacheFullFileName(url);
        result = loadLocalBitmap(fullname, 0, 0);
        return result;
    }

    /**
     * 保存bitmap到文件缓存中
     * 
     * @param url
     *            the url
     * @param bitmap
     *            the bitmap
     */
    public static void saveBitmapToFile(final String url, final Bitmap bitmap)
    {
        if (!isNull(url))
        {
            // The path is built on the caller's thread, which also creates the cache directory;
            // only the file write runs in the background.
            String fullname = getURLCacheFullFileName(url);
            final String fullname2 = fullname;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    File file = new File(fullname2);
                    // An existing file is kept, so a newer bitmap for the same URL does not
                    // replace the cached one.
                    if (!file.exists())
                    {
                        // The format follows the URL's extension: .jpg is written as JPEG at
                        // quality 100, and .png as PNG, which ignores the quality value. Any other
                        // extension writes nothing.
                        String extname = CommonTools.getURLExtname(url);
                        try
                        {
                            if (extname.equalsIgnoreCase(".jpg"))
                            {
                                FileOutputStream os = new FileOutputStream(new File(fullname2));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                os.close();
                            } else if (extname.equalsIgnoreCase(".png"))
                            {
                                FileOutputStream os = new FileOutputStream(new File(fullname2));
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                os.close();
                            }
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();

        }
    }

    /**
     * Gets the uRL cache full file name.
     * 
     * @param url
     *            the url
     * @return the uRL cache full file name
     */
    public static String getURLCacheFullFileName(String url)
    {
        // Cache naming shared by the bitmap helpers: the MD5 of the URL inside HomeConstant's
        // cache directory, creating that directory when needed. getChatLocalFileName builds the
        // same name and adds an extension.
        String filename = CommonTools.md5(url);
        File dirFile = new File(HomeConstant.getCacheDir());
        dirFile.mkdirs();
        String fullname = String.format("%s/%s", dirFile.getPath(), filename);
        return fullname;
    }

    /**
     * Load local bitmap.
     * 
     * @param fullname
     *            the fullname
     * @param width
     *            the width
     * @param height
     *            the height
     * @return the bitmap
     */
    public static Bitmap loadLocalBitmap(String fullname, int width, int height)
    {
        Bitmap result = null;
        // A zero width or height means no size limit, and the file is decoded at full resolution
        // in ARGB_8888.
        if (width == 0 || height == 0)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            result = BitmapFactory.decodeFile(fullname, options);
        } else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The first pass only reads the image size into options without allocating pixels, and
            // the second decodes with the sample size computed from it. inJustDecodeBounds must be
            // set back to false, or the second call would also return null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fullname, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, height);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeFile(fullname, options);
        }
        return result;
    }

    /**
     * Calculate in sample size.
     * 
     * @param options
     *            the options
     * @param reqWidth
     *            the req width
     * @param reqHeight
     *            the req height
     * @return the int
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size is the smaller of the two rounded-up ratios, so neither side drops below
        // the request. Example: height 1600 and width 1200 with a request of 400 high and 300 wide
        // give 4 and 4, so 4. Height 900 and width 600 with 400 by 400 give 3 and 2, so 2.
        if (height > reqHeight || width > reqWidth)
        {
            inSampleSize = (int) Math.min(Math.ceil((float) height / reqHeight), Math.ceil((float) width / reqWidth));
        }
        // Results of 1 and 2 both become 1, so an image up to about twice the requested size is
        // decoded at full size; the 900 by 600 example above ends as 1.
        if (inSampleSize <= 2)
        {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * 根据毫秒返回时间
     * 
     * @param date
     *            毫秒
     * @return 返回时间
     */
    public static String dataFormat(long date)
    {
        // Formats epoch milliseconds in the default time zone with the pattern that isToday
        // parses, which lets the record-mask time saved here be checked later.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = dataFormat.format(new Date(date));
        return result;

    }

    /**
     * 返回对应时间是否为今天
     * 
     * @param date
     *            匹对日期
     * @return 是否为今天
     */
    public static boolean isToday(String date)
    {
        // True when the text parses with the dashed date-time pattern and falls on the current
        // calendar day in the default time zone. Unparsable text prints a stack trace and gives
        // false; a null date throws from parse.
        boolean result = false;
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = null;
        Date nDate = new Date();
        Date date2 = null;
        try
        {
            date2 = dataFormat.parse(date);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        if (date2 != null)
        {
            calendar = Calendar.getInstance();
            calendar.setTime(date2);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(nDate);
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = calendar.get(Calendar.MONTH);
            int nDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (nYear == year && nMonth == month && nDay == day)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 是否显示遮罩效果
     * 
     * @param context
     * 
     * @return true:显示遮罩效果|false:不显示遮罩效果
     */
    public static boolean isShowRecordMaskingTotal(Context context)
    {
        boolean result = false;
        SharedPreferences sh = context.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
        String value = sh.getString("record_mask", "false");
        String time = sh.getString("record_show_time", "");
        // With no stored show time the mask is reported as not shown. With a time stored, the flag
        // counts only on the same calendar day, so a flag set yesterday reads as false today.
        if (!isNull(time))
        {
            if (isToday(time) && "true".endsWith(value))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 设置是否显示遮罩效果
     * 
     * @param context
     * @param action
     */
    public static void setIsShowRecordMaskingTotal(Context context, boolean action)
    {
        // The flag is stored as text. The show time is refreshed only when action is true, so
        // clearing the flag keeps the old time. commit writes synchronously.
        SharedPreferences sh = context.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("record_mask", action ? "true" : "false");
        if (action)
        {
            editor.putString("record_show_time", dataFormat(System.currentTimeMillis()));
        }
        editor.commit();
    }

    /**
     * 是否需要显示叮咚遮罩
     * 
     * @param context
     * 
     * @return true:需要显示叮咚遮罩效果|false:不需要显示叮咚遮罩效果
     */
    public static boolean isNeedShowCrbtMasking(Context context)
    {
        // The answer is the reverse of the stored flag: until crbt_mask has been saved as true the
        // mask is still needed, and the default false means a fresh install shows it.
        boolean result = true;
        SharedPreferences sh = context.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
        String value = sh.getString("crbt_mask", "false");
        if ("true".endsWith(value))
        {
            result = false;
        }
        return result;
    }

    /**
     * 设置叮咚遮罩效果
     * 
     * @param context
     * 
     * @param action
     *            是否已显示叮咚遮罩效果
     */
    public static void setIsShowCrbtMasking(Context context, boolean action)
    {
        // Stored as the text true or false in the same masking.dat preferences as the record mask.
        SharedPreferences sh = context.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("crbt_mask", action ? "true" : "false");
        editor.commit();
    }

    public static void printStraceTrace(Exception e)
    {
        // Prints only when an exception is given; null is ignored.
        if (e != null)
            e.printStackTrace();
    }

    /**
     * 获取视图相对屏幕左上角的位置.
     * 
     * @param view
     *            the view
     * @return 左上角坐标值，x在前y在后
     */
    public static int[] getViewLocation(View view)
    {
        // Top-left corner in screen coordinates, x in location[0] and y in location[1], so any
        // status bar above the window is included.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * 获取view在屏幕中的location
     * 
     * @param v
     *            the v
     * @return the rect
     */
    public static Rect locateView(View v)
    {
        // Builds a screen-space Rect from the view's on-screen corner plus its current width and
        // height. A null view, or a NullPointerException from the lookup, gives null, and a view
        // not yet laid out gives an empty rect.
        Rect loc = null;
        int[] loc_int = new int[2];
        if (v != null)
        {
            try
            {
                v.getLocationOnScreen(loc_int);
            } catch (NullPointerException e)
            {
                return loc;
            }

            loc = new Rect();
            loc.left = loc_int[0];
            loc.top = loc_int[1];
            loc.right = loc.left + v.getWidth();
            loc.bottom = loc.top + v.getHeight();
        }
        return loc;
    }

    /**
     * 复制到剪切板
     * 
     * @param content
     *            内容
     * @param context
     *            context
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(String content, Context context)
    {
        // Uses the older text-only clipboard service; the content is trimmed before copying.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    /**
     * 从剪切板获取数据
     * 
     * @param context
     *            the context
     * @return the from clipboard
     */
    @SuppressWarnings("deprecation")
    public static String getFromClipboard(Context context)
    {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the clipboard text with leading and trailing whitespace removed.
        return cmb.getText().toString().trim();
    }

    /**
     * 获取当个chat单元
     * 
     * @param chatID
     *            chatID 聊天ID
     * @param content
     *            聊天内容
     * @param to
     *            发送目标
     * @param timeStamp
     *            时间戳
     * @param msg_content_type
     *            信息类型
     * @param sendStatus
     *            发送状态
     * @param duration
     *            语音聊天时长（时间秒）
     * @return the one chat msg info
     */
    public static ChatMsgInfo getOneChatMsgInfo(long chatID, String content, String to, String timeStamp, int msg_content_type, int sendStatus, int duration)
    {
        // The message type is set to 0 for every unit built here. to is stored as the user id, and
        // duration is in seconds.
        ChatMsgInfo unit = new ChatMsgInfo();
        unit.setmMsgId(chatID);
        unit.setmMsgContent(content);
        unit.setmUsrId(to);
        unit.setmMsgType(0);
        unit.setmMsgDate(timeStamp);
        unit.setmContentType(msg_content_type);
        unit.setmContentStatus(sendStatus);
        unit.setmMsgDuration(duration);
        return unit;
    }

    /**
     * 从消息服务器中获取的反馈中获取到userId的设置方法.
     * 
     * @param rsp
     *            the rsp
     * @return the user id from response
     */
    public static String getUserIDFromResponse(String rsp)
    {
        String result = null;
        if (!isNull(rsp))
        {
            // Returns the part before the first @: 1234@server/res gives 1234. Text without @, or
            // starting with it, gives null.
            int index = rsp.indexOf("@");
            if (index > 0)
            {
                result = rsp.substring(0, index);
            }
        }
        return result;
    }

    /**
     * 获取消息服务器上的用户名.
     * 
     * @param userID
     *            the user id
     * @return the user name from user id
     */
    public static String getUserNameFromUserID(String userID)
    {
        String result = null;
        if (userID != null && !"".equals(userID))
        {
            // Reverse of getUserIDFromResponse: appends @ and the XMPP service name, so id 1234
            // with service name chat gives 1234@chat. Null or empty ids give null.
            String serviceName = XmppConnection.getServiceName();
            result = new StringBuilder(userID).append("@").append(serviceName).toString();
        }
        return result;
    }

    /**
     * 获取chat文件语音、图片、视频文件对应的文件保存路径.
     * 
     * @param url
     *            the url
     * @param expand
     *            the expand
     * @return the chat local file name
     */
    public static String getChatLocalFileName(String url, String expand)
    {
        // Same MD5 path as getURLCacheFullFileName with expand appended as is, so expand has to
        // carry its own dot, as in .jpg.
        String filename = CommonTools.md5(url);
        File dirFile = new File(HomeConstant.getCacheDir());
        dirFile.mkdirs();
        String fullname = String.format("%s/%s", dirFile.getPath(), filename);
        return new StringBuilder(fullname).append(expand).toString();
    }

    /**
     * 保存认证信息.
     *
     * @param context the context
     * @param key the key
     * @param values the values
     */
    public static void writeAuthInfo(Context context, String key, Bundle values)
    {
        // Each field is stored as key_fieldname in a separate preference file, so logins kept
        // under different keys do not overwrite each other. A field absent from the bundle is
        // passed to writePreference as null.
        if (context != null && values != null)
        {
            String uuid = values.getString("uid");
            String access_token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String login_type = values.getString("login_type");

            CommonTools.writePreference(key + "_" + "uid", uuid, context, "weibo_info.dat");
            CommonTools.writePreference(key + "_" + "access_token", access_token, context, "weibo_info.dat");
            CommonTools.writePreference(key + "_" + "expires_in", expires_in, context, "weibo_info.dat");
            CommonTools.writePreference(key + "_" + "login_type", login_type, context, "weibo_info.dat");

        }
    }

    /**
     * 获取认证信息.
     *
     * @param context the context
     * @param key the key
     * @param values the values
     */
    public static void readAuthInfo(Context context, String key, Bundle values)
    {
        if (context != null && values != null)
        {
            // Reads the four fields that writeAuthInfo saved under the same key prefix, with empty
            // strings as defaults.
            String uuid = CommonTools.readPreference(key + "_" + "uid", "", context, "weibo_info.dat");
            String access_token = CommonTools.readPreference(key + "_" + "access_token", "", context, "weibo_info.dat");
            String expires_in = CommonTools.readPreference(key + "_" + "expires_in", "", context, "weibo_info.dat");
            String login_type = CommonTools.readPreference(key + "_" + "login_type", "", context, "weibo_info.dat");
            // clear runs before filling, so any other entries the caller put in values are lost.
            values.clear();

            values.putString("uid", uuid);
            values.putString("access_token", access_token);
            values.putString("expires_in", expires_in);
            values.putString("login_type", login_type);
        }
    }

    /**
     * 是否纯数字.
     *
     * @param str
     *            the str
     * @return true, if is numeric
     */
    public static boolean isNumeric(String str)
    {
        boolean result = false;
        if (str != null)
        {
            // Matches zero or more ASCII digits, so an empty string counts as numeric while signs,
            // spaces or decimal points do not; null gives false.
            Pattern pattern = Pattern.compile("[0-9]*");
            result = pattern.matcher(str).matches();
        }
        return result;
    }

    // 显示Toast
    @SuppressLint("HandlerLeak")
    public static void showTost(final String text)
    {
        // Passes the text to AppInitService's toast handler with what 1; the toast is dropped when
        // the service has no instance.
        AppInitService service = AppInitService.getInstance();
        if (service != null)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = text;
            service.showToastHandler(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    public static void showTost(final int textRes)
    {
        // Resource variant: what 2 tells the handler that obj holds the string resource id as a
        // boxed Integer.
        AppInitService service = AppInitService.getInstance();
        if (service != null)
        {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = textRes;
            service.showToastHandler(msg);
        }
    }

    // 统计
    public static void startAction(String title, int respCode, String mediaCode, String mediaType)
    {
        // Forwards a statistics event to Home when AppInitService is running; otherwise the event
        // is dropped.
        AppInitService service = AppInitService.getInstance();
        if (service != null)
            Home.getInstance(service).startAction(title, respCode, mediaCode, mediaType);
    }

    /**
     * 包装SimpleSong对象.
     *
     * @param song the song
     * @param works the works
     */
    public static void packageSimpleSong(SimpleSong song, WorksInfo works)
    {
        if (song != null && works != null)
        {
            // Copies author id, video flag and URL, nickname, work name, works id and media URL
            // from the works record; the song's other fields keep their values.
            song.setmAuthorID(works.m_user_id);
            song.setmIsMV(works.m_isVideo);
            song.setmMvUrl(works.m_remoteVideoUrl);
            song.setmNickName(works.m_user_nick_name);
            song.setmWorkName(works.m_works_name);
            song.setmWorksID(works.m_works_id);
            song.setmWorkUrl(works.m_works_media_url);
        }
    }

    /**
     * 获取本地缓存的手机Imsi对应的手机号码.
     *
     * @param imsi the imsi
     * @return the local cache phone from imsi
     */
    public static String getLocalCachePhoneFromImsi(String imsi)
    {
        String phone = null;
        // Looks up the phone number stored in JsonLocalCache under the IMSI. A blank IMSI or no
        // cache instance gives null.
        if (!isNull(imsi))
        {
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            if (jCache != null)
            {
                phone = jCache.getData(imsi);
            }
        }

        return phone;
    }

    /**
     * 保存对应手机的对应手机号码到本地.
     *
     * @param imsi the imsi
     * @param phone the phone
     */
    public static void saveLocalCachePhoneFromImsi(String imsi, String phone)
    {
        // Both values must pass isNull as non-empty before they are added.
        if (!isNull(imsi) && !isNull(phone))
        {
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            if (jCache != null)
            {
                jCache.addData(imsi, phone);
            }
        }
    }

    /**
     * 获取本地日志文件路径
     * 
     * @return the log local path
     */
    public static String getLogLocalPath()
    {
        // The log file lives in the photo directory, not the cache directory.
        String path = HomeConstant.getPhotoDir() + "/" + "log.txt";
        return path;
    }

    /**
     * 向Hnalder中发送消息
     * 
     * @param handler
     *            the handler
     * @param what
     *            the what
     * @param obj
     *            the obj
     * @param arg1
     *            the arg1
     * @param arg2
     *            the arg2
     * @param time
     *            the time
     * @param flag
     *            the flag
     */
    public static void sendHnalderMessage(Handler handler, int what, Object obj, int arg1, int arg2, long time, boolean flag)
    {
        if (handler != null)
        {
            // With flag true the message is empty with what set to 0, and what, obj, arg1 and arg2
            // are ignored. Otherwise one Message carries them all. In both cases a time above 0
            // delays delivery by that many milliseconds.
            if (flag)
            {
                if (time > 0)
                {
                    handler.sendEmptyMessageDelayed(0, time);
                } else
                {
                    handler.sendEmptyMessage(0);
                }
            } else
            {
                // Message.obtain takes a message from the system pool; the null check falls back
                // to a new instance.
                Message msg = Message.obtain();
                if (msg == null)
                {
                    msg = new Message();
                }
                msg.what = what;
                msg.obj = obj;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                if (time > 0)
                {
                    handler.sendMessageDelayed(msg, time);
                } else
                {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public static String getSign(Context context)
    {
        String s = null;
        // Scans every installed package, with signatures, and returns the first signature of the
        // one whose name equals this app's, as a hex character string. null is returned when none
        // matches.
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext())
        {
            PackageInfo packageinfo = iter.next();
            String packageName = packageinfo.packageName;
            if (packageName.equals(context.getPackageName()))
            {
                s = packageinfo.signatures[0].toCharsString();
                break;
            }
        }

        return s;
    }
    
    public static void logInfo(String msg) {
        // Logs at info level under the tag info.
        Log.i("info", msg);
    }
}
