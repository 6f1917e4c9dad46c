/*
 * Lets the user edit a profile (nickname, sex, birth date, city, phone, signature) and send the
 * changes to the server. The fields are filled from the model's UserInfo once, on the first
 * onResume after onCreate. All clicks go through one shared listener, which toggles sex, opens a
 * date picker, launches an address picker for a result, or builds a ModifyUserRequestPackage from
 * the texts currently on screen. The request reports back through onHttpRespondContent or
 * onException, which both hide the progress view. A successful save calls onBackPressed, which
 * goes to the screen named by the "login_class_go" extra or falls back to the default back
 * behaviour.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.Calendar;

import org.apache.http.Header;

/**
 * Acts as its own HTTP response listener for the save request and as the TextWatcher for the
 * signature field.
 */
public class SpaceEditInfoActivity extends BaseActivity implements OnHttpResponseListener, TextWatcher {

    String m_nickname; // 昵称
    String m_location; // 城市
    String m_telephone; // 电话号码
    String m_birthday; // 出生日期
    String m_signal; // 个性签名
    /**
     * Class name taken from the "login_class_go" extra; it picks where back navigation goes, and
     * null means plain default back.
     */
    String m_classGo;
    /**
     * Set in onCreate and cleared on the first onResume, so setup runs once per instance.
     * Returning from the address picker resumes again without reloading the fields, so a picked
     * city is not overwritten by the stored one.
     */
    boolean m_isFirstCreate = false;
    /**
     * Stays true unless initView finds "male" or "m" or the user taps male; it is sent as "f" or
     * "m".
     */
    boolean m_isSexFemale = true;
    /**
     * Launch extras, or null when started without any; onBackPressed reads MENU_KEY from it.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by its resource name at runtime instead of through an R
        // constant.
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_edit_data"));
        m_isFirstCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppTools.setGlobalControlIsLock(true);
        if (m_isFirstCreate) {
            m_isFirstCreate = false;
            initData();
            initView();
            initListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppTools.setGlobalViewIsLock(false);
    }

    @Override
    public void onBackPressed() {
        // A null target or an unknown class name falls through to super.onBackPressed.
        if (m_classGo != null) {
            try {
                // MainActivity is restarted in a new task; the menu bundle is stored on Home and
                // also passed as extras, then this activity finishes.
                if (m_classGo.equals(MainActivity.class.getName())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    Bundle param = new Bundle();
                    if (mBundle != null) {
                        // getInt gives 0 when MENU_KEY is absent, so no check_crbt flag is added
                        // in that case.
                        int key = mBundle.getInt("MENU_KEY");
                        param.putInt("MENU_KEY", key);
                        if (key == R.drawable.ack_n_menu_7) {
                            param.putInt("check_crbt", 1);
                        }
                    }
                    Home.getInstance(getApplicationContext()).setMenuBundle(param);
                    intent.putExtras(param);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Home.getInstance(this).getHomeInterface().stopLightConect();
                    startActivity(intent);
                    finish();
                } else {
                    // Class.forName throws ClassNotFoundException for an unknown name; it is
                    // swallowed and the default back runs. This branch does not finish the
                    // activity.
                    Home.getInstance(this).getHomeView().showWindow(this, Class.forName(m_classGo));
                }
                // Skips super.onBackPressed once custom navigation has happened.
                return;
            } catch (ClassNotFoundException e) {
            }
        }
        super.onBackPressed();
    }

    protected void initView() {
        // A null UserInfo leaves every view as the layout defines it.
        UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
        if (userInfo != null) {
            // Only these two values select male. The male view gets the circle background and the
            // female view's background becomes fully transparent, matching a tap on male.
            if ("male".equals(userInfo.m_sex) || "m".equals(userInfo.m_sex)) {
                m_isSexFemale = false;
                changeViewBackgroundRes(R.id.iv_space_account_center_male,
                        R.drawable.ack_edit_message_circle);
                changeViewBackgroundColor(R.id.iv_space_acccount_center_female,
                        android.graphics.Color.argb(0, 0, 0, 0));
            }
            String nickname = userInfo.m_nick_name;
            if (!AppTools.isNull(nickname)) {
                CommonUI.setEditTextString(this, R.id.tv_space_account_center_nickname,
                        nickname);
            }
            String birthday = userInfo.m_birth_date;
            if (!AppTools.isNull(birthday)) {
                CommonUI.setTextViewString(this, R.id.tv_space_account_center_birth,
                        birthday);
            }
            String location = userInfo.m_local_city;
            if (!AppTools.isNull(location)) {
                CommonUI.setTextViewString(this, R.id.tv_space_account_center_location,
                        location);
            }
            // Also stored in the field, unlike the other values, which stay local here.
            m_telephone = userInfo.m_telephone;
            if (!AppTools.isNull(m_telephone)) {
                CommonUI.setTextViewString(this, R.id.tv_space_account_center_tele,
                        m_telephone);
            }
            String signal = userInfo.m_sign_text;
            if (!AppTools.isNull(signal)) {
                CommonUI.setEditTextString(this, R.id.tv_space_account_bottom_signal, signal);
                // Shows how many of 30 characters remain, using the trimmed length: "  hi " gives
                // 28. Nothing clamps the value, so a 35-character signature shows -5.
                int count = 30 - signal.trim().length();
                CommonUI.setTextViewString(this, R.id.tv_count, count + "");
            }
        }
    }

    protected void initData() {
        // getExtras returns null when the intent carries no extras, which leaves m_classGo null.
        mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            m_classGo = mBundle.getString("login_class_go");
        }
    }

    protected void initListener() {
        // This activity watches the signature text; every other view shares
        // m_allViewOClickListener.
        CommonUI.setEditTextChangeListener(this, R.id.tv_space_account_bottom_signal, this);
        CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_allViewOClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_space_account_save, m_allViewOClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_space_account_center_male, m_allViewOClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_space_acccount_center_female,
                m_allViewOClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_space_account_center_birth,
                m_allViewOClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_user_address, m_allViewOClickListener);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            // Counts the untrimmed length on each edit, e.g. 12 characters show 18.
            int count = 30 - s.length();
            CommonUI.setTextViewString(this, R.id.tv_count, count + "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1101 is the request code used to start UserEditAddressActivity. Data is null when the
        // picker closes without setting a result; the result code is not checked.
        if (requestCode == 1101 && data != null) {
            String province = data.getStringExtra("key_address_province");
            String city = data.getStringExtra("key_address_city");
            String address = province;

            if (!AppTools.isNull(city)) {
                // Joined as "province city" when a city is present, otherwise just the province.
                address += " " + city;
            }
            CommonUI.setTextViewString(this, R.id.tv_space_account_center_location, address);
        }
    }

    /**
     * 设置view的背景色
     */
    protected void changeViewBackgroundColor(int viewID, int color) {
        // findViewById must find the id in the current layout before the background is set.
        View view = findViewById(viewID);
        view.setBackgroundColor(color);
    }

    protected void changeViewBackgroundRes(int viewID, int res) {
        View view = findViewById(viewID);
        view.setBackgroundResource(res);
    }

    /**
     * Routes each click by view id; unknown ids do nothing.
     */
    protected View.OnClickListener m_allViewOClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.iv_space_account_back == id) {
                SpaceEditInfoActivity.this.onBackPressed();
            } else if (R.id.iv_space_account_save == id) { // 保存用户信息
                // 获取所编辑的信息
                m_nickname = CommonUI.getEditTextString(SpaceEditInfoActivity.this,
                        R.id.tv_space_account_center_nickname);
                // The city is read back from the displayed text, so whatever initView or
                // onActivityResult put there is what gets saved.
                m_location = CommonUI.getTextViewString(SpaceEditInfoActivity.this,
                        R.id.tv_space_account_center_location);
                TextView tv = (TextView) SpaceEditInfoActivity.this
                        .findViewById(R.id.tv_space_account_center_birth);
                m_signal = CommonUI.getEditTextString(SpaceEditInfoActivity.this,
                        R.id.tv_space_account_bottom_signal);
                m_telephone = CommonUI.getEditTextString(SpaceEditInfoActivity.this,
                        R.id.tv_space_account_center_tele);
                // Takes whatever the birth text shows, set by initView or dateListener.
                m_birthday = tv.getText().toString();
                LoginAccount account = Home.getInstance(SpaceEditInfoActivity.this)
                        .getHomeModel().getLoginAccount();
                // Without a logged-in account, save does nothing and shows no message.
                if (account != null) {
                    // A nickname is the only required field; an empty one stops the save with a
                    // toast.
                    if (m_nickname != null && !"".equals(m_nickname)) {
                        // 更新用户信息
                        UserInfo userInfo = Home.getInstance(SpaceEditInfoActivity.this)
                                .getHomeModel().getUserInfo();
                        ModifyUserRequestPackage req = new ModifyUserRequestPackage();
                        req.m_user_id = account.m_userID;
                        // The user name is copied unchanged from the account.
                        req.m_new_user_name = account.m_userName;
                        req.m_new_sex = m_isSexFemale ? "f" : "m";
                        // Null texts become empty strings; the telephone gets no such default.
                        req.m_new_nick_name = m_nickname == null ? "" : m_nickname;
                        req.m_new_birth_date = m_birthday == null ? "" : m_birthday;
                        req.m_new_local_city = m_location == null ? "" : m_location;
                        req.m_sign_text = m_signal == null ? "" : m_signal;
                        if (userInfo != null) {
                            // Carries the current logo forward; it stays unset when there is no
                            // UserInfo.
                            req.m_new_logo = userInfo.m_logo;
                        }
                        req.m_telephone = m_telephone;
                        // Shown before the request; both callbacks hide it.
                        CommonUI.showProgressView(SpaceEditInfoActivity.this);
                        Home.getInstance(SpaceEditInfoActivity.this).getHomeInterface()
                                .modifyUserInfo(SpaceEditInfoActivity.this, req,
                                        SpaceEditInfoActivity.this);
                    } else {
                        AppTools.showTost("请先取一个昵称吧");
                    }

                }
            } else if (R.id.iv_space_account_center_male == id) {
                // Same visual toggle as initView applies for a stored male sex.
                changeViewBackgroundRes(R.id.iv_space_account_center_male,
                        R.drawable.ack_edit_message_circle);
                changeViewBackgroundColor(R.id.iv_space_acccount_center_female,
                        android.graphics.Color.argb(0, 0, 0, 0));
                m_isSexFemale = false;
            } else if (R.id.iv_space_acccount_center_female == id) {
                changeViewBackgroundColor(R.id.iv_space_account_center_male,
                        android.graphics.Color.argb(0, 0, 0, 0));
                changeViewBackgroundRes(R.id.iv_space_acccount_center_female,
                        R.drawable.ack_edit_message_circle);
                m_isSexFemale = true;
            } else if (R.id.layout_space_account_center_birth == id) {
                // The picker opens on today's date, not on the birth date shown.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(SpaceEditInfoActivity.this,
                        dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            } else if (R.id.layout_user_address == id) {
                // The picked province and city come back through onActivityResult with code 1101.
                Intent intent = new Intent(SpaceEditInfoActivity.this,
                        UserEditAddressActivity.class);
                SpaceEditInfoActivity.this.startActivityForResult(intent,
                        1101);
            }

        }
    };

    protected DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at zero, so 1 is added; monthOfYear 0 and day 5 become "01"
            // and "05".
            String strDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1,
                    dayOfMonth);
            CommonUI.setTextViewString(SpaceEditInfoActivity.this,
                    R.id.tv_space_account_center_birth, strDate);

        }
    };

    @Override
    protected void onDestroy() {
        // Clears the image loader instance for this activity before the base class tears down.
        AsyncLoadImage loadImage = AsyncLoadImage
                .getAysncLoadImageInstance(SpaceEditInfoActivity.this);
        loadImage.clear();
        super.onDestroy();
    }

    @Override
    public void onHttpRespondContent(int what, int statusCode, String content, Header[] headers,
            Object tag) {

        // Hidden first, whatever the request code or outcome.
        CommonUI.hideProgressView();

        // Only code 4 is handled; responses with any other code just close the progress view.
        if (4 == what) {
            // 返回数据结构
            GeneralResponse rsp = new GeneralResponse();
            int status = JSONParser.parse(content, rsp);
            // Both the parse status and the server result must be 0 to count as success.
            if (status == 0 && rsp.result == 0) {
                AppTools.showTost("亲，信息修改成功啦~~");
                // Navigates away the same way the back button does.
                onBackPressed();
            } else {
                AppTools.showTost(R.string.ack_system_error);
            }
        }
    }

    @Override
    public void onException(int what, Exception E, Object tag) {

        CommonUI.hideProgressView();

        // Any failure shows the generic network error, whatever the request code.
        AppTools.showTost(R.string.ack_net_error);
    }
}
