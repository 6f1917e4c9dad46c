/*
 * Shows the logged-in user's account name and the binding state of four login types
 * ("phone_number", "qq_weibo", "sina_weibo", "renren_weibo"), and lets the user bind or unbind
 * each one. Every resume reloads the user data and then asks the server for the bound list. Server
 * replies arrive in onHttpRespondContent, which sets four boolean flags and then repaints the rows
 * through refreshBoundView. Binding goes through third-party authorization (the onComplete
 * callback or the request-code-2 activity result) or an IMSI phone lookup, and ends in
 * registeWeiboUser; unbinding goes through a confirmation dialog and userRemoveBind.
 * m_currentBound remembers which type a pending bind is for, so the success reply can set the
 * right flag.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.RemoveUserBindResonsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Serves as its own AppShare auth listener and its own HTTP listener: every server call made here
 * passes this, so replies come back to onHttpRespondContent or onException.
 */
public class SpaceAccountActivity extends BaseActivity implements AppShare.IAuthListener, OnHttpResponseListener
{
    /**
     * Set in onCreate and cleared on the first onResume, so click listeners are wired once while
     * data and the name label are rebuilt on every resume.
     */
    private boolean m_isFirstCreate = false;

    /**
     * Filled from the login account in initData and again after the name editor returns (request
     * 1001); passed to registeWeiboUser as the user id and name.
     */
    private String m_userID;
    private String m_userName;
    
    /**
     * All start false. refreshBoundStatus only sets them true and refreshRemoveBindStatus only
     * sets them false; onResume does not reset them, so a type missing from a later bound list
     * keeps its earlier flag. They decide whether a row click binds or opens the unbind dialog,
     * and how refreshBoundView paints each row.
     */
    private boolean m_isPhoneBound = false, m_isTencentBound = false, m_isSinaBound = false, m_isRenRenBound = false;
    /**
     * Comes from the bound list's "phone_number" entry (its m_uid) or from the IMSI lookup.
     * refreshBoundView shows it in preference to UserInfo.m_telephone, and a successful bind reply
     * copies it into the user info and caches.
     */
    private String m_phone_number;
    
    /**
     * Type key of the bind in progress, set just before authorization or the IMSI lookup starts,
     * so the bind success reply can pass it to refreshBoundStatus; null until the first bind click
     * and never cleared afterwards.
     */
    private String m_currentBound = null;
    
    /**
     * Replaced by a new instance on every initData; onComplete and onActivityResult also create
     * one if it is still null.
     */
    private AppShare m_appShare = null;
    
    /**
     * Unbind confirmation dialog, created lazily on first use and then reused; initDialog replaces
     * its click listener, title and messages on every call.
     */
    private N_CustomPopView m_dialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The layout is looked up by name through MyReSources, while the views inside it are found
        // through generated R ids.
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_space_home_account_info"));
        
        m_isFirstCreate = true;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Runs on every resume, including returns from the login, name-edit and authorization
        // screens, before any data or view work.
        AppTools.setGlobalControlIsLock(true);
        
        // On first resume clicks are wired; later resumes (for example back from
        // LoginPhoneActivity) only reload the account fields and the name label.
        if (m_isFirstCreate)
        {
            m_isFirstCreate = false;
            
            initData();
            initView();
            loadAllViewOnClick();
        }
        else
        {
            initData();
            initView();
        }
        
        // Always re-queries the bound list, so flags and rows reflect the server after any return
        // to this screen; the progress view it shows is hidden by onHttpRespondContent or
        // onException.
        queryAccountBound();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        AppTools.setGlobalViewIsLock(false);
    }
    
    /**
     * 数据相关的成员变量的初始化
     */
    protected void initData()
    {
        m_appShare = new AppShare();
        
        // With no login account, m_userID and m_userName keep their previous values, which are
        // null on first creation.
        LoginAccount l_acc = Home.getInstance(this).getHomeModel().getLoginAccount();
        
        if (null != l_acc)
        {
            m_userID = l_acc.m_userID;
            m_userName = l_acc.m_userName;
        }
    }
    
    /**
     * 设置ControlItem的初始状态
     */
    protected void initView()
    {
    	//ACKNAME
        TextView l_text_ack = (TextView) findViewById(R.id.tv_account_ack);
        
        // The name row always uses the highlighted color; only its text follows m_userName.
        l_text_ack.setTextColor(getResources().getColor(R.color.ack_n_pink));
        l_text_ack.setText(m_userName);
        
    }
    
    protected void loadAllViewOnClick()
    {
        CommonUI.setViewOnClick(this, R.id.iv_menu, m_onClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_space_account_telephone, m_onClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_space_account_tencent, m_onClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_space_account_sina, m_onClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_space_account_renren, m_onClickListener);
        CommonUI.setViewOnClick(this, R.id.layout_space_account_ack, m_onClickListener);
    }
    
    /**
     * Dispatches on view id. Each binding row starts a bind when its flag is false and opens the
     * unbind dialog for that type when it is true.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            
            if (id == R.id.iv_menu)
            {
                onBackPressed();
            }
            else if (id == R.id.layout_space_account_ack)
            {
                Intent intent = new Intent(SpaceAccountActivity.this, AckEditAct.class);
                // Request code 1001 is matched in onActivityResult, which reloads the name and
                // repaints the bound rows.
                startActivityForResult(intent, 1001);
            }
            else if (id == R.id.layout_space_account_telephone)
            {
                if (!m_isPhoneBound) //绑定
                {
                    /**
                     * 当IMSI存在的时候，就查询绑定的手机号码，查到后弹出提示框
                     * 如果没有就直接跳到手机登录绑定界面
                     * */
                    String imsi = CommonTools.getImsi(SpaceAccountActivity.this);
                    
                    // A null or empty IMSI skips the server lookup and opens LoginPhoneActivity
                    // directly, with login_phone_type 2 and this class as the screen to return to.
                    if (imsi != null && !"".equals(imsi))
                    {
                        // 在接口查询回调中实现此动作m_isPhoneBound = true;
                        m_currentBound = "phone_number";
                        
                        findPhoneFromImsi(imsi);
                    }
                    else // 不存在IMSI，跳转到手机号码登录界面
                    {
                        Bundle data = new Bundle();
                        
                        data.putString("login_class_go", SpaceAccountActivity.class.getName());
                        data.putInt("login_phone_type", 2);
                        
                        Home.getInstance(SpaceAccountActivity.this).getHomeView().appShowWindow(SpaceAccountActivity.this, LoginPhoneActivity.class, data);
                    }
                }
                else
                {
                	initDialog("phone_number");
                }
            }
            else if (id == R.id.layout_space_account_tencent)
            {
                if (!m_isTencentBound)
                {
                    m_currentBound = "qq_weibo";
                    
                    // The 2 passed here is the same value onActivityResult compares against both
                    // requestCode and resultCode in its qq_weibo branch.
                    m_appShare.startQQAuth(SpaceAccountActivity.this, 2);
                }
                else
                {
                	initDialog("qq_weibo");
                }
            }
            else if (id == R.id.layout_space_account_sina)
            {
                if (!m_isSinaBound)
                {
                    m_currentBound = "sina_weibo";
                    
                    // This activity is handed in as the IAuthListener, and its onComplete stores
                    // the auth info and registers the bind using the bundle's login_type.
                    m_appShare.startSina(SpaceAccountActivity.this, SpaceAccountActivity.this);
                }
                else
                {
                    initDialog("sina_weibo");
                }
            }
            else if (id == R.id.layout_space_account_renren)
            {
                if (!m_isRenRenBound)
                {
                    m_currentBound = "renren_weibo";
                    
                    m_appShare.startRenren(SpaceAccountActivity.this, SpaceAccountActivity.this);
                }
                else
                {
                    initDialog("renren_weibo");
                }
            }
            
        }
    };
    /**
     * 取消绑定提示对话框
     */
    private void initDialog(final String type)
    {
    	// Created only once; a second unbind click reuses the same dialog instance.
    	if(m_dialog == null)
    	{
	    	m_dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
	    	m_dialog.setPopType(1);
    	}
    	
    	// The listener is replaced on each call so the confirm button captures the current type.
    	// Confirm calls userRemoveBind and dismisses only for the four known type keys; any other
    	// type leaves the dialog open.
    	m_dialog.setClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				
				if (id == R.id.iv_cancel)
				{
					m_dialog.dismiss();
				}
				else if (id == R.id.tv_sure)
				{
					if("qq_weibo".equals(type)||"renren_weibo".equals(type))
					{
						userRemoveBind(type);
						m_dialog.dismiss();
					}else if("sina_weibo".equals(type)){
						userRemoveBind(type);
						m_dialog.dismiss();
					}else if("phone_number".equals(type))
					{
						userRemoveBind(type);
						m_dialog.dismiss();
					}
				}
			}
		});
    	
    	m_dialog.setTitleString("取消绑定");
    	m_dialog.setSureTextString("解除绑定");
    
    	ArrayList<String> msgs = new ArrayList<String>();
    	
    	// When exactly one type is bound, that type is the one being unbound, because the dialog
    	// opens only for a bound row, so a loss warning replaces the per-type question. Example:
    	// only the phone is bound, so the count is 1 and the warning is shown.
    	if(isLastBind())
    	{
    		msgs.add("注意： 若取消绑定，账号将易丢失，");
    		msgs.add("是否继续?");
    	}else{
    		if ("qq_weibo".equals(type))
    		{
    			msgs.add("是否解除QQ账号绑定?");
    		}else if("renren_weibo".equals(type)){
    			msgs.add("是否解除人人网账号绑定?");
    		}else if("sina_weibo".equals(type)){
    			msgs.add("是否解除新浪微博账号绑定?");
    		}else if("phone_number".equals(type))
    		{
    			msgs.add("是否解除手机号码绑定?");
    		}
    	}
    	m_dialog.setHintString(msgs,1);
    	m_dialog.show();
    }
    
    /**
     * One-off informational dialog built fresh on each call, unlike the reused m_dialog; both the
     * cancel and the confirm button only dismiss it.
     */
    private void initCustomDialog(String title, String str)
    {
        final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
        dialog.setPopType(1);
        dialog.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();

                if (id == R.id.iv_cancel)
                {
                    dialog.dismiss();
                }
                else if (id == R.id.tv_sure)
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.setTitleString(title);

        ArrayList<String> msgs = new ArrayList<String>();
        msgs.add(str);
        dialog.setHintString(msgs, -1);
        dialog.show();
    }
    
    /**
     * 判断是否是最后一个绑定账号
     */
    private boolean isLastBind()
    {
    	// Counts the four flags and reports true only for a count of exactly one. Example: phone
    	// and "sina_weibo" bound gives 2, so false; nothing bound gives 0, also false.
    	int bind_num = 0;
    	if(m_isPhoneBound){
    		bind_num++;
    	}
    	if(m_isRenRenBound){
    		bind_num++;
    	}
    	if(m_isSinaBound){
    		bind_num++;
    	}
    	if(m_isTencentBound){
    		bind_num++;
    	}
    	return bind_num == 1;
    }
    /**
     * 绑定页面，解除绑定账户信息（type="phone_number", "qq_weibo", "sina_weibo", "renren_weibo"）
     */
    private void userRemoveBind(String type)
    {
    	// 获取用户的登录账号
        UserInfo user = Home.getInstance(this).getHomeModel().getUserInfo();
        // If the user info or its name is null, nothing is sent and no progress view appears, so
        // the click has no visible effect.
        if (user != null)
        {
            String username = user.m_user_name;

            if (username != null)
            {
                CommonUI.showProgressView(this);
                // Sends the name from UserInfo.m_user_name, not the login-account m_userName used
                // by registeWeiboUser.
                Home.getInstance(this).getHomeInterface().removeUserBind(this, username,type, this);
            }
        }
    }
    
    /*********************Method to send to the server for verification*******************/
    /**
     * 
     * 发送IMSI到网络查询
     */
    private void findPhoneFromImsi(String imsi)
    {
        CommonUI.showProgressView(this);
        // The progress view is hidden by whichever listener callback receives the reply.
        Home.getInstance(this).getHomeInterface().findPhoneFromImsi(this, imsi, this);
    }

    /**
     * queryAccountBound绑定的第三方账号数据
     */
    private void queryAccountBound()
    {
    	// 获取用户的登录账号
        UserInfo user = Home.getInstance(this).getHomeModel().getUserInfo();
        if (user != null)
        {
        	String user_id = user.m_user_id;
        	String login_name = user.m_user_name;
        	// Both the id and the name must be non-null; otherwise no request is made and the
        	// flags and rows stay as they are.
        	if(user_id != null && login_name != null)
        	{
        	    CommonUI.showProgressView(this);
        	    Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name, this);
        	}
            
        }
        
    }
    
    /*********************Override method in the AppShare.IAuthListener*******************/
    /**
     * This method must be to write those other account authentication information, QQ,Sina
     * or RenRen
     * @param values
     */
    @Override
    public void onComplete(Bundle values)
    {
        String uuID = values.getString("uid");
        String access_token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String login_type = values.getString("login_type");
        
        values.putString("uid", uuID);
        values.putString("access_token", access_token);
        values.putString("expires_in", expires_in);
        values.putString("login_type", login_type);
        
        if(null == m_appShare)
        {
            m_appShare = new AppShare();
        }

        // login_type taken from the bundle chooses both where the auth info is written and which
        // type registeWeiboUser binds; m_currentBound is not consulted on this path.
        m_appShare.writeAuthInfo(this, login_type, values);

        // Registers the bind with the id and name loaded in initData or refreshed after the name
        // editor.
        registeWeiboUser(login_type, uuID, m_userID, m_userName);
    }

    @Override
    public void onFail()
    {
        
    }
    
    /************Method execute after the successful login third-party Weibo account, ****************/
    /**
     * 
     * 发到服务端进行验证
     * 
     * @param openWeiboType
     *            参数名：登录类型 说明：（sina_weibo/qq_weibo/renren_weibo/phone_number）
     * @param uID
     *            参数名：登录唯一标识 说明：（各微博平台每个用户openid/手机号码）
     * @param userID
     *            参数名：用户ID
     * @param userName
     *            参数名：用户昵称
     */
    protected void registeWeiboUser(String openWeiboType, String uID, String userID, String userName)
    {
        // Collects client metadata for the bind request: the configured code, the app version
        // name, and the stored "user_province" preference from config.dat, which is an empty
        // string when absent.
        String systemCode = AppTools.getConfigCode(this);
        String version = CommonTools.getVersionName(this);
        String city = CommonTools.readPreference("user_province", "", SpaceAccountActivity.this, "config.dat");
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission at run time and throws
        // SecurityException without it.
        String devID = tManager.getDeviceId();
        CommonUI.showProgressView(this);
        // "android_mobile" is sent as a fixed value together with the collected metadata; the
        // progress view shown just before is hidden when the reply arrives.
        Home.getInstance(this).getHomeInterface().registeWeiboUser(this, openWeiboType, uID, userID, userName,
                "android_mobile", systemCode, version, city, devID, this);
    }
    
    /**
     * 腾讯微博授权返回，以及修改Ack名称返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only request code 2 with result code 2 is handled as the qq_weibo authorization; an
        // OAuthV2 status of 0 is taken as success, and any other status is ignored.
        if (requestCode == 2) 
        {
            if (resultCode == 2)
            {
                // Reads the serialized OAuthV2 object from the "oauth" extra of the returned
                // Intent.
                OAuthV2 oauth = (OAuthV2) data.getExtras().getSerializable("oauth");
                if (oauth.getStatus() == 0) 
                {
                	// Builds the same four keys that onComplete receives, with login_type fixed to
                	// "qq_weibo", so both authorization paths store auth info in the same shape.
                	Bundle values = new Bundle();

                    String uuID = oauth.getOpenid();
    				String access_token = oauth.getAccessToken();
    				String expires_in = oauth.getExpiresIn();
    				
    		        values.putString("uid", uuID);
    		        values.putString("access_token", access_token);
    		        values.putString("expires_in", expires_in);
    		        values.putString("login_type", "qq_weibo");
    		        
    				 if(null == m_appShare)
    		        {
    		            m_appShare = new AppShare();
    		        }
    				 
    		        m_appShare.writeAuthInfo(this, "qq_weibo", values);
    				
    			    registeWeiboUser("qq_weibo", uuID, m_userID, m_userName);
                }
            }
        }
        else if(requestCode == 1001)
        {
        	// Updates only when the editor returned an Intent, and ignores the result code. The
        	// name label itself is refreshed by initView in the onResume that follows this
        	// callback.
        	if (data != null)
  			{
  				LoginAccount l_acc = Home.getInstance(this).getHomeModel().getLoginAccount();

  				if (null != l_acc)
  				{
  					m_userID = l_acc.m_userID;
  					m_userName = l_acc.m_userName;
  				}
  				refreshBoundView();
  			}
        }
    }
    /**
     * Repaints the four rows from the flags. Bound rows use the highlight color; the three
     * third-party rows also get the "has bounding" text and a selected icon, while the phone row
     * shows the number instead.
     */
    private void refreshBoundView()
    {
    	//telephone
    	if(m_isPhoneBound){
    		TextView textView = (TextView) findViewById(R.id.tv_account_telephone);
			
    		textView.setTextColor(getResources().getColor(R.color.ack_n_pink));
    	
    		//优先使用绑定列表中的手机号码，为空时从Home中获取
    		if (m_phone_number != null && !"".equals(m_phone_number))
    		{
    		    textView.setText(m_phone_number);
    		}
    		else
    		{
    		    // Falls back to UserInfo.m_telephone; with no user info the phone text stays as it
    		    // was.
    		    UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
    		    
                if (userInfo != null)
                {
                    String phone = userInfo.m_telephone;
                    
                    textView.setText(phone);
                }
    		}
    	}else{
    		TextView textView = (TextView) findViewById(R.id.tv_account_telephone);
    		
    		textView.setTextColor(getResources().getColor(R.color.ack_n_not_bunding));
    		textView.setText(getResources().getString(R.string.ack_n_not_bounding));
		}
    	
    	//tencent
    	TextView textView = (TextView) findViewById(R.id.tv_account_tencent);
    	ImageView iv_Selected = (ImageView)findViewById(R.id.iv_space_account_tencent_tag);
    	if(m_isTencentBound){
    		textView.setTextColor(getResources().getColor(R.color.ack_n_pink));
    		textView.setText(getResources().getString(R.string.ack_n_has_bounding));
    		iv_Selected.setBackgroundResource(R.drawable.ack_n_selected);
    	}else{
    		textView.setTextColor(getResources().getColor(R.color.ack_n_not_bunding));
    		textView.setText(getResources().getString(R.string.ack_n_not_bounding));
    		iv_Selected.setBackgroundResource(R.drawable.ack_n_item_more_s);
    	}
    	//sina
    	textView = (TextView) findViewById(R.id.tv_account_sina);
    	iv_Selected = (ImageView)findViewById(R.id.iv_space_account_sina_tag);
    	if(m_isSinaBound){
    		textView.setTextColor(getResources().getColor(R.color.ack_n_pink));
    		textView.setText(getResources().getString(R.string.ack_n_has_bounding));
    		iv_Selected.setBackgroundResource(R.drawable.ack_n_selected);
    	}else{
    		textView.setTextColor(getResources().getColor(R.color.ack_n_not_bunding));
    		textView.setText(getResources().getString(R.string.ack_n_not_bounding));
    		iv_Selected.setBackgroundResource(R.drawable.ack_n_item_more_s);
    	}
    	//renren
    	textView = (TextView) findViewById(R.id.tv_account_renren);
    	iv_Selected = (ImageView)findViewById(R.id.iv_space_account_renren_tag);
    	if(m_isRenRenBound){
    		textView.setTextColor(getResources().getColor(R.color.ack_n_pink));
    		textView.setText(getResources().getString(R.string.ack_n_has_bounding));
    		iv_Selected.setBackgroundResource(R.drawable.ack_n_selected);
    	}else{
    		textView.setTextColor(getResources().getColor(R.color.ack_n_not_bunding));
    		textView.setText(getResources().getString(R.string.ack_n_not_bounding));
    		iv_Selected.setBackgroundResource(R.drawable.ack_n_item_more_s);
    	}
    }
    /**
     * Only ever sets a flag to true; a null or unknown type changes nothing.
     */
    private void refreshBoundStatus(String type)
    {
        if ("phone_number".equals(type))
        {
            m_isPhoneBound = true;
        }
        else if ("qq_weibo".equals(type))
        {
            m_isTencentBound = true;
        }
        else if ("sina_weibo".equals(type))
        {
            m_isSinaBound = true;
        }
        else if ("renren_weibo".equals(type))
        {
            m_isRenRenBound = true;
        }
        else if ("phone_number".equals(type))
        {
            m_isPhoneBound = true;
        }
    }
    /**
     * Clears the flag for the type, deletes its stored auth entries and shows a toast. An unknown
     * type still shows the toast, with an empty name.
     */
    private void refreshRemoveBindStatus(String type)
    {
    	String str = "";
        if ("phone_number".equals(type))
        {
            m_isPhoneBound = false;
            str = "电话号码";
            removeShareAuth("phone_number");
            
        }
        else if ("qq_weibo".equals(type))
        {
            m_isTencentBound = false;
            str = "腾讯微博";
            removeShareAuth("qq_weibo");
        }
        else if ("sina_weibo".equals(type))
        {
            m_isSinaBound = false;
            str = "新浪微博";
            removeShareAuth("sina_weibo");
        }
        else if ("renren_weibo".equals(type))
        {
            m_isRenRenBound = false;
            str = "人人网";
            removeShareAuth("renren_weibo");
        }
        AppTools.showTost("解绑"+str+"成功");
    }
	private void removeShareAuth(String login_type)
	{
		// Keys are built as type plus "_" plus field, for example "qq_weibo_uid" and
		// "qq_weibo_access_token", all in weibo_info.dat.
		CommonTools.removePreference(login_type+"_"+"uid", this, "weibo_info.dat");
		CommonTools.removePreference(login_type+"_"+"access_token", this, "weibo_info.dat");
        CommonTools.removePreference(login_type+"_"+"expires_in", this, "weibo_info.dat");
        CommonTools.removePreference(login_type+"_"+"login_type", this, "weibo_info.dat");
	}
    /**
     * A null list returns without repainting. Entries only turn flags on, and a "phone_number"
     * entry also supplies m_phone_number from its m_uid, with the last such entry winning.
     */
    private void refreshBoundList(ArrayList<BoundInfo> m_boundList)
    {
        if (m_boundList == null)
        {
            return;
        }
        
        int size = m_boundList.size();
        
        for (int i = 0; i < size; i++)
        {
            BoundInfo boundInfo = m_boundList.get(i);
            
            if (boundInfo != null)
            {
                refreshBoundStatus(boundInfo.m_partner);
                
                if ("phone_number".equals(boundInfo.m_partner))
                {
                    m_phone_number = boundInfo.m_uid;
                }
            }
        }
        
        // Repaints once, after every entry has been applied.
        refreshBoundView();
    }
    /**
     * 跳转到手机号码登录界面
     */
    private void initToLoginPhoneActivity()
    {
        // 从绑定页面去登录
        Bundle data = new Bundle();

        // Same extras as the direct navigation from the phone row click: login_phone_type 2 and
        // this class name as the screen to return to.
        data.putInt("login_phone_type", 2);
        data.putString("login_class_go", this.getClass().getName());

        Home.getInstance(SpaceAccountActivity.this).getHomeView().appShowWindow(this, LoginPhoneActivity.class, data);
    }
    
    /**
     * Offers the number found by the IMSI lookup. Confirm binds it through registeWeiboUser with
     * "phone_number" and the number as the uID; "other phone" opens the phone login screen; both
     * cancel buttons only dismiss.
     */
    private void phoneDialogLogin(final String openID, final String userID, final String username, final String password)
    {
        final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
        // Pop type 3 is used only for this dialog; the other dialogs here use type 1.
        dialog.setPopType(3);
        
        dialog.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();

                if (id == R.id.iv_cancel)
                {
                    dialog.dismiss();
                }
                else if (id == R.id.tv_sure)
                {
                    // 以检测到的手机号码进行绑定
                    registeWeiboUser("phone_number", openID, userID, username);
                    
                    dialog.dismiss();
                }
                else if (id == R.id.tv_other_phone)
                {
                    // 使用其他手机号码，跳到登录界面
                    initToLoginPhoneActivity();

                    dialog.dismiss();
                }
                else if (id == R.id.tv_cancel)
                {
                    dialog.dismiss();
                }
            }
        });
        
        dialog.setTitleString("\u7d81\u5b9a\u63d0\u793a");
        
        ArrayList<String> msgs = new ArrayList<String>();
        msgs.add("已检测到您的电信手机号码为");
        
        dialog.setHintString(msgs, 1);
        
        // The detected number is handed to the dialog separately from the hint text.
        dialog.setPhoneNumber(openID);
        
        dialog.show();
    }
    /************************************onHttpRespondContent*******************************************/
    @Override
    public void onHttpRespondContent(int what, int httpStatus, String content, Header[] headers, Object object)
    {
        // Hidden first, for every reply, whatever its what code.
        CommonUI.hideProgressView();
        
        // Reply parsed as a GeneralResponse. A nonzero parse return with result 1 shows the
        // already-bound dialog, and any other failure a system error toast. On success, the phone
        // copy, the binding mark and the flag update run.
        if (213 == what)
        {
            GeneralResponse rsp = new GeneralResponse();

            int ret = JSONParser.parse(content, rsp);

            if (ret != 0)
            {
                if(rsp.result == 1)
                {
                    initCustomDialog("绑定提示", "亲，该帐号已经绑定了用户,请解绑之后重试!");
                }
                else
                {
                	AppTools.showTost(R.string.ack_system_error);
                }
            }
            else
            {
                // Runs for any bound type, not only phone, whenever a phone number is known. The
                // number is written into the user info, saved to the user cache, and stored in
                // JsonLocalCache keyed by user id.
                if (!AppTools.isNull(m_phone_number))
                {
                	UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
                    
                    if(userInfo != null)
                    {
                        userInfo.m_telephone = m_phone_number;

                        Home.getInstance(this).getHomeModel().m_user_info = userInfo;
                        
                        // 更新用户信息缓存
                        AppTools.saveUserInfoToCache(userInfo);
                        
                        // 更新JsonLocalCache中的存储
                        JsonLocalCache jCache = JsonLocalCache.getInstance();
                        
                        if (jCache != null)
                        {
                            String user_id = userInfo.m_user_id;
                            
                            jCache.addData(user_id, m_phone_number);
                        }
                    }
                }
                
                LoginAccount l_acc = Home.getInstance(this).getHomeModel().getLoginAccount();

                if (null != l_acc)
                {
                    // After the null check through getLoginAccount, writes the m_login_account
                    // field directly to mark that the account has a binding.
                    Home.getInstance(this).getHomeModel().m_login_account.m_isBinding = true;
                }
                
                // 为界面设置默认状态
                refreshBoundStatus(m_currentBound);
                
                refreshBoundView();
            }
        }
        else if (61 == what)
        {
            // A parse failure or a nonzero result returns silently, leaving flags and rows as they
            // were.
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();

            int ret = JSONParser.parse(content, rsp);

            if (ret != 0)
            {
                return;
            }

            if (rsp.result != 0)
            {
                return;
            }
            
            // 判断是否有绑定账号设定账号绑定的标记
            if (rsp.m_userBoundList != null && rsp.m_userBoundList.size() > 0)
            {
                LoginAccount l_acc = Home.getInstance(this).getHomeModel().getLoginAccount();

                if (null != l_acc)
                {
                    Home.getInstance(this).getHomeModel().m_login_account.m_isBinding = true;
                }
            }
            
            // A null list is handled inside refreshBoundList, which then returns without
            // repainting.
            refreshBoundList(rsp.m_userBoundList);
        }
        /**
         * 根据IMSI查询手机号码
         */
        else if (what == 73)
        {
        	// A parse failure, a nonzero result or an empty number all fall back to the phone
        	// login screen; a number found with no login account does nothing.
        	FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
            
            int ret = JSONParser.parse(content, rsp);
                
            Bundle data = new Bundle();
            
            if (ret != 0)
            {
                data.putString("login_class_go", SpaceAccountActivity.class.getName());
                data.putInt("login_phone_type", 2);
                
                Home.getInstance(SpaceAccountActivity.this).getHomeView().appShowWindow(SpaceAccountActivity.this, LoginPhoneActivity.class, data);
            }
            else if (rsp.result != 0)
            {
                data.putString("login_class_go", SpaceAccountActivity.class.getName());
                data.putInt("login_phone_type", 2);
                
                Home.getInstance(SpaceAccountActivity.this).getHomeView().appShowWindow(SpaceAccountActivity.this, LoginPhoneActivity.class, data);
            }
            else
            {
                // Overwrites m_phone_number even when the lookup returned null or empty.
                m_phone_number = rsp.phoneNumber;
                
                if (m_phone_number != null && !"".equals(m_phone_number))
                {
                    LoginAccount l_acc = Home.getInstance(this).getHomeModel().getLoginAccount();
    
                    if (null != l_acc)
                    {
                        phoneDialogLogin(m_phone_number, l_acc.m_userID, l_acc.m_userName, l_acc.m_userPassword); // 登录
                    }
                }
                else
                {
                    data.putString("login_class_go", SpaceAccountActivity.class.getName());
                    data.putInt("login_phone_type", 2);
                    
                    Home.getInstance(SpaceAccountActivity.this).getHomeView().appShowWindow(SpaceAccountActivity.this, LoginPhoneActivity.class, data);
                }
            }
        	
        }
        else if (what == 92)
        {
        	// On success, the JsonLocalCache entry for the current user id is removed and the flag
        	// named by rsp.type from the reply, not by the dialog, is cleared before the repaint.
        	// Result 1 shows the only-binding dialog even if parsing failed.
        	RemoveUserBindResonsePackage rsp = new RemoveUserBindResonsePackage();
        	
            int ret = JSONParser.parse(content, rsp);
            
            if (ret == 0 && rsp.result == 0)
            {
            	// 更新JsonLocalCache中的存储
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                
                if (jCache != null)
                {
                	String user_id = Home.getInstance(this).getHomeModel().getUserId();
                	
                    jCache.removeData(user_id);
                }
                refreshRemoveBindStatus(rsp.type);
                refreshBoundView();
            }
            else if(rsp.result == 1)// 该帐号是用户唯一绑定的帐号，不允许被解绑哦!
            {
                initCustomDialog("绑定提示", "\u4eb2\uff0c\u8fd9\u662f\u552f\u4e00\u7684\u7ed1\u5b9a\u8d26\u53f7\uff0c\u4e0d\u80fd\u89e3\u7ed1\u5594~~");
            }
            else
            {
            	AppTools.showTost(R.string.ack_system_error);
            }
           
        }
    }

    /**
     * Any request failure ends here: the progress view is hidden and a network error toast is
     * shown, with no flag changed.
     */
    @Override
    public void onException(int what, Exception e, Object object)
    {
        CommonUI.hideProgressView();
        
        AppTools.showTost(R.string.ack_net_error);
    }
    
}
