/*
 * Drives a phone-number screen that logs in, registers or binds an account, depending on a mode
 * read from the launching intent. The user first requests an SMS code for an 11-character number
 * and then submits a 4-character code. Only after the server accepts the code does the screen send
 * a login request or a register/bind request. Every request passes this activity as its listener,
 * so onHttpRespondContent receives each reply, tells replies apart by the what code and starts the
 * next step, while onException handles failed requests. The number kept in m_uuid links the steps,
 * and m_flag and m_classGo decide where a successful reply leads.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

/**
 * 手机号登录、注册或绑定界面
 *
 */
public class LoginPhoneActivity extends BaseActivity implements OnHttpResponseListener {
    /**
     * Extras key whose int value selects the mode: 0 login, 1 register, 2 bind. A missing key or
     * missing extras leaves 0, so the screen falls back to login.
     */
    public static final String KEY_LOGIN_PHONE_TYPE = "login_phone_type";
    /**
     * Set in onCreate so that onResume runs setup after setContentView has created the views.
     */
    private boolean m_isFirstCreate = false;
    /**
     * 启动时携带的数据
     */
    private Bundle m_bundle;
    /**
     * Fully qualified class name of the screen to open after success; null means the screen simply
     * goes back.
     */
    private String m_classGo;
    /**
     * 登录、注册或绑定标志
     */
    private int m_flag;
    private long m_lastClick;
    /**
     * Phone number from the last code request. Code checking requires it, and login, register and
     * bind all use it as the account ID.
     */
    private String m_uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout",
                "ack_activity_login_phone"));
        m_isFirstCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppTools.setGlobalControlIsLock(true);
        if (m_isFirstCreate) {
            initData();
            initView();
            initListener();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppTools.setGlobalViewIsLock(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        // Without extras, m_flag stays 0 and m_classGo stays null, giving login mode that returns
        // to the previous screen on success.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_bundle = bundle;
            m_classGo = bundle.getString("login_class_go");
            m_flag = bundle.getInt(KEY_LOGIN_PHONE_TYPE);
        }
        m_lastClick = System.currentTimeMillis();
    }

    private void initView() {
        // Any other flag value keeps the layout's own titles and buttons unchanged.
        if (m_flag == 0) {
            CommonUI.setTextViewString(this, R.id.iv_login_top_title, "登录");
            CommonUI.setTextViewString(this, R.id.tv_login, "登录");
        } else if (m_flag == 1) {
            CommonUI.setTextViewString(this, R.id.iv_login_top_title, "注册");
            CommonUI.setTextViewString(this, R.id.tv_login, "注册");
        } else if (m_flag == 2) {
            CommonUI.setTextViewString(this, R.id.iv_login_top_title, "绑定");
            CommonUI.setTextViewString(this, R.id.tv_login, "绑定");
        }
    }

    private void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.tv_login, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.tv_get, m_allViewOnClickListener);
    }

    /**
     * 请求发送验证码
     */
    private void sendVirifyCode() {
        EditText et_phone = (EditText) findViewById(R.id.et_phone);
        if (et_phone != null) {
            // The field is copied into m_uuid before validation, so a rejected entry still
            // replaces the previously stored number.
            m_uuid = et_phone.getText().toString().trim();
        }
        // Only the trimmed length is checked: a 10-character entry is rejected, while any
        // 11-character text passes, digits or not.
        if (m_uuid == null || m_uuid.length() != 11) {
            AppTools.showTost("请输入正确的电信号码");
        } else {
            // The progress view shown here is hidden at the top of onHttpRespondContent or
            // onException, whichever the request reaches.
            CommonUI.showProgressView(this);
            Home.getInstance(this).getHomeInterface().sendVirifyCode(this, m_uuid, 6, this);
        }
    }

    /**
     * 验证验证码
     */
    private void checkVirifyCode() {
        if (m_uuid == null) {
            AppTools.showTost("请先输入电话号码获取验证码");
            return;
        }
        EditText et_check = (EditText) findViewById(R.id.et_check);
        String et_code = et_check.getText().toString().trim();
        // trim() never returns null, so only the exact length of 4 decides; for example, "123" or
        // "12345" is refused before any request is sent.
        if (et_code == null || et_code.length() != 4) {
            AppTools.showTost("请输入正确的四位验证码");
        } else {
            EditText et_phone = (EditText) findViewById(R.id.et_phone);
            String et_number = et_phone.getText().toString().trim();
            // Example: a code was sent for number A and the field now holds B; the check is
            // refused so a code is never verified against a different number than it was sent to.
            if (!m_uuid.equals(et_number)) {
                AppTools.showTost("您输入的电话号已改变,请重新获取验证码");
            } else {
                CommonUI.showProgressView(this);
                Home.getInstance(this).getHomeInterface()
                        .checkVirifyCode(this, m_uuid, et_code, this);
            }
        }
    }

    /**
     * 登录到Server
     *
     * @param accountType 账号类型
     * @param userID      登录ID
     * @param userName    用户名
     * @param userPassword 用户登录密码
     */
    private void userLogin(String accountType, String userID, String userName, String userPassword) {
        // The version name and the stored province (empty string when unset, read from config.dat)
        // are sent together with the credentials.
        String verionCode = CommonTools.getVersionName(this);
        String province = CommonTools.readPreference("user_province", "", this,
                "config.dat");
        CommonUI.showProgressView(this);
        Home.getInstance(this).getHomeInterface()
                .userNameLogon(this, accountType, userID, userName, userPassword, verionCode,
                        province, this);
    }

    /**
     * 上传注册信息
     *
     * @param accountType 账号类型
     * @param uuID        用户电信号码
     * @param unionID     已登录账号的ID
     * @param userName    已登录账号的用户名
     */
    private void registeWeiboUser(String accountType, String uuID, String unionID, String userName) {
        String configCode = AppTools.getConfigCode(this);
        String verionCode = CommonTools.getVersionName(this);
        String province = CommonTools.readPreference("user_province", "", this,
                "config.dat");
        String devID;
        // The telephony device ID is sent with the registration, together with the fixed platform
        // tag "android_mobile" and the config code.
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                this.getSystemService(Context.TELEPHONY_SERVICE);
        devID = tm.getDeviceId();
        CommonUI.showProgressView(this);
        Home.getInstance(this).getHomeInterface().registeWeiboUser(this, accountType, uuID,
                unionID, userName, "android_mobile", configCode, verionCode,
                province, devID, this);
    }

    /**
     * 点击功能不同的按钮实现不同的点击事件
     */
    private View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. Each button shows a centered toast, then goes back, verifies
            // the code (which leads on to login/register/bind) or requests a code.
            int id = v.getId();
            if (id == R.id.iv_menu) {
                Toast toast = Toast.makeText(LoginPhoneActivity.this, "点击了返回按钮", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
                toast.show();
                onBackPressed();
            } else if (id == R.id.tv_login) {
                Toast toast = Toast.makeText(LoginPhoneActivity.this, "点击了登录按钮", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
                toast.show();
                checkVirifyCode();
            } else if (id == R.id.tv_get) {
                Toast toast = Toast.makeText(LoginPhoneActivity.this, "点击了获取验证码按钮", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
                toast.show();
                sendVirifyCode();
            }
        }
    };

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers,
                                     Object tag) {
        // Hidden first so that every reply, whatever its code, clears the spinner started by the
        // matching request.
        CommonUI.hideProgressView();
        /** *************************************发送验证码******************************************* */
        if (what == 83) {
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            // A parse error or any non-zero result shows the generic failure toast; otherwise the
            // "request sent" message is shown.
            if (error != 0 || rsp.result != 0) {
                AppTools.showTost("发送请求失败,请稍候再试");
            } else {
                String showText;
                if (rsp.result == 0) {
                    showText = "请求已发送，请留意手机短信消息";
                } else if (rsp.result == 1) {
                    showText = "发送失败";
                } else if (rsp.result == 2) {
                    showText = "不要嘛，验证码还没过期喔~~";
                } else {
                    showText = this.getResources().getString(R.string.ack_system_error);

                }
                AppTools.showTost(showText);

            }
        }
        /** **************************************返回验证码状态******************************************* */
        else if (what == 84) {
            GeneralResponse rsp = new GeneralResponse();
            // The parser's return value is not checked here; only rsp.result picks the branch, and
            // values other than 0, 1 and 2 show the system error.
            JSONParser.parse(content, rsp);
            if (rsp.result == 1) {
                AppTools.showTost("亲，想啥呢，验证码输错咯~~");
            } else if (rsp.result == 2) {
                AppTools.showTost("矮油，您的验证码过期咯~");
            } else if (rsp.result == 0) {
                // For register, the current account is optional and empty strings replace its ID
                // and name; for bind, an existing account is required, otherwise binding fails
                // locally.
                LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
                if (m_flag == 0) {
                    // Login sends the phone number as both the user ID and the user name, with an
                    // empty password.
                    userLogin("phone_number", m_uuid, m_uuid, "");
                } else if (m_flag == 1) {
                    if (account != null) {
                        registeWeiboUser("phone_number", m_uuid,
                                account.m_userID, account.m_userName);
                    } else {
                        registeWeiboUser("phone_number", m_uuid, "", "");
                    }
                } else if (m_flag == 2) {
                    if (account != null) {
                        registeWeiboUser("phone_number", m_uuid,
                                account.m_userID, account.m_userName);
                    } else {
                        AppTools.showTost("绑定失败");
                    }
                }
            } else {
                AppTools.showTost(this.getResources().getString(R.string.ack_system_error));
            }
        }
        /** ****************************************返回登录信息************************************* */
        else if (what == 214) {
            UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
            int error = JSONParser.parse(content, rsp);
            // A non-zero parser result is treated as failure; a result of 1 means the number is
            // not registered yet.
            if (error != 0) {
                if (rsp.result == 1) {
                    AppTools.showTost("亲，要先注册哦~~");
                } else {
                    AppTools.showTost(R.string.ack_system_error);
                }
            } else {// 登录成功后跳转到之前页面
                // Account, player info and cache are saved and the chat database switched to this
                // user only when user info is present, but navigation below happens either way.
                if (rsp.m_userInfo != null) {
                    AppTools.saveLoginAccount(this, rsp.m_userInfo);
                    AppTools.savePlayerInfo(this, rsp.m_playerInfo);
                    AppTools.saveUserInfoToCache(rsp.m_userInfo);
                    ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
                }
                if (m_classGo == null) {
                    onBackPressed();
                } else {
                    try {
                        // Class.forName validates the name first, so an unknown class name falls
                        // through to the catch block and just goes back.
                        Class<?> cls = Class.forName(m_classGo);
                        if (m_classGo.equals(MainActivity.class.getName())) {
                            Intent intent = new Intent(this, MainActivity.class);
                            Bundle param = new Bundle();
                            if (m_bundle != null) {
                                // Bundle.getInt returns 0 when MENU_KEY is absent. When the key
                                // equals the ack_n_menu_7 drawable id, check_crbt=1 is added, and
                                // the same bundle is stored on Home and attached to the intent.
                                int key = m_bundle.getInt("MENU_KEY");
                                param.putInt("MENU_KEY", key);
                                if (key == R.drawable.ack_n_menu_7) {
                                    param.putInt("check_crbt", 1);
                                }
                            }
                            Home.getInstance(getApplicationContext()).setMenuBundle(param);
                            intent.putExtras(param);
                            // MainActivity is started with NEW_TASK after stopLightConect, and
                            // finish() removes this screen from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Home.getInstance(this).getHomeInterface().stopLightConect();
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other target opens through showWindow with the original launch
                            // bundle, not the rebuilt one.
                            Home.getInstance(this).getHomeView().showWindow(this, cls, m_bundle);
                        }
                    } catch (ClassNotFoundException e) {
                        onBackPressed();
                    }
                }
            }
        }
        /** ****************************************返回注册或绑定信息************************************* */
        else if (what == 213) {
            RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error != 0) {
                if (rsp.result == 1) {
                    // Result 1 means the number is already taken; the wording depends on the flag,
                    // and any flag other than 1 gets the bind wording.
                    AppTools.showTost(m_flag == 1 ? "该号码已经被注册" : "该号码已经被绑定");
                } else {
                    AppTools.showTost(m_flag == 1 ? "注册失败,请稍后再试" : "绑定失败");
                }
            } else {// 注册或绑定成功后存储用户信息并跳转
                if (rsp.m_userInfo != null) {
                    AppTools.saveLoginAccount(this, rsp.m_userInfo);
                    AppTools.savePlayerInfo(this, rsp.m_playerInfo);
                }
                // Registration always continues to SpaceEditInfoActivity with the launch bundle
                // and ignores m_classGo; binding navigates as after login.
                if (m_flag == 1) {
                    if (rsp.m_userInfo != null) {
                        ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
                    }
                    Home.getInstance(this).getHomeView()
                            .showWindow(this, SpaceEditInfoActivity.class, m_bundle);
                } else if (m_flag == 2) {
                    if (m_classGo == null) {
                        onBackPressed();
                    } else {
                        try {
                            Class<?> cls = Class.forName(m_classGo);
                            if (m_classGo.equals(MainActivity.class.getName())) {
                                Intent intent = new Intent(this, MainActivity.class);
                                Bundle param = new Bundle();
                                if (m_bundle != null) {
                                    int key = m_bundle.getInt("MENU_KEY");
                                    param.putInt("MENU_KEY", key);
                                    if (key == R.drawable.ack_n_menu_7) {
                                        param.putInt("check_crbt", 1);
                                    }
                                }
                                // Same navigation as the login branch, except stopLightConect runs
                                // before the menu bundle is stored on Home.
                                Home.getInstance(this).getHomeInterface().stopLightConect();
                                Home.getInstance(getApplicationContext()).setMenuBundle(param);
                                intent.putExtras(param);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Home.getInstance(this).getHomeView()
                                        .showWindow(this, cls, m_bundle);
                            }
                        } catch (ClassNotFoundException e) {
                            onBackPressed();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onException(int what, Exception e, Object tag) {
        // Any failed request hides the spinner and shows the network error toast; nothing is
        // retried, so the user must press the button again.
        CommonUI.hideProgressView();
        AppTools.showTost(this.getResources().getString(R.string.ack_net_error));

    }
}
