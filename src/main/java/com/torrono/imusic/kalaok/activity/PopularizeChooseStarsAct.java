/*
 * Lets the user pick a star for a promotion activity and confirm a nickname and city before moving
 * on to SuperstarUploadActivity. initData takes the "PopularizeInfo" extra and sends two requests.
 * The works reply, case 122, fills the synopsis text and the rules link. The star list, case 218,
 * builds one image and one matching radio button per star. Next checks both text fields and sends
 * modifyUserInfo; when case 4 reports success, the local UserInfo is updated and the chosen star
 * goes on, through the binding dialog if the user is not logged in. Images load through
 * AsyncLoadImage, and late ones reach onLoaded tagged by a String for the user icon or an Integer
 * index for a star.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryPopularizeHome;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 
* <br>类描述:活动选择明星Activity
* <br>功能详细描述:活动选择明星Activity，进行选择对活动比较适合或者感兴趣的明星
 */
public class PopularizeChooseStarsAct extends PopularizeMainAct
{
	/**
	 * View id given to the Next button so onClick can tell it from the rules link.
	 */
	private static final int NEXT = 17;
	private TextView mSynopsisTv;
	private LinearLayout mStarImages;
	private ArrayList<FindSoundTeacherInfo> mTeacherList;
	private EditText mEditUserName;
	private EditText mEidtUserAddress;
	private RadioGroup mRadioGroup;
	// 将被选中的老师名称id；
	private int selected = 0;
	private String mUserName;
	private String mUserAddrress;
	/**
	 * Parsed works reply; its mZoonInfo supplies the synopsis text and the rules URL, and stays
	 * null until case 122 arrives.
	 */
	private QueryPopularizeHome mQPopularizeWorks;
	private PopularizeInfo mPopuInfo;

	@Override
	protected void initData()
	{
		// The extra is required: its act_code, zone_make and zone_code are read here and in
		// queryPopularizeWorks with no null check.
		mPopuInfo = (PopularizeInfo) getIntent().getSerializableExtra("PopularizeInfo");
		queryPopularizeWorks();
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().querySayStar(mSelf, userID, mPopuInfo.act_code, mPopuInfo.zone_make, mSelf);
	}

	/**
	 * Fills the user icon and the name and city fields from the stored UserInfo. The setText calls
	 * come after the logo checks, so a user without a logo URL also gets empty name and city
	 * fields.
	 */
	@Override
	protected void initAction()
	{
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (null == userInfo)
			return;
		String url = userInfo.m_logo;
		// A null URL, a blank URL or the literal text "null" all count as no logo.
		if (null == url || url.trim().equals("") || url.trim().equals("null"))
			return;
		ImageView imgView = (ImageView) mCentreContainer.findViewById(R.id.choose_star_user_icon);
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		// The raw URL is the load tag, so onLoaded's String branch knows the bitmap is the user
		// icon; a bitmap returned at once is shown here.
		Bitmap bitmap = loadImage.load(AppTools.getTagImageUrl(url, 1), url, 0, 0, this);
		if (null != bitmap)
			imgView.setImageBitmap(bitmap);
		mEditUserName.setText(userInfo.m_nick_name);
		mEidtUserAddress.setText(userInfo.m_local_city);
	}

	/**
	 * Asks for the first 20 works with order type 1 and an empty condition; request code 122
	 * routes the reply to case 122.
	 */
	private void queryPopularizeWorks()
	{
		CommonUI.showProgressView(mSelf);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = "";
		pr.page_code = 1;
		pr.page_row = 20;
		pr.order_type = 1;
		pr.zone_code = mPopuInfo.zone_code;
		Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, 122);
	}

	@Override
	protected void addTitle()
	{
		super.addTitle();
		setTitleName(null, R.drawable.ack_superstar_title);
	}

	@Override
	protected void addTop()
	{
		LinearLayout synopsis = (LinearLayout) LayoutInflater.from(mSelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_popularize_home_synopsis"), null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		synopsis.setLayoutParams(lp);
		mSynopsisTv = (TextView) synopsis.findViewById(R.id.popularize_home_synopsis);
		synopsis.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
		mTopContainer.addView(synopsis);
	}

	@Override
	protected void addCentre()
	{
		LinearLayout center = (LinearLayout) LayoutInflater.from(mSelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_popularize_choose_stars"), null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		center.setLayoutParams(lp);
		mEditUserName = (EditText) center.findViewById(R.id.choose_star_user_name);
		mEidtUserAddress = (EditText) center.findViewById(R.id.choose_star_user_address);
		mRadioGroup = (RadioGroup) center.findViewById(R.id.choose_star_group);
		mStarImages = (LinearLayout) center.findViewById(R.id.star_images_layout);
		mRadioGroup.setOnCheckedChangeListener(onCheckedChanged);
		FrameLayout iconLayout = (FrameLayout) center.findViewById(R.id.choose_star_icon_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
		// Makes the icon frame a square 30% of screen width, e.g. 720 px gives 216 x 216 px.
		params.width = (int) (mScreenWidth * 0.3);
		params.height = (int) (mScreenWidth * 0.3);
		iconLayout.setLayoutParams(params);
		mCentreContainer.addView(center);
	}

	@Override
	protected void addBottom()
	{
		LinearLayout bottom = new LinearLayout(mSelf);
		bottom.setBackgroundResource(R.drawable.ack_zone_option_bottom_bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottom.setLayoutParams(lp);
		bottom.setGravity(Gravity.CENTER);
		bottom.setPadding(0, 10, 0, 10);
		Button btnDelAll = new Button(mSelf);
		btnDelAll.setBackgroundResource(R.drawable.ack_popularizd_user_next);
		btnDelAll.setId(NEXT);
		btnDelAll.setOnClickListener(mSelf);
		bottom.addView(btnDelAll);
		mBottomContainer.addView(bottom);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if (id == NEXT)
		{
			// Both values are trimmed, so input made only of spaces counts as empty and no request
			// is sent.
			mUserName = mEditUserName.getText().toString().trim();
			mUserAddrress = mEidtUserAddress.getText().toString().trim();
			if (mUserName.equals("") || mUserAddrress.equals(""))
			{
				Toast.makeText(this, "请先完善资料,谢谢！", 300).show();
			} else
			{
				UserInfo usrInfo = Home.getInstance(mSelf).getHomeModel().getUserInfo();
				// Without a stored UserInfo nothing is sent and the click has no further effect.
				if (null != usrInfo)
				{
					// Every other field is copied from the stored profile, so the request changes
					// only the nickname and city.
					ModifyUserRequestPackage req = new ModifyUserRequestPackage();
					req.m_user_id = usrInfo.m_user_id;
					req.m_new_user_name = usrInfo.m_user_name;
					req.m_new_sex = usrInfo.m_sex;
					req.m_new_nick_name = mUserName;
					req.m_new_birth_date = usrInfo.m_birth_date;
					req.m_new_local_city = mUserAddrress;
					req.m_new_logo = usrInfo.m_logo;
					req.m_sign_text = usrInfo.m_sign_text;
					req.m_telephone = usrInfo.m_telephone;
					CommonUI.showProgressView(mSelf);
					Home.getInstance(mSelf).getHomeInterface().modifyUserInfo(mSelf, req, mSelf);
				}

			}
		} else if (id == R.id.popularize_home_synopsis_link)
		{
			// The rules link does nothing until the works reply has brought zone info.
			if (null == mQPopularizeWorks || null == mQPopularizeWorks.mZoonInfo)
				return;
			Intent intent = new Intent();
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.rule_url);
			startActivity(intent);
		}

	}

	/**
	 * Returns the star at the selected index, or null when no list has arrived or the index is
	 * past its end; a null is still passed on as "super_star".
	 */
	private FindSoundTeacherInfo getStarName()
	{
		if (null == mTeacherList || selected > mTeacherList.size() - 1)
		{
			return null;
		} else
			return mTeacherList.get(selected);

	}

	private RadioGroup.OnCheckedChangeListener onCheckedChanged = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// checkedId is the RadioButton's view id, which initStarsLayout sets to the star's
			// index in mTeacherList.
			selected = checkedId;
		}
	};

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
	{
		// The progress view is hidden for every reply, whichever request it answers.
		CommonUI.hideProgressView();
		switch (what)
		{
		case 122:
			int error = parsePopuWork(content);
			if (error == 0 && mQPopularizeWorks.mZoonInfo != null)
			{
				mSynopsisTv.setText(mQPopularizeWorks.mZoonInfo.activity_infos);
			}
			break;
		case 4:
			GeneralResponse rsp = new GeneralResponse();
			error = JSONParser.parse(content, rsp);
			if (error != 0)
			{
				AppTools.showTost(R.string.ack_system_error);
				return;
			}
			if (rsp.result == 0)
			{
				// The local profile is changed only after the server reports result 0, so a failed
				// save leaves it unchanged.
				UserInfo usrInfo = Home.getInstance(mSelf).getHomeModel().getUserInfo();
				if (null != usrInfo)
				{
					usrInfo.m_nick_name = mUserName;
					usrInfo.m_local_city = mUserAddrress;
					FindSoundTeacherInfo info = getStarName();
					// 跳转页面
					Bundle bundle = new Bundle();
					bundle.putSerializable("super_star", info);
					bundle.putSerializable("PopularizeInfo", mPopuInfo);
					Intent intent = new Intent(this, SuperstarUploadActivity.class);
					intent.putExtras(bundle);
					// The Intent takes its extras before this check; when not logged in, the
					// bundle also gets "login_class_go" naming the target and goes to
					// initAppBindingDialog instead of starting the activity.
					if (!Home.getInstance(this).getHomeModel().isLogin())
					{
						bundle.putString("login_class_go", SuperstarUploadActivity.class.getName());
						initAppBindingDialog(this, bundle);
					} else
					{
						startActivity(intent);
					}

				}

			}
			break;
		case 218:
			// parseSayStar returns -1 only for parser code 255, so other parser codes still build
			// the layout from whatever the list holds.
			if (parseSayStar(content) != -1)
			{
				initStarsLayout();
			}
			break;
		}
	}

	/**
	 * Returns only 0 or -1, showing the system-error toast when parsing fails or the result is
	 * non-zero.
	 */
	private int parsePopuWork(String content)
	{
		mQPopularizeWorks = new QueryPopularizeHome();
		int error = JSONParser.parse(content, mQPopularizeWorks);
		if (error != 0 || mQPopularizeWorks.result != 0)
		{
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}

	private int parseSayStar(String content)
	{
		mTeacherList = new ArrayList<FindSoundTeacherInfo>();
		// Parser code 255 is turned into -1 with the no-data toast; any other code is returned
		// unchanged.
		int error = JSONParser.parse(content, mTeacherList);
		if (error == 255)
		{
			AppTools.showTost(R.string.ack_not_data);
			error = -1;
		}
		return error;
	}

	/**
	 * <br>功能详细描述:初始化明星形象
	 */
	private void initStarsLayout()
	{
		if (null == mTeacherList || mTeacherList.size() == 0)
			return;
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		for (int i = 0; i < mTeacherList.size(); i++)
		{
			FindSoundTeacherInfo info = mTeacherList.get(i);
			ImageView image = new ImageView(mSelf);
			image.setId(i);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			image.setLayoutParams(lparams);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The Integer tag i lets onLoaded find this image by id in mStarImages when the bitmap
			// arrives later.
			Bitmap bitmap = loadImage.load(AppTools.getTagImageUrl(info.teacher_logo, 0), i, 0, 0, this);
			if (bitmap != null)
			{
				image.setImageBitmap(bitmap);
			}
			mStarImages.addView(image);
			// 添加单选按钮
			RadioButton btn = new RadioButton(mSelf);
			android.widget.RadioGroup.LayoutParams rparams = new android.widget.RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, 1);
			btn.setLayoutParams(rparams);
			btn.setId(i);
			// The transparent button drawable hides the radio circle; the selection marker is
			// drawn below the button as its bottom compound drawable.
			btn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			btn.setText("");
			btn.setGravity(0x00000051);
			btn.setPadding(1, 1, 1, 1);
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ack_btn_radio);
			mRadioGroup.addView(btn);
			if (i == 0)
			{
				btn.setChecked(true);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Scales the bitmap evenly so its width is a fifth of screenWidth; e.g. 720 and a 300 x 400
	 * image give needWidth 144, scale 0.48 and a 144 x 192 result.
	 */
	private Bitmap matrixBitmaps(int screenWidth, Bitmap bitmap)
	{
		// 高
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// 创建操作圖片用的 matrix 物件
		Matrix matrix = new Matrix();
		// 计算缩放后的图片宽度
		int needWidth = screenWidth / 5;
		// 计算缩放比例
		float scaleWidth = (float) needWidth / width;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleWidth);
		// 创建新的图片
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;

	}

	/**
	 * Sends a String-tagged bitmap to the user icon; an Integer-tagged bitmap goes to the star
	 * image with that id, after scaling by matrixBitmaps.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		if (null != bitmap)
		{
			if (tag instanceof String)
			{
				ImageView imgView = (ImageView) mCentreContainer.findViewById(R.id.choose_star_user_icon);
				imgView.setImageBitmap(bitmap);
			} else if (tag instanceof Integer)
			{
				ImageView imgView = (ImageView) mStarImages.findViewById((Integer) tag);
				imgView.setImageBitmap(matrixBitmaps(mScreenWidth, bitmap));
			}

		}

	}

}
