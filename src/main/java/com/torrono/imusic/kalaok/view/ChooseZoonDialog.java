/*
 * Lets the user pick an activity, then a zone inside it, then a group inside that zone, and
 * reports the chosen indexes to a callback. setData stores the query result and builds the
 * activity drop-down once. The zone and group drop-downs are rebuilt from the current selection
 * each time their header row is tapped. One shared click listener handles the three header rows,
 * the confirm button and every list row, routing rows by fixed view ids and reading their position
 * from the view tag. The held indexes use -1 for "none", mStyle sets how many header rows are
 * highlighted, and setSelectedZoonBack must be called before the user can confirm.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.QueryPopularizeUpload;
import com.torrono.imusic.kalaok.model.UploadActInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.model.UploadZoonInfo;

/**
 Title: ChooseZoonDialog.java

 Description: 选择上传赛区，分组的对话框

 */
public class ChooseZoonDialog extends Dialog
{
	
	/**
	 * Fixed ids given to every inflated popup row, so the shared listener's switch can route row
	 * clicks next to the R.id cases of the header rows and confirm button.
	 */
	private static final int mActItemID = 21;
	private static final int mZoonItemID = 22;
	private static final int mGroupItemID = 23;
	
	/**
	 * Highlight levels for setStyle: 1 lights only the activity row, 2 lights the activity and
	 * zone rows, 3 lights all three.
	 */
	private static final int SELECTED_ONE = 1;
	private static final int SELECTED_TWO = 2;
	private static final int SELECTED_THREE = 3;

	private Context mContext;
	private LinearLayout mMainlayout;
	
	private TextView mChooseAct;
	private TextView mChooseZoon;
	private TextView mChooseGroup;

	private int mDialogWidth;
	private int mStyle = 0;
	/**
	 * Indexes into user_all_activity_list, into the held activity's activity_zone_list and into
	 * that zone's activity_make_groups, with -1 meaning nothing chosen. A zone index only has
	 * meaning while an activity is held, and a group index only while a zone is held.
	 */
	private int mHoldAct = -1;
	private int mHoldZoon = -1;
	private int mHoldGroup = -1;
	
	private QueryPopularizeUpload mQPopularizeUpload;
	
    /**
     * The activity popup is built once in setData, while the zone and group popups are replaced on
     * every tap of their header.
     */
    private MyPopupWindow mActPopupWindow;
    private MyPopupWindow mZoonPopupWindow;
    private MyPopupWindow mGroupPopupWindow;
	
	/**
	 * Width given to each popup so it matches the activity header row.
	 */
	private int mPopupWindowWidth;
	
	private SelectedZoonBack mSelectedZoonBack;
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			// The width is measured on the first click because the dialog has been laid out by
			// then; 0 means it has not been measured yet.
			if(mPopupWindowWidth == 0)
			{
				mPopupWindowWidth = mMainlayout.findViewById(R.id.upload_choose_act).getWidth();
			}
			switch(view.getId())
			{
			case R.id.upload_choose_act:
				// With no data or no activities there is nothing to choose, so the dialog closes
				// instead of opening an empty list.
				if(mQPopularizeUpload == null || mQPopularizeUpload.user_all_activity_list.size() == 0)
				{
					Toast.makeText(mContext, "您还没有参加活动,请先报名一个活动。", 300).show();
					ChooseZoonDialog.this.dismiss();
					return;
				}
				// Tapping the header toggles the popup: the first tap shows it under the row, a
				// second tap hides it.
				if(mActPopupWindow != null)
				{
					mActPopupWindow.setWidth(mPopupWindowWidth);
					if(mActPopupWindow.isShowing())
					{
						mActPopupWindow.dismiss();
					}else{
						mActPopupWindow.showAsDropDown(view);
					}
				}
				break;
			case R.id.upload_choose_zoon:
				// Rebuilt on each tap so it lists the zones of the activity held now; it stays
				// null when no activity is held, and then the tap does nothing.
				initZoonPopupWindow();
				if(mZoonPopupWindow != null)
				{
					mZoonPopupWindow.setWidth(mPopupWindowWidth);
					if(mZoonPopupWindow.isShowing())
					{
						mZoonPopupWindow.dismiss();
					}else{
						mZoonPopupWindow.showAsDropDown(view);
					}
				}
				break;
			case R.id.upload_choose_group:
				// Also rebuilt on each tap; it stays null when no zone is held or the held zone
				// has no groups.
				initGroupPopupWindow();
				if(mGroupPopupWindow != null)
				{
					mGroupPopupWindow.setWidth(mPopupWindowWidth);
					if(mGroupPopupWindow.isShowing())
					{
						mGroupPopupWindow.dismiss();
					}else{
						mGroupPopupWindow.showAsDropDown(view);
					}
				}
				break;
			case R.id.upload_choose_ok:
				// Checks activity, zone and group in that order and stops at the first missing
				// level with one toast. A group is only required when the chosen zone has a
				// non-empty group list: held {0, 1, -1}, where zone 1 has no groups, succeeds and
				// sends {0, 1, -1}.
				boolean isSucess = true;
				if(mHoldAct == -1)
				{
					isSucess = false;
					Toast.makeText(mContext, "您没有选择任何活动,不能上传到活动", 300).show();
				}else{
					UploadActInfo uploadActInfo = mQPopularizeUpload.user_all_activity_list.get(mHoldAct);
					if(mHoldZoon == -1)
					{
						isSucess = false;
						Toast.makeText(mContext, "您没有选择赛区,不能上传到活动", 300).show();
					}else{
						UploadZoonInfo uploadZoonInfo = uploadActInfo.activity_zone_list.get(mHoldZoon);
						if(mHoldGroup == -1)
						{
							if(!((uploadZoonInfo.activity_make_groups != null) && (uploadZoonInfo.activity_make_groups.size() != 0)))
							{
								isSucess = true;
							}else{
								isSucess = false;
								Toast.makeText(mContext, "您没有选择分组,不能上传到活动", 300).show();
							}
						}
					}
					
				}
				// The callback gets null when the check fails; the dialog closes in both cases.
				if(isSucess)
				{
					mSelectedZoonBack.selectedZoon(new int[]{mHoldAct, mHoldZoon, mHoldGroup});
				}else{
					mSelectedZoonBack.selectedZoon(null);
				}
				ChooseZoonDialog.this.dismiss();
				break;
			// Row clicks: the tag holds the row's position in its list, set when the popup was
			// built.
			case mActItemID:
				if(view.getTag() != null && view.getTag() instanceof Integer)
				{
					int holdIndex = (Integer) view.getTag();
					setActChecked(holdIndex);
				}
				break;
			case mZoonItemID:
				if(view.getTag() != null && view.getTag() instanceof Integer)
				{
					int holdIndex = (Integer) view.getTag();
					setZoonChecked(holdIndex);
				}
				break;
			case mGroupItemID:
				if(view.getTag() != null && view.getTag() instanceof Integer)
				{
					int holdIndex = (Integer) view.getTag();
					seGroupChecked(holdIndex);
				}
				break;
			}
		}
	};

	/**
	 * Builds the view tree at once; the data that fills the lists arrives later through setData.
	 */
	public ChooseZoonDialog(Context context, int dialogStyle)
	{
		super(context, dialogStyle);
		mContext = context;
		initView();
	}

	/**
	 * Read by show() for the window width, so it must be set before show() or the width is 0.
	 */
	public void setDialogWidth(int dialogWidth)
	{
		mDialogWidth = dialogWidth;
	}

	private void initView()
	{
		// The layout id is looked up by its resource name at runtime through MyReSources.
		mMainlayout = (LinearLayout) LayoutInflater.from(mContext).inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_layout_upload_choose_zoon"), null);
		mChooseAct = (TextView) mMainlayout.findViewById(R.id.upload_choose_act);
		mChooseZoon = (TextView) mMainlayout.findViewById(R.id.upload_choose_zoon);
		mChooseGroup = (TextView) mMainlayout.findViewById(R.id.upload_choose_group);

		mMainlayout.findViewById(R.id.upload_choose_ok).setOnClickListener(onClickListener);
		mChooseAct.setOnClickListener(onClickListener);
		mChooseZoon.setOnClickListener(onClickListener);
		mChooseGroup.setOnClickListener(onClickListener);

		// Starts with only the activity row highlighted. setPopuText does nothing here because no
		// data has been set yet.
		mStyle = SELECTED_ONE;
		setStyle();
		setPopuText();
	}

	/**
	 * Resets all three rows to the gray, inactive look first, then highlights as many rows as
	 * mStyle says.
	 */
	private void setStyle()
	{
		mChooseAct.setTextColor(mContext.getResources().getColor(R.color.ack_light_gray));
		mChooseZoon.setTextColor(mContext.getResources().getColor(R.color.ack_light_gray));
		mChooseGroup.setTextColor(mContext.getResources().getColor(R.color.ack_light_gray));
		
		mChooseAct.setBackgroundResource(R.drawable.ack_choose_zoon_box_02);
		mChooseZoon.setBackgroundResource(R.drawable.ack_choose_zoon_box_02);
		mChooseGroup.setBackgroundResource(R.drawable.ack_choose_zoon_box_02);
		switch(mStyle)
		{
		case  SELECTED_ONE:
			mChooseAct.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			mChooseAct.setBackgroundResource(R.drawable.ack_choose_zoon_box_01);
			break;
		case  SELECTED_TWO:
			mChooseAct.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			mChooseAct.setBackgroundResource(R.drawable.ack_choose_zoon_box_01);
			mChooseZoon.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			mChooseZoon.setBackgroundResource(R.drawable.ack_choose_zoon_box_01);
			break;
		case  SELECTED_THREE:
			mChooseAct.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			mChooseAct.setBackgroundResource(R.drawable.ack_choose_zoon_box_01);
			mChooseZoon.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			mChooseZoon.setBackgroundResource(R.drawable.ack_choose_zoon_box_01);
			mChooseGroup.setTextColor(mContext.getResources().getColor(R.color.ack_black));
			mChooseGroup.setBackgroundResource(R.drawable.ack_choose_zoon_box_01);
			break;
		}
	}

	/**
	 * Shows each chosen item's name, or a "not chosen" placeholder, and does nothing before
	 * setData supplies an activity list. The nested lookups depend on a zone being held only with
	 * an activity, and a group only with a zone.
	 */
	private void setPopuText()
	{
		if(mQPopularizeUpload != null && mQPopularizeUpload.user_all_activity_list != null)
		{
			if(mHoldAct == -1)
			{
				mChooseAct.setText("未选择活动");
			}else{
				mChooseAct.setText(mQPopularizeUpload.user_all_activity_list.get(mHoldAct).activity_name);
			}
			if(mHoldZoon == -1)
			{
				mChooseZoon.setText("未选择赛区");
			}else{
				mChooseZoon.setText(mQPopularizeUpload.user_all_activity_list.get(mHoldAct).activity_zone_list.get(mHoldZoon).zone_name);
			}
			if(mHoldGroup == -1)
			{
				mChooseGroup.setText("未选择分组");
			}else{
				mChooseGroup.setText(mQPopularizeUpload.user_all_activity_list.get(mHoldAct).activity_zone_list.get(mHoldZoon).activity_make_groups.get(mHoldGroup).group_name);
			}
		}
	}
	
	//执行點擊事件
	private void setActChecked(int index)
	{
		// The popup content is a ScrollView holding one LinearLayout with one row per item, so
		// getChildAt(0) and then getChildAt(index) reach the tapped row and its checkbox.
		ViewGroup rootView = (ViewGroup) mActPopupWindow.getContentView();
		LinearLayout selectView = (LinearLayout)((LinearLayout) rootView.getChildAt(0)).getChildAt(index);
		CheckBox selectShow = (CheckBox) selectView.findViewById(R.id.popularize_upload_item_checkbox);
		
		// If nothing is held, the tapped row is selected. Tapping the held row clears activity,
		// zone and group together. Tapping another row unchecks the old row and moves the
		// selection.
		if(mHoldAct == -1)
		{
			mHoldAct = index;
			selectShow.setChecked(true);
		}else if(mHoldAct == index){
			selectShow.setChecked(false);
			mHoldAct = -1;
			mHoldZoon = -1;
			mHoldGroup = -1;
		}else{
			LinearLayout oldSelectView = (LinearLayout)((LinearLayout) rootView.getChildAt(0)).getChildAt(mHoldAct);
			CheckBox oldSelectShow = (CheckBox) oldSelectView.findViewById(R.id.popularize_upload_item_checkbox);
			oldSelectShow.setChecked(false);
			selectShow.setChecked(true);
			mHoldAct = index;			
		}
		// Zone and group are worked out again from the new activity. A single zone is selected
		// automatically, and so is a single group inside it. For example, one zone with groups [A,
		// B] gives zone 0, group -1 and style 3, while zones [X, Y] give zone -1, group -1 and
		// style 2.
		if(mHoldAct == -1)
		{
			mStyle = SELECTED_ONE;
		}else{
			UploadActInfo uploadActInfo = mQPopularizeUpload.user_all_activity_list.get(mHoldAct);
			if(uploadActInfo.activity_zone_list != null && uploadActInfo.activity_zone_list.size() != 0)
			{
				if(uploadActInfo.activity_zone_list.size() == 1)
				{
					mHoldZoon = 0;
					UploadZoonInfo uploadZoonInfo = uploadActInfo.activity_zone_list.get(0);
					if(uploadZoonInfo.activity_make_groups != null && uploadZoonInfo.activity_make_groups.size() > 0)
					{
						if(uploadZoonInfo.activity_make_groups.size() == 1)
						{
							mHoldGroup = 0;
						}else{
							mHoldGroup = -1;
						}
						mStyle = SELECTED_THREE;
					}else{
						mHoldGroup = -1;
						mStyle = SELECTED_TWO;
					}
				}else{
					mHoldZoon = -1;
					mHoldGroup = -1;
					mStyle = SELECTED_TWO;
				}
			}else{
				// the new activity has no zones, so drop the previous zone and group
				mHoldZoon = -1;
				mHoldGroup = -1;
				mStyle = SELECTED_ONE;
			}
		}
		// Header colors and texts are refreshed before the popup closes.
		setStyle();
		setPopuText();
		mActPopupWindow.dismiss();
	}
	private void setZoonChecked(int index)
	{
		ViewGroup rootView = (ViewGroup) mZoonPopupWindow.getContentView();
		LinearLayout selectView = (LinearLayout)((LinearLayout) rootView.getChildAt(0)).getChildAt(index);
		CheckBox selectShow = (CheckBox) selectView.findViewById(R.id.popularize_upload_item_checkbox);
		
		// Works the same way as the activity toggle, except that clearing the zone also clears the
		// group.
		if(mHoldZoon == -1)
		{
			mHoldZoon = index;
			selectShow.setChecked(true);
		}else if(mHoldZoon == index){
			selectShow.setChecked(false);
			mHoldZoon = -1;
			mHoldGroup = -1;
		}else{
			LinearLayout oldSelectView = (LinearLayout)((LinearLayout) rootView.getChildAt(0)).getChildAt(mHoldZoon);
			CheckBox oldSelectShow = (CheckBox) oldSelectView.findViewById(R.id.popularize_upload_item_checkbox);
			oldSelectShow.setChecked(false);
			selectShow.setChecked(true);
			mHoldZoon = index;			
		}
		// A chosen zone with exactly one group has that group selected automatically. Any zone
		// with groups lights the group row (style 3), while a zone without groups stays at style
		// 2.
		if(mHoldZoon == -1)
		{
			mStyle = SELECTED_TWO;
		}else{
			UploadActInfo uploadActInfo = mQPopularizeUpload.user_all_activity_list.get(mHoldAct);
			UploadZoonInfo uploadZoonInfo = uploadActInfo.activity_zone_list.get(mHoldZoon);
			if(uploadZoonInfo.activity_make_groups != null && uploadZoonInfo.activity_make_groups.size() != 0)
			{
				if(uploadZoonInfo.activity_make_groups.size() == 1)
				{
					mHoldGroup = 0;
				}else{
					mHoldGroup = -1;
				}
				mStyle = SELECTED_THREE;
			}else{
				// the new zone has no groups, so drop the previous group
				mHoldGroup = -1;
				mStyle = SELECTED_TWO;
			}
		}
		setStyle();
		setPopuText();
		mZoonPopupWindow.dismiss();
	}
	/**
	 * Only toggles mHoldGroup and leaves mStyle as it is, because the group popup only exists when
	 * the held zone has groups and setZoonChecked already set style 3 then.
	 */
	private void seGroupChecked(int index)
	{
		ViewGroup rootView = (ViewGroup) mGroupPopupWindow.getContentView();
		LinearLayout selectView = (LinearLayout)((LinearLayout) rootView.getChildAt(0)).getChildAt(index);
		CheckBox selectShow = (CheckBox) selectView.findViewById(R.id.popularize_upload_item_checkbox);
		
		if(mHoldGroup == -1)
		{
			mHoldGroup = index;
			selectShow.setChecked(true);
		}else if(mHoldGroup == index){
			selectShow.setChecked(false);
			mHoldGroup = -1;
		}else{
			LinearLayout oldSelectView = (LinearLayout)((LinearLayout) rootView.getChildAt(0)).getChildAt(mHoldGroup);
			CheckBox oldSelectShow = (CheckBox) oldSelectView.findViewById(R.id.popularize_upload_item_checkbox);
			oldSelectShow.setChecked(false);
			selectShow.setChecked(true);
			mHoldGroup = index;			
		}
		setStyle();
		setPopuText();
		mGroupPopupWindow.dismiss();
	}

	/**
	 * The window is sized after super.show(), using the width from setDialogWidth and filling the
	 * parent's height, and then it gets the inflated content.
	 */
	@Override
	public void show()
	{
		super.show();
		Window window = getWindow();
		window.setGravity(17);
		getWindow().setLayout(mDialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);

		window.setContentView(mMainlayout);
	}

	public void setSelectedZoonBack(SelectedZoonBack selectedZoonBack)
	{
		mSelectedZoonBack = selectedZoonBack;
	}

	/**
	 * Receives the {activity, zone, group} indexes, with -1 for a group that was not needed, or
	 * null when the check on confirm failed.
	 */
	public static interface SelectedZoonBack
	{
		void selectedZoon(int[] selectLocation);
	}

	/**
	 * Builds only the activity popup here; because initActPopupWindow skips building when one
	 * exists, later calls keep the list from the first data.
	 */
	public void setData(QueryPopularizeUpload queryPopularizeUpload)
	{
		mQPopularizeUpload = queryPopularizeUpload;
		if(mQPopularizeUpload != null)
		{
			initActPopupWindow();
		}
	}

	/**
	 * Builds a scrolling vertical list with one inflated row per activity; each row gets the
	 * shared id mActItemID and its index as its tag.
	 */
	private void initActPopupWindow()
	{
		if(mActPopupWindow == null)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ScrollView scroll = new ScrollView(mContext);
			scroll.setBackgroundResource(R.drawable.ack_choose_zoon_box);
			scroll.setLayoutParams(lp);
			scroll.setPadding(1, 1, 1, 1);

			LinearLayout rootLayout = new LinearLayout(mContext);

			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER_VERTICAL);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			rootLayout.setLayoutParams(flp);
			rootLayout.setPadding(10, 10, 10, 10);
			for(int i = 0; i < mQPopularizeUpload.user_all_activity_list.size(); i++)
			{
				UploadActInfo uploadActInfo = mQPopularizeUpload.user_all_activity_list.get(i);
				LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_layout_popularize_upload_item"), null);
				
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				item.setLayoutParams(lp1);
				
				item.setId(mActItemID);
				item.setTag(i);
				item.setOnClickListener(onClickListener);
				
				TextView mText = (TextView) item.findViewById(R.id.popularize_upload_item_text);
				mText.setText(uploadActInfo.activity_name);
				
				CheckBox check = (CheckBox) item.findViewById(R.id.popularize_upload_item_checkbox);
				if(i == mHoldGroup)
				{
					check.setChecked(true);
				}
				// The last row hides its divider line so the list ends without one.
				if(i == mQPopularizeUpload.user_all_activity_list.size()-1)
				{
					item.findViewById(R.id.popularize_upload_item_line).setVisibility(View.INVISIBLE);
				}
				rootLayout.addView(item);
			}
			scroll.addView(rootLayout);
			mActPopupWindow = new MyPopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The background drawable and focus let the popup close when the user touches outside
			// it or presses back.
			mActPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mActPopupWindow.setFocusable(true);
			mActPopupWindow.setAnimationStyle(R.style.ack_work_play_anim_style);
		}
	}
	
	private void initZoonPopupWindow()
	{
		// Cleared first so that an early return leaves no popup from an earlier activity.
		mZoonPopupWindow = null;
		if(mHoldAct == -1)
		{
			return;
		}
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ScrollView scroll = new ScrollView(mContext);
			scroll.setBackgroundResource(R.drawable.ack_choose_zoon_box);
			scroll.setLayoutParams(lp);
			scroll.setPadding(1, 1, 1, 1);
			scroll.setMinimumHeight(100);

			LinearLayout rootLayout = new LinearLayout(mContext);

			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER_VERTICAL);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			rootLayout.setLayoutParams(flp);
			rootLayout.setPadding(10, 10, 10, 10);
			UploadActInfo actInfo =  mQPopularizeUpload.user_all_activity_list.get(mHoldAct);
			System.out.println("~~~~~~~~~mHoldAct = " + mHoldAct);
			for(int i = 0; i < actInfo.activity_zone_list.size(); i++)
			{
				UploadZoonInfo uploadZoonInfo = actInfo.activity_zone_list.get(i);
				LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_layout_popularize_upload_item"), null);
				
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				item.setLayoutParams(lp1);
				
				item.setId(mZoonItemID);
				item.setTag(i);
				item.setOnClickListener(onClickListener);
				
				TextView mText = (TextView) item.findViewById(R.id.popularize_upload_item_text);
				mText.setText(uploadZoonInfo.zone_name);
				
				CheckBox check = (CheckBox) item.findViewById(R.id.popularize_upload_item_checkbox);
				// Pre-checks the row of the held zone so that reopening the list shows the current
				// choice.
				if(i == mHoldZoon)
				{
					check.setChecked(true);
				}

				if(i == actInfo.activity_zone_list.size()-1)
				{
					item.findViewById(R.id.popularize_upload_item_line).setVisibility(View.INVISIBLE);
				}
				
				rootLayout.addView(item);
			}
			scroll.addView(rootLayout);
			mZoonPopupWindow = new MyPopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mZoonPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mZoonPopupWindow.setFocusable(true);
			mZoonPopupWindow.setAnimationStyle(R.style.ack_work_play_anim_style);
		}
	}
	private void initGroupPopupWindow()
	{
		mGroupPopupWindow = null;
		// No group list is built without a held activity and zone, or when the held zone has no
		// groups.
		if(mHoldZoon == -1 || mHoldAct == -1)
		{
			return;
		}
		UploadActInfo actInfo =  mQPopularizeUpload.user_all_activity_list.get(mHoldAct);
		UploadZoonInfo zoonInfo = actInfo.activity_zone_list.get(mHoldZoon);
		if(zoonInfo.activity_make_groups == null || zoonInfo.activity_make_groups.size() == 0)
		{
			return;
		}
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ScrollView scroll = new ScrollView(mContext);
			scroll.setBackgroundResource(R.drawable.ack_choose_zoon_box);
			scroll.setLayoutParams(lp);
			scroll.setPadding(1, 1, 1, 1);
			scroll.setMinimumHeight(100);

			LinearLayout rootLayout = new LinearLayout(mContext);

			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER_VERTICAL);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			rootLayout.setLayoutParams(flp);
			rootLayout.setPadding(10, 10, 10, 10);
			for(int i = 0; i < zoonInfo.activity_make_groups.size(); i++)
			{
				UploadGroupInfo groupInfo = zoonInfo.activity_make_groups.get(i);
				// Row building stops at the first group whose group_code is "search", so neither
				// it nor any later group gets a row. Tags keep the original indexes, so they still
				// match positions in activity_make_groups.
				if(groupInfo.group_code.equals("search"))
				{
					break;
				}else{
					LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_layout_popularize_upload_item"), null);
					
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					item.setLayoutParams(lp1);
					
					item.setId(mGroupItemID);
					item.setTag(i);
					item.setOnClickListener(onClickListener);
					
					TextView mText = (TextView) item.findViewById(R.id.popularize_upload_item_text);
					mText.setText(groupInfo.group_name);
					
					CheckBox check = (CheckBox) item.findViewById(R.id.popularize_upload_item_checkbox);
					if(i == mHoldGroup)
					{
						check.setChecked(true);
					}
					if(i == zoonInfo.activity_make_groups.size()-1)
					{
						item.findViewById(R.id.popularize_upload_item_line).setVisibility(View.INVISIBLE);
					}
					rootLayout.addView(item);
				}
			}
			scroll.addView(rootLayout);
			mGroupPopupWindow = new MyPopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mGroupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mGroupPopupWindow.setFocusable(true);
			mGroupPopupWindow.setAnimationStyle(R.style.ack_work_play_anim_style);
		}
	}

	/**
	 * PopupWindow subclass whose overrides only pass through to the parent; it is built
	 * non-focusable, and each builder turns focus on afterwards.
	 */
	class MyPopupWindow extends PopupWindow 
    {
		public MyPopupWindow(View contentView, int width, int height) 
		{
			super(contentView, width, height, false);
		}

		@Override
		public void showAsDropDown(View anchor) 
		{
			super.showAsDropDown(anchor);
		}

		@Override
		public void dismiss() 
		{
			super.dismiss();
		}
    }
	
}
