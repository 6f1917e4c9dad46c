package com.torrono.imusic.kalaok.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.DES;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.zxing.CameraManager;
import com.torrono.imusic.kalaok.zxing.CaptureActivityHandler;
import com.torrono.imusic.kalaok.zxing.CaptureResult;
import com.torrono.imusic.kalaok.zxing.InactivityTimer;
import com.torrono.imusic.kalaok.zxing.OttBindResult;
import com.torrono.imusic.kalaok.zxing.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCapture extends MainFragment implements
        SurfaceHolder.Callback {
    // 扫描结果:
    // [0]=1 为账号绑定, [1]=1, [2]=账号绑定关联对象CaptureResult
    // [0]=0 为普通结果, [1]=1 直接显示扫描内容, [1]=2 为URL, 用浏览器打开; [2]=扫描内容
    private Object[] mCurResult;

    private ViewfinderView viewfinderView;// 取景框
    private CaptureActivityHandler handler;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;// 扫描类型
    private String characterSet;// 解码字符类型
    private InactivityTimer inactivityTimer;// 不活动计时器
    private RelativeLayout mMainLayout;
    private N_CustomPopView mReslutDialog;
    /**
     * Set in onCreate and cleared by the first onResume, so the camera manager, viewfinder and
     * inactivity timer are set up once per fragment instance rather than on every resume.
     */
    private boolean mIsCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreate = true;
    }

    private View initContext() {
        mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
                MyReSources.getIdByName(mAct.getApplicationContext(), "layout",
                        "ack_capture_main"), null);
        mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return mMainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 锁定全局控制焦点
        AppTools.setGlobalControlIsLock(true);

        if (mIsCreate) {
            mIsCreate = false;
            CameraManager.init(mAct);
            viewfinderView = (ViewfinderView) mMainLayout
                    .findViewById(R.id.viewfinder_view);
            hasSurface = false;
            inactivityTimer = new InactivityTimer(mAct);
            initData();
            initView();
            initListener();
        }
        // 用于显示相机
        SurfaceView surfaceView = (SurfaceView) mMainLayout
                .findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);

        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Nothing in this class sets these to anything else, so every CaptureActivityHandler built
        // here gets null formats and a null character set.
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Quitting the handler stops decode callbacks before the camera driver closes; nulling it
        // lets initCamera build a fresh handler on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        // 解锁全局视图
        AppTools.setGlobalViewIsLock(false);
        super.onDestroy();
    }

    private void initData() {

    }

    private void initView() {

    }

    private void initListener() {
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu,
                mAct.menuClickListener);
    }

    /**
     * 初始化摄像头
     * 
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening the camera fails, the method returns without a handler, so no decoding starts
        // and getHandler keeps returning null.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept across repeated calls; only onPause clears it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second camera open if the surface callback fires again while the
        // surface is still known.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume installs the callback again and waits for a new surface
        // instead of opening the camera on a dead one.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 处理扫描结果
     * 
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Each decode resets the inactivity timer; a null parse result, from empty text or a
        // forward_type other than bind_ack, shows no dialog.
        inactivityTimer.onActivity();
        mCurResult = parseDecodeResult(result.getText());
        if (mCurResult != null) {
            showResultDialog();
        }
    }

    /**
     * 重新开始解码扫描
     */
    private void reStartDecode() {
        // Asks the handler to resume preview and decoding once the user closes the result dialog.
        handler.restartPreviewAndDecode();
    }

    /**
     * 解码加密结果
     * 
     * @param result
     * @return
     */
    private String parseResult(String result) {
        String cipherResult = result;
        // The key comes from CommonTools.shal on a fixed string. The DES output replaces the
        // scanned text only when it is non-null and contains forward_type, so any text whose
        // output fails that check is returned unchanged.
        String key = CommonTools.shal("0123456789");
        if (key != null) {
            DES des = new DES();
            des.setKey(key);
            String clearResult = des.getDesBase64String(cipherResult);
            if (clearResult != null && clearResult.contains("forward_type")) {
                cipherResult = clearResult;
            }
        }

        return cipherResult;
    }

    /**
     * 返回结果分两种情况：1. 绑定或者其他必须业务处理 2. 普通扫描结果，直接提示用户或者在浏览器中显示
     */
    private Object[] parseDecodeResult(String result) {
        Object[] resultArr = null;
        if (result != null && !"".equals(result)) {

            String cipherResult = parseResult(result);
            resultArr = new Object[3];

            // 判断是绑定返回信息还是普通返回信息
            try {
                // Text containing forward_type is read as JSON: a bind_ack with a body becomes {1,
                // 1, CaptureResult holding an OttBindResult}, and any other forward_type makes the
                // whole result null.
                if (cipherResult.contains("forward_type")) {

                    JSONObject jObject = new JSONObject(cipherResult);
                    CaptureResult oResult = new CaptureResult();
                    oResult.setmType(jObject.optString("forward_type"));
                    // ottbind
                    if ("bind_ack".equals(oResult.getmType())) {
                        JSONObject jObject2 = jObject.optJSONObject("body");
                        if (jObject2 != null) {
                            OttBindResult bindResult = new OttBindResult();
                            bindResult.setmUUID(jObject2.optString("uu_id"));
                            // Unlike the optString calls, getString throws when account_type is
                            // missing, which drops into the catch below and turns the text into a
                            // plain result.
                            bindResult.setmAccountType(jObject2
                                    .getString("account_type"));

                            oResult.setmContent(bindResult);

                            resultArr[0] = 1;
                            resultArr[1] = 1;
                            resultArr[2] = oResult;
                        }

                    } else {
                        resultArr = null;
                    }
                } else {

                    getNomallResult(cipherResult, resultArr);
                }
            } catch (JSONException e) {

                // Text that contains forward_type but is not valid JSON falls back to a plain text
                // or URL result.
                getNomallResult(cipherResult, resultArr);
                e.printStackTrace();
            }
        }

        return resultArr;
    }

    private void getNomallResult(String rawResult, Object[] resultArr) {

        if (resultArr == null) {
            resultArr = new Object[3];
        }
        if (isUrl(rawResult)) {
            resultArr[0] = 0;
            resultArr[1] = 2;
            resultArr[2] = rawResult;
        } else {
            resultArr[0] = 0;
            resultArr[1] = 1;
            resultArr[2] = rawResult;
        }

    }

    /**
     * 自定义界面,显示分析结果对话框,提示用户需要做的事情
     * 
     */
    public void showResultDialog() {

        // The title and hint are chosen first: a binding result gets a fixed prompt, while a plain
        // or URL result shows the scanned text itself. If no title is set, as for a binding entry
        // whose second slot is not 1, the dialog is configured but never shown.
        if (mCurResult != null) {
            String title = null;
            String hintString = null;
            int mainType = (Integer) mCurResult[0];
            if (mainType == 1) {
                if ((Integer) mCurResult[1] == 1) {
                    title = "温馨提示";
                    hintString = "亲，即将绑定卡拉开唱账号喔！";
                }
            } else {

                switch ((Integer) mCurResult[1]) {
                case 1:
                    title = "温馨提示";

                    hintString = (String) mCurResult[2];
                    break;
                case 2:
                    title = "温馨提示";
                    hintString = (String) mCurResult[2];
                    break;
                default:
                    break;
                }
            }
            // One dialog instance is reused, and a call while it is showing returns without
            // changing it.
            if (mReslutDialog == null) {
                mReslutDialog = new N_CustomPopView(mAct,
                        R.style.ack_noTitleDialog);
            } else if (mReslutDialog.isShowing()) {
                return;
            }
            // Binding and URL results use pop type 2, and plain text uses pop type 1.
            if (mainType == 1) {
                mReslutDialog.setPopType(2);
            } else {
                switch ((Integer) mCurResult[1]) {
                case 1:
                    mReslutDialog.setPopType(1);
                    break;
                case 2:
                    mReslutDialog.setPopType(2);
                    break;
                default:
                    break;
                }
            }
            mReslutDialog.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    if (viewId == R.id.iv_cancel) {
                        mReslutDialog.dismiss();
                        reStartDecode();
                    } else if (viewId == R.id.tv_sure) {
                        mReslutDialog.dismiss();
                        reStartDecode();
                        toDoSomthing();
                    } else if (viewId == R.id.tv_cancel) {
                        mReslutDialog.dismiss();
                        reStartDecode();
                    }
                }
            });

            if (title != null) {
                mReslutDialog.setTitleString(title);
                ArrayList<String> mArrayList = new ArrayList<String>();
                mArrayList.add(hintString);
                mReslutDialog.setHintString(mArrayList, 1);
                mReslutDialog.setIsShowControl(false);
                if (mainType == 1) {
                    if ((Integer) mCurResult[1] == 1) {
                        mReslutDialog.setSureTextString("绑定账号");
                    }
                } else {
                    switch ((Integer) mCurResult[1]) {
                    case 1:
                        break;
                    case 2:
                        mReslutDialog.setSureTextString("打开链接");
                        break;
                    default:
                        break;
                    }
                }

                mReslutDialog.show();
            }
        }
    }

    /**
     * 注册微博用户
     * 
     * @return void
     */
    protected void bindingUser(String at, String uid, String accessToken,
            String refreshToken) {

        // Collects a market tag, the config code, the version name, the saved province (empty if
        // unset) and the telephony device id. It then registers through the home interface,
        // passing this fragment as the callback so the reply arrives in onFHttpRespondContent.
        final String MARKET = "android_mobile";
        String verNum = AppTools.getConfigCode(mAct);
        String version = CommonTools.getVersionName(mAct);
        String province = CommonTools.readPreference(
                "user_province", "", mAct, "config.dat");
        TelephonyManager tm = (TelephonyManager) mAct
                .getSystemService(Service.TELEPHONY_SERVICE);
        String devID = tm.getDeviceId();

        Home.getInstance(mAct)
                .getHomeInterface()
                .registeWeiboUser(mAct, at, uid, accessToken, refreshToken,
                        MARKET, verNum, version, province, devID, this);

    }

    /**
     * 根据不同的内容处理业务
     */
    private void toDoSomthing() {
        // Binding results start bindingUser. A first slot of 1 with any other second slot shows an
        // upgrade toast. URL results open a viewer, and plain text needs nothing further.
        if (mCurResult != null) {
            if ((Integer) mCurResult[0] == 1) {

                if ((Integer) mCurResult[1] == 1) {

                    CaptureResult oResult = (CaptureResult) mCurResult[2];
                    if (oResult != null) {

                        OttBindResult bindResult = (OttBindResult) oResult
                                .getmContent();
                        if (bindResult != null) {
                            // 调用接口注册
                            LoginAccount lacc = Home
                                    .getInstance(mAct).getHomeModel()
                                    .getLoginAccount();
                            // The account type, UUID, logged-in user id and user name fill the at,
                            // uid, accessToken and refreshToken parameters in that order.
                            bindingUser(bindResult.getmAccountType(),
                                    bindResult.getmUUID(), lacc.m_userID,
                                    lacc.m_userName);
                        }
                    }
                } else {
                    // 提示升级,升级后再试

                    AppTools.showTost("当前扫描类型未能识别,请尝试升级版本重试!");
                }
            } else {

                switch ((Integer) mCurResult[1]) {
                case 1:
                    break;
                case 2:
                    openView((String) mCurResult[2]);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Stores a bundle whose MENU_KEY is the first menu drawable in Home and asks the home view to
     * show MainActivity with it.
     */
    private void gotoHomeAct() {
        // 首页操作
        Bundle acBundle = new Bundle();
        acBundle.putInt("MENU_KEY", R.drawable.ack_n_menu_1);
        Home.getInstance(mAct).setMenuBundle(acBundle);
        Home.getInstance(mAct).getHomeView()
                .appShowWindow(mAct, MainActivity.class, acBundle);
    }

    /**
     * 打开链接
     * 
     * @param url
     */
    private void openView(String url) {
        // Builds an implicit ACTION_VIEW intent, so the system picks an app for the URI; an empty
        // URL or a missing activity skips the call.
        if (!AppTools.isNull(url) && mAct != null) {

            Intent viewIntent = new Intent();
            Uri u = Uri.parse(url);
            viewIntent.setData(u);
            viewIntent.setAction(Intent.ACTION_VIEW);
            mAct.startActivity(viewIntent);
        }
    }

    /**
     * 判断是否为合法的URL
     * 
     * @return
     */
    private boolean isUrl(String url) {
        boolean result = false;
        if (!AppTools.isNull(url)) {
            String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
            Pattern patt = Pattern.compile(regex);
            Matcher matcher = patt.matcher(url);
            boolean isMatch = matcher.matches();
            if (isMatch) {
                result = true;
            } else {
                result = false;
            }

        }

        return result;
    }

    @Override
    public void onFLoaded(Bitmap bitmap, Object object) {

    }

    @Override
    public void onFHttpRespondContent(int queryType, int HttpCode,
            String response, Header[] header, Object content) {
        switch (queryType) {
        case 213:

            String tips = null;
            RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
            int errorCode = JSONParser.parse(response, rsp);
            // A non-zero parse error code picks a failure message by rsp.result: 1 and 2 select
            // the two already-bound messages, and anything else selects the retry message. A zero
            // error code is reported as success without checking rsp.result.
            if (errorCode != 0) {
                if (rsp.result == 1) {
                    tips = "绑定卡拉开唱账号失败，该卡拉开唱账号已绑定";

                } else if (rsp.result == 2) {
                    tips = "绑定卡拉开唱账号失败，当前账号已绑定卡拉开唱账号";
                } else {
                    tips = "绑定卡拉开唱账号失败,请稍后再试";
                }
            } else {

                tips = String.format("%s", "成功!您可以通过手机录制歌曲上传至卡拉开唱展示");
            }

            AppTools.showTost(tips);
            break;
        default:
            break;
        }

    }

    @Override
    public void onFException(int resultCode, Exception exception, Object content) {

    }

}
