/*
 * Full-screen dialog whose single inflated layout holds a panel that can be switched between plain
 * hint text, confirm buttons, a phone number, a verification input and a key/value input pair. The
 * constructor inflates the layout, sizes it from the Activity's display and caches every section,
 * so the setters can be called straight after construction. setPopType picks which sections are
 * visible, and one click listener is shared by every button. Touches on the backdrop drag the
 * panel vertically. Touching an input moves the panel and saves its first top margin, which
 * dismiss restores; show and dismiss also hide and re-show the app's global control.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

/**
 * 自定义Dialog弹窗
 */
public class N_CustomPopView extends Dialog {

	private Context mContext;
	private LayoutInflater mInflater;
	private RelativeLayout mMainLayout;
	private RelativeLayout mWholeLayout;
	private TextView mTitleText;
	private ImageView mCancleImage;
	private LinearLayout mHintLayout;
	private LinearLayout mPhoneLayout;
	private RelativeLayout mControlLayout;
	private LinearLayout mVerifyLayout;
	private LinearLayout mKeyLayout;
	private LinearLayout mValueLayout;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Layout mode passed to setPopType, 0 to 6; any other value leaves section visibility
	 * unchanged.
	 */
	private int mType;
	/**
	 * Read by dismiss: when false the global control hidden in show stays hidden.
	 */
	private boolean mIsNeedShowControl = true;
	private View.OnClickListener mListener;
	/**
	 * Panel top margin saved the first time an input is touched; 0 means nothing is saved, so
	 * dismiss skips the restore.
	 */
	private int mTopMargin;
	
	public N_CustomPopView(Context context) {
		super(context);
		initContext(context);
	}

	public N_CustomPopView(Context context, int theme) {
		super(context, theme);
		initContext(context);
	}

	@Override
	public void show() {
		AppTools.hideGlobalControl();
		// mScreenWidth and mScreenHeight are -1 when the context is not an Activity, and -1 is the
		// MATCH_PARENT value, so the window still fills its parent.
		this.getWindow().setLayout(mScreenWidth, mScreenHeight);
		super.show();
	}

	@Override
	public void dismiss() {
		// The margin saved by upDialog is restored after the dialog closes, so the next show
		// starts from the original position.
		super.dismiss();
		if(mIsNeedShowControl) {
			AppTools.showGlobalControl();
		}
		if(mTopMargin != 0) {
			resetDialog();	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden until an input is focused, and the window pans instead of
		// resizing so the full-screen layout keeps its size.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
									 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	/**
	 * The order matters: the size must be known before the layout is inflated and given layout
	 * params, and initView looks up children in mMainLayout, so it runs after setContentView.
	 */
	private void initContext(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		
		initWidth(context);
		initMainLayout();
		setContentView(mMainLayout);
		initView();
	}

	private void initWidth(Context context) {
		if(context instanceof Activity) {
			DisplayMetrics dpm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dpm);
			mScreenWidth = dpm.widthPixels;
			mScreenHeight = dpm.heightPixels;
		} else {
			mScreenWidth = -1;
			mScreenHeight = -1;
		}
	}

	private void initMainLayout() {
		mMainLayout = (RelativeLayout)mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(),
																		"layout", "ack_n_custom_pop"), null);
		// The whole-screen root gets the measured pixel size, or -1 (MATCH_PARENT) in both
		// directions when no Activity is available.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);

		mMainLayout.setLayoutParams(lp);
		mWholeLayout = (RelativeLayout)mMainLayout.findViewById(R.id.layout_whole);
		// The root consumes every touch, so touches outside the panel drag it instead of reaching
		// anything else.
		mMainLayout.setOnTouchListener(mTouchListener);
	}
	
	private void initView() {
		mTitleText = (TextView)mMainLayout.findViewById(R.id.tv_title);
		mCancleImage = (ImageView)mMainLayout.findViewById(R.id.iv_cancel);
		mHintLayout = (LinearLayout)mMainLayout.findViewById(R.id.layout_hint);
		
		mPhoneLayout = (LinearLayout)mMainLayout.findViewById(R.id.layout_phone);
		TextView tvPhone = (TextView) mPhoneLayout.findViewById(R.id.tv_phone);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvPhone.getLayoutParams();
		// Each input row scales to 112 of every 1280 screen pixels, e.g. 1920 px high gives
		// 1920*112/1280 = 168 px; with a height of -1 integer division gives 0.
		lp.height = mScreenHeight * 112 / 1280;
		tvPhone.setLayoutParams(lp);
		
		mVerifyLayout = (LinearLayout)mMainLayout.findViewById(R.id.layout_verify);
		EditText edtVerify = (EditText) mVerifyLayout.findViewById(R.id.edt_verify);
		lp = (LinearLayout.LayoutParams) edtVerify.getLayoutParams();
		lp.height = mScreenHeight * 112 / 1280;
		edtVerify.setLayoutParams(lp);
		// The three inputs share one listener that moves the panel up before the field takes
		// focus.
		edtVerify.setOnTouchListener(mEditOnTouchListener);
		
		mKeyLayout = (LinearLayout) mMainLayout.findViewById(R.id.layout_key);
		EditText key = (EditText) mKeyLayout.findViewById(R.id.edt_key);
		lp = (LinearLayout.LayoutParams) key.getLayoutParams();
		lp.height = mScreenHeight * 112 / 1280;
		key.setLayoutParams(lp);
		key.setOnTouchListener(mEditOnTouchListener);
		
		mValueLayout = (LinearLayout) mMainLayout.findViewById(R.id.layout_value);
		EditText value = (EditText) mValueLayout.findViewById(R.id.edt_value);
		lp = (LinearLayout.LayoutParams) value.getLayoutParams();
		lp.height = mScreenHeight * 112 / 1280;
		value.setLayoutParams(lp);
		value.setOnTouchListener(mEditOnTouchListener);
		
		mControlLayout = (RelativeLayout) mMainLayout.findViewById(R.id.layout_control);
	}
	
	/**
	 * Last touch Y inside the root during a drag; each move event uses the change since this
	 * value.
	 */
	private int mHoldY;
	/**
	 * Set on the first ACTION_DOWN and cleared on UP or CANCEL, so a second pointer going down
	 * cannot reset mHoldY during a drag.
	 */
	private boolean isTagTouched = false;
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//这里进行接触的监听处理
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWholeLayout.getLayoutParams();
			int mTop = params.topMargin;
			// 获取当前relative的不和gravity冲突的rules
			int[] rules = params.getRules();
			// A value of -1 (RelativeLayout.TRUE) means the panel is still centered; the rule is
			// removed and the current top is copied into topMargin, so the margin can move the
			// panel without a jump.
			if (rules[RelativeLayout.CENTER_IN_PARENT] == -1) {
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				params.topMargin = mWholeLayout.getTop();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// currentY - holdY 是移动的距离，param.topMargin 是记录relative相对于parent的top位置
				int subY = y - mHoldY;
				params.topMargin = mTop + subY;
				mHoldY = y;
				//控制移动控件在父容器中的范围
				if (params.topMargin < 1) {
					params.topMargin = 0;
				}
				if (params.topMargin + mWholeLayout.getHeight() > mMainLayout
						.getHeight()) {
					params.topMargin = mMainLayout.getHeight()
							- mWholeLayout.getHeight();
				}
				mWholeLayout.setLayoutParams(params);
				break;
			case MotionEvent.ACTION_DOWN:
				if (!isTagTouched) {
					isTagTouched = true;
					mHoldY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isTagTouched = false;
				break;
			default:
				break;
			}
			// Returning true keeps the gesture with this listener, which it needs to receive the
			// MOVE and UP events after DOWN.
			return true;
		}
	};
	private View.OnTouchListener mEditOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			upDialog();
			// Returning false lets the EditText still handle the touch for focus, cursor and
			// keyboard.
			return false;
		}
	};
	
	/**
	 * 
	 * <p>
	 * 设置Dialog样式.<br>
	 *
	 * @param type
	 *            0:仅展示提示文本,1:仅展示确定按钮
	 */
	public void setPopType(int type) {
		// Types 2 to 6 also hide the close icon, while types 0 and 1 leave it as it was; call
		// setCancelImageIsShow afterwards to override.
		mType = type;
		initPopType();
		if (mType == 2 || mType == 3 || mType == 4|| mType == 5 || mType == 6)
			setCancelImageIsShow(false);
	}

	private void initPopType() {
		if(mType == 0) {
			mPhoneLayout.setVisibility(View.GONE);
			mVerifyLayout.setVisibility(View.GONE);
			mControlLayout.setVisibility(View.GONE);
			mKeyLayout.setVisibility(View.GONE);
			mValueLayout.setVisibility(View.GONE);
		} else if (mType == 1) {
			mPhoneLayout.setVisibility(View.GONE);
			mVerifyLayout.setVisibility(View.GONE);
			mKeyLayout.setVisibility(View.GONE);
			mValueLayout.setVisibility(View.GONE);
			
			mControlLayout.setVisibility(View.VISIBLE);
			// Type 1 keeps only the confirm button by hiding the cancel text and the divider
			// between the two buttons.
			CommonUI.setViewVisable(mControlLayout, R.id.iv_ver_divider, false);
			CommonUI.setViewVisable(mControlLayout, R.id.tv_cancel, false);
		} else if(mType == 2) {
			mPhoneLayout.setVisibility(View.GONE);
			mVerifyLayout.setVisibility(View.GONE);
			mKeyLayout.setVisibility(View.GONE);
			mValueLayout.setVisibility(View.GONE);
			
			mControlLayout.setVisibility(View.VISIBLE);
		} else if (mType == 3) {
			mPhoneLayout.setVisibility(View.VISIBLE);
			mVerifyLayout.setVisibility(View.GONE);
			mKeyLayout.setVisibility(View.GONE);
			mValueLayout.setVisibility(View.GONE);
			
			mControlLayout.setVisibility(View.VISIBLE);
		} else if (mType == 4) {
			mPhoneLayout.setVisibility(View.GONE);
			mVerifyLayout.setVisibility(View.VISIBLE);
			mControlLayout.setVisibility(View.VISIBLE);
			mKeyLayout.setVisibility(View.GONE);
			mValueLayout.setVisibility(View.GONE);
		} else if (mType == 5) {
			mPhoneLayout.setVisibility(View.GONE);
			mVerifyLayout.setVisibility(View.GONE);
			mControlLayout.setVisibility(View.VISIBLE);
			mKeyLayout.setVisibility(View.VISIBLE);
			mValueLayout.setVisibility(View.VISIBLE);
		} else if(mType == 6) {
			mPhoneLayout.setVisibility(View.GONE);
			mVerifyLayout.setVisibility(View.VISIBLE);
			// Type 6 reuses the verify row as a plain input: the get-code button is hidden and the
			// hint replaced; nothing here undoes this if the type changes later.
			mVerifyLayout.findViewById(R.id.tv_get_verify).setVisibility(View.GONE);
			((EditText)mVerifyLayout.findViewById(R.id.edt_verify)).setHint("请输入");
			mControlLayout.setVisibility(View.VISIBLE);
			mKeyLayout.setVisibility(View.GONE);
			mValueLayout.setVisibility(View.GONE);
		}
	}
	
	public void setIsShowControl(boolean isShow) {
		mIsNeedShowControl = isShow;
	}
	
	/**
	 * 设置取消按钮的可见性
	 */
	public void setCancelImageIsShow(boolean isShow) {
		if (isShow) {
			mCancleImage.setVisibility(View.VISIBLE);
		} else {
			mCancleImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * <p>
	 * 设置确定文本.<br>
	 * 
	 * @param text
	 */
	public void setSureTextString(String text) {
		if (!AppTools.isNull(text)) {
			CommonUI.setTextViewString(mControlLayout, R.id.tv_sure, text);
		}
	}

	/**
	 * 
	 * <p>
	 * 设置Cancel文本.<br>
	 *
	 * @param text
	 */
	public void setCancelTextString(String text) {
		if (!AppTools.isNull(text)) {
			CommonUI.setTextViewString(mControlLayout, R.id.tv_cancel, text);
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		// A null listener is stored but not attached, so listeners set earlier stay on the
		// buttons.
		mListener = listener;
		initClickListener();
	}
	
	/**
	 * The close icon and the four buttons share the same listener, so the caller must tell them
	 * apart by the clicked view's id.
	 */
	private void initClickListener() {
		if(mListener != null) {
			mCancleImage.setOnClickListener(mListener);
			CommonUI.setViewOnClick(mMainLayout, R.id.tv_other_phone, mListener);
			CommonUI.setViewOnClick(mMainLayout, R.id.tv_sure, mListener);
			CommonUI.setViewOnClick(mMainLayout, R.id.tv_cancel, mListener);
			CommonUI.setViewOnClick(mMainLayout, R.id.tv_get_verify, mListener);
		}
	}
	
	/**
	 * @Description: 设置标题
	 */
	public void setTitleString(String text) {
		if(text != null) {
			mTitleText.setText(text);
		}
	}



	/**
	 * @Description: 设置提示信息
	 */
	public void setHintString(ArrayList<String> list, int gravity) {
		if(list != null) {
			// A non-null list replaces all earlier hint lines; a null list leaves them as they
			// are.
			mHintLayout.removeAllViews();
			// Passing -1 keeps the layout's current gravity.
			if(gravity != -1) {
				mHintLayout.setGravity(gravity);
			}
			int size = list.size();
			for(int i = 0; i < size; i++) {
				String item = list.get(i);
				// Items flagged by AppTools.isNull produce no row, so the number of rows shown can
				// be smaller than list.size().
				if(!AppTools.isNull(item)) {
					TextView view = new TextView(mContext);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	ViewGroup.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(lp);
					view.setPadding(5, 2, 2, 5);
					view.setTextColor(Color.BLACK);
					view.setText(item);
					mHintLayout.addView(view);
				}
			}
		}
	}
	
	/**
	 * @Description: 设置电话号码
	 */
	public void setPhoneNumber(String number) {
		if(!AppTools.isNull(number)) {
			CommonUI.setTextViewString(mMainLayout, R.id.tv_phone, number);
		}
	}

	/**
	 * @Description: 获取输入框信息 
	 */
	public String getVerifyEditText() {
		// Reads the same edt_verify field as getEditText, but goes through CommonUI.
		String result = CommonUI.getEditTextString(mMainLayout, R.id.edt_verify);
		return result;
	}
	
	public void setKeyTextString(String key, String hint) {
		CommonUI.setTextViewString(mMainLayout, R.id.tv_key, key);
		EditText edtKey = (EditText) mMainLayout.findViewById(R.id.edt_key);
		// The hint is set even when null, unlike setEditTextHint which ignores null.
		edtKey.setHint(hint);
	}

	public void setValueTextString(String value, String hint) {
		CommonUI.setTextViewString(mMainLayout, R.id.tv_value, value);
		EditText edtValue = (EditText) mMainLayout.findViewById(R.id.edt_value);
		edtValue.setHint(hint);
	}
	
	/**
	 * @Description: 设置输入长度
	 */
	public void setEditTextLength(int length) {
		if(length > 0) {
			EditText edtVerify = (EditText) mVerifyLayout.findViewById(R.id.edt_verify);
			// setFilters replaces every existing filter on the field with this one length limit;
			// zero or negative lengths are ignored, so the previous limit stays.
			edtVerify.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		}
	}
	
	/**
	 * @Description: 设置提示信息
	 */
	public void setEditTextHint(String hint) {
		if(hint != null) {
			EditText edtVerify = (EditText) mVerifyLayout.findViewById(R.id.edt_verify);
			edtVerify.setHint(hint);
		}
	}
	
	public void setEditText(String text) {
		if(text != null) {
			EditText edtVerify = (EditText) mVerifyLayout.findViewById(R.id.edt_verify);
			edtVerify.setText(text);
		}
	}
	
	public String getEditText() {
		EditText edtVerify = (EditText) mVerifyLayout.findViewById(R.id.edt_verify);
		return edtVerify.getText().toString();
	}

	public String getKeyEditText() {
		String result = CommonUI.getEditTextString(mMainLayout, R.id.edt_key);
		return result;
	}

	public String getValueEditText() {
		String result = CommonUI.getEditTextString(mMainLayout, R.id.edt_value);
		return result;
	}
	
	/**
	 * Called on each touch of an input; as in the drag handler, a centered panel is first switched
	 * to an explicit top margin.
	 */
	private void upDialog() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWholeLayout.getLayoutParams();
		// 获取当前relative的不和gravity冲突的rules
		int[] rules = params.getRules();
		if (rules[RelativeLayout.CENTER_IN_PARENT] == -1) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.topMargin = mWholeLayout.getTop();
		}
		// Only the first margin is saved, so repeated touches do not overwrite the position that
		// dismiss will restore.
		if(mTopMargin == 0) {
			mTopMargin = params.topMargin;
		}
		// The new margin is mScreenWidth minus the panel height, halved; e.g. width 720 and panel
		// 400 give 160.
		params.topMargin = (mScreenWidth - mWholeLayout.getHeight())/2;
		mWholeLayout.setLayoutParams(params);
	}
	
	/**
	 * Runs from dismiss only when a non-zero margin was saved; the saved value is kept, so later
	 * touches do not save a new one.
	 */
	private void resetDialog() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWholeLayout.getLayoutParams();
		params.topMargin = mTopMargin;
		mWholeLayout.setLayoutParams(params);
	}
}
