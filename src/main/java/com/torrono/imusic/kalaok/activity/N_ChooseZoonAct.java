/*
 * Lets the user pick an activity, then a zone within it, then a group within that zone, from a
 * QueryPopularizeUpload object passed in the intent. Each level is a header TextView that toggles
 * a LinearLayout of item rows, built on demand by getItem. The rows share this activity as their
 * click listener and are told apart by a fixed view id and an Integer tag holding the list index.
 * The current picks are kept as three indices (-1 meaning none) plus mStyle, which decides which
 * headers are clickable. The OK button checks the picks and returns them as an int array.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.QueryPopularizeUpload;
import com.torrono.imusic.kalaok.model.UploadActInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.model.UploadZoonInfo;

public class N_ChooseZoonAct extends BaseActivity implements View.OnClickListener{
	
	private N_ChooseZoonAct myself;
	private TextView mChooseAct;
	private TextView mChooseZoon;
	private TextView mChooseGroup;
	private LinearLayout mActItems;
	private LinearLayout mZoonItems;
	private LinearLayout mGroupItems;
	private QueryPopularizeUpload mQPopularizeUpload;
	
	/**
	 * These values are set as the view ids of inflated rows so onClick can tell which level a row
	 * belongs to. They must not clash with the R.id values that onClick tests first.
	 */
	private static final int mActItemID=21;
	private static final int mZoonItemID=22;
	private static final int mGroupItemID=23;
	
	/**
	 * mStyle levels: ONE enables only the activity header, TWO adds the zone header, and THREE
	 * adds the group header.
	 */
	private static final int SELECTED_ONE=1;
	private static final int SELECTED_TWO=2;
	private static final int SELECTED_THREE=3;
	
	/**
	 * The three indices point into user_all_activity_list, then that activity's
	 * activity_zone_list, then that zone's activity_make_groups. A later index is only meaningful
	 * while the earlier ones are set, because setPopuText and initGroupItems dereference them in
	 * that order.
	 */
	private int mHoldAct =-1;
	private int mHoldZoon=-1;
	private int mHoldGroup = -1;
	private int mStyle=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myself = this;
		setContentView(MyReSources.getIdByName(getApplicationContext(), 
				"layout", "ack_n_choose_zone"));
		initData();
		initView();
	}
	
	private void initData(){
		mQPopularizeUpload = (QueryPopularizeUpload) getIntent()
				.getSerializableExtra("QueryPopularizeUpload");
		if(mQPopularizeUpload==null){
			this.finish();
		}
	}
	
	private void initView(){
		mChooseAct = (TextView) findViewById(R.id.n_cz_act);
		mChooseZoon = (TextView) findViewById(R.id.n_cz_zoon);
		mChooseGroup = (TextView) findViewById(R.id.n_cz_group);
		mChooseAct.setOnClickListener(myself);
		mChooseZoon.setOnClickListener(myself);
		mChooseGroup.setOnClickListener(myself);
		findViewById(R.id.n_cz_ok).setOnClickListener(myself);
		findViewById(R.id.n_cz_back).setOnClickListener(myself);
		mActItems = (LinearLayout) findViewById(R.id.n_cz_act_layout);
		mZoonItems = (LinearLayout) findViewById(R.id.n_cz_zoon_layout);
		mGroupItems =(LinearLayout) findViewById(R.id.n_cz_group_layout);
		mStyle=SELECTED_ONE;
		setStyle();
		setPopuText();
		initActItems();
	}
	
	/**
	 * Each header shows either its prompt text or the chosen item's name. Showing the group name
	 * walks all three indices, so mHoldGroup must be -1 whenever mHoldZoon or mHoldAct is -1.
	 */
	private void setPopuText(){
		if(mQPopularizeUpload!=null){
			if(mQPopularizeUpload.user_all_activity_list!=null){
				if(mHoldAct==-1){
					mChooseAct.setText("选择活动");
				}else{
					mChooseAct.setText(mQPopularizeUpload.user_all_activity_list
							.get(mHoldAct).activity_name);
				}
				
				if(mHoldZoon==-1){
					mChooseZoon.setText("选择赛区");
				}else{
					mChooseZoon.setText(mQPopularizeUpload.user_all_activity_list
						.get(mHoldAct).activity_zone_list
						.get(mHoldZoon)
						.zone_name);
				}
				
				if(mHoldGroup==-1){
					mChooseGroup.setText("选择分组");
				}else{
					mChooseGroup.setText(mQPopularizeUpload.user_all_activity_list
							.get(mHoldAct).activity_zone_list
							.get(mHoldZoon).activity_make_groups
							.get(mHoldGroup).group_name);
				}
			}
		}
	}
	
	/**
	 * First resets all three headers to gray, non-clickable and collapsed-arrow, then re-enables
	 * the first mStyle headers in red. So the level count in mStyle alone decides how far the user
	 * can drill down.
	 */
	private void setStyle(){

		mChooseAct.setTextColor(getResources().getColor(
				R.color.ack_light_gray));
		mChooseAct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
				R.drawable.ack_n_menu_go_02, 0);
		
		mChooseZoon.setTextColor(getResources().getColor(
				R.color.ack_light_gray));
		mChooseZoon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
				R.drawable.ack_n_menu_go_02, 0);
		
		mChooseGroup.setTextColor(getResources().getColor(
				R.color.ack_light_gray));
		mChooseGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
				R.drawable.ack_n_menu_go_02, 0);
		
		mChooseAct.setClickable(false);
		mChooseZoon.setClickable(false);
		mChooseGroup.setClickable(false);
		
		switch (mStyle) {
		case SELECTED_ONE:
			mChooseAct.setTextColor(getResources().getColor(
					R.color.ack_n_red));
			mChooseAct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.ack_n_cz_close, 0);
			mChooseAct.setClickable(true);
			break;
		case SELECTED_TWO:
			mChooseAct.setTextColor(getResources().getColor(
					R.color.ack_n_red));
			mChooseZoon.setTextColor(getResources().getColor(
					R.color.ack_n_red));
			mChooseAct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.ack_n_cz_close, 0);
			mChooseZoon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.ack_n_cz_close, 0);
			mChooseAct.setClickable(true);
			mChooseZoon.setClickable(true);
			break;
		case SELECTED_THREE:
			mChooseAct.setTextColor(getResources().getColor(
					R.color.ack_n_red));
			mChooseZoon.setTextColor(getResources().getColor(
					R.color.ack_n_red));
			mChooseGroup.setTextColor(getResources().getColor(
					R.color.ack_n_red));
			mChooseAct.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.ack_n_cz_close, 0);
			mChooseZoon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.ack_n_cz_close, 0);
			mChooseGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.ack_n_cz_close, 0);
			mChooseAct.setClickable(true);
			mChooseZoon.setClickable(true);
			mChooseGroup.setClickable(true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.n_cz_back){
			
			onBackPressed();
		}else if(id==R.id.n_cz_act){
			// Dereferences user_all_activity_list without a null check. With no activities, a
			// toast is shown and the screen closes.
			if(mQPopularizeUpload!=null
					&&mQPopularizeUpload.user_all_activity_list.size()!=0){
				if(mActItems.getVisibility()==View.VISIBLE){
					mActItems.setVisibility(View.GONE);
					mChooseAct.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ack_n_cz_close, 0);
				}else{
					mZoonItems.setVisibility(View.GONE);
					mGroupItems.setVisibility(View.GONE);
					mActItems.setVisibility(View.VISIBLE);
					mChooseAct.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ack_n_cz_open, 0);
				}
			}else{
				Toast.makeText(myself, "您还没有参加活动,请先报名一个活动。",
						300).show();
				this.finish();
			}
		}else if(id==R.id.n_cz_zoon){
			// The zone rows are rebuilt on every tap so they always match the currently held
			// activity. With no activity held, the panel opens empty.
			initZoonItems();
			if(mZoonItems.getVisibility()==View.VISIBLE){
				mZoonItems.setVisibility(View.GONE);
				mChooseZoon.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ack_n_cz_close, 0);
			}else{
				mGroupItems.setVisibility(View.GONE);
				mActItems.setVisibility(View.GONE);
				mZoonItems.setVisibility(View.VISIBLE);
				mChooseZoon.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ack_n_cz_open, 0);
			}
		}else if(id==R.id.n_cz_group){
			initGroupItems();
			if(mGroupItems.getVisibility()==View.VISIBLE){
				mGroupItems.setVisibility(View.GONE);
				mChooseGroup.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ack_n_cz_close, 0);
			}else{
				mZoonItems.setVisibility(View.GONE);
				mActItems.setVisibility(View.GONE);
				mGroupItems.setVisibility(View.VISIBLE);
				mChooseGroup.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ack_n_cz_open, 0);
			}

		}else if(id==mActItemID){
			if(v.getTag()!=null&&v.getTag()instanceof Integer){
				int index=(Integer) v.getTag();
				setActChecked(index);
			}
		}else if(id==mZoonItemID){
			if(v.getTag()!=null&&v.getTag()instanceof Integer){
				int index=(Integer) v.getTag();
				setZoonChecked(index);
			}
		}else if(id==mGroupItemID){
			if(v.getTag()!=null&&v.getTag()instanceof Integer){
				int index=(Integer) v.getTag();
				seGroupChecked(index);
			}
		}else if(id==R.id.n_cz_ok){
			// An activity and a zone are always required. A group is required only when the chosen
			// zone has a non-empty group list. For example, act=1 and zone=0 pass with group -1 if
			// zone 0 has no groups.
			boolean iscan=true;
			if(mHoldAct==-1){
				iscan=false;
				Toast.makeText(myself, "您没有选择任何活动,不能上传到活动",
						300).show();
			}else{
				UploadActInfo actInfo = mQPopularizeUpload
						.user_all_activity_list.get(mHoldAct);
				if(mHoldZoon==-1){
					iscan=false;
					Toast.makeText(myself, "您没有选择赛区,不能上传到活动",
							300).show();
				}else{
					UploadZoonInfo zoonInfo = actInfo.activity_zone_list
							.get(mHoldZoon);
					if(mHoldGroup==-1){
						if(zoonInfo.activity_make_groups!=null
								&&zoonInfo.activity_make_groups.size()!=0){
							iscan=false;
							Toast.makeText(myself, "您没有选择分组,不能上传到活动",
									300).show();
						}
					}
				}
				
			}
			// Both branches report RESULT_OK. The caller can tell a valid pick only by the
			// presence of the "ChooseZoon" int array, which holds activity, zone and group
			// indices, with the group possibly -1.
			Intent i = new Intent();
			if(iscan){
				i.putExtra("ChooseZoon", new int[]{mHoldAct,mHoldZoon,mHoldGroup});
				setResult(RESULT_OK, i);
			}else{
				setResult(RESULT_OK, i);
			}
			
			this.onBackPressed();
		}
	}
	
	/**
	 * Tapping the held group clears it, and tapping any other index replaces it. mStyle is left
	 * unchanged, so the group header stays enabled.
	 */
	private void seGroupChecked(int index){

		if(mHoldGroup==-1){
			mHoldGroup=index;
		}else{
			if(mHoldGroup==index){
				mHoldGroup=-1;
			}else{
				mHoldGroup=index;
			}
		}
		setStyle();
		setPopuText();
		mGroupItems.setVisibility(View.GONE);
	}
	
	/**
	 * Same toggle rule as for groups, but clearing the zone also clears the group so the index
	 * chain stays valid.
	 */
	private void setZoonChecked(int index){

		if(mHoldZoon==-1){
			mHoldZoon=index;
		}else{
			if(mHoldZoon==index){
				mHoldZoon=-1;
				mHoldGroup=-1;
			}else{
				mHoldZoon=index;
			}		
		}
		// With a zone chosen, a zone with exactly one group gets it picked automatically, and a
		// zone with several groups leaves the group unpicked but enables the group header. For
		// example, two groups give mHoldGroup=-1 and SELECTED_THREE, while none gives
		// SELECTED_TWO.
		if(mHoldZoon==-1){
			mStyle=SELECTED_TWO;
		}else{
			UploadActInfo actInfo = mQPopularizeUpload
					.user_all_activity_list.get(mHoldAct);
			
			UploadZoonInfo zoonInfo = actInfo.activity_zone_list
					.get(mHoldZoon);
			
			if(zoonInfo.activity_make_groups!=null
					&&zoonInfo.activity_make_groups.size()!=0){
				if(zoonInfo.activity_make_groups.size()==1){
					mHoldGroup=0;
				}else{
					mHoldGroup=-1;
				}
				mStyle=SELECTED_THREE;
			}else{
				mHoldGroup=-1;
				mStyle=SELECTED_TWO;
			}
		}
		setStyle();
		setPopuText();
		mZoonItems.setVisibility(View.GONE);
	}
	
	/**
	 * Tapping the held activity clears all three indices. Picking any activity then recomputes
	 * zone and group from scratch below.
	 */
	private void setActChecked(int index){
		if(mHoldAct==-1){
			mHoldAct=index;
		}else{
			if(mHoldAct==index){
				mHoldAct=-1;
				mHoldZoon=-1;
				mHoldGroup=-1;
			}else{
				mHoldAct=index;
			}
		}
		// An activity with exactly one zone auto-selects zone 0 and applies the same group rule as
		// setZoonChecked. One with several zones waits for a zone pick at level TWO. One with no
		// zones stays at level ONE, so it can never pass the OK check.
		if(mHoldAct==-1){
			mStyle=SELECTED_ONE;
		}else{
			UploadActInfo info = mQPopularizeUpload
					.user_all_activity_list.get(mHoldAct);
			if(info.activity_zone_list!=null
					&&info.activity_zone_list.size()!=0){
				if(info.activity_zone_list.size()==1){
					mHoldZoon=0;
					UploadZoonInfo zoonInfo = info.activity_zone_list
							.get(0);
					if(zoonInfo.activity_make_groups!=null
							&&zoonInfo.activity_make_groups.size()>0){
						if(zoonInfo.activity_make_groups.size()==1){
							mHoldGroup=0;
						}else{
							mHoldGroup=-1;
						}
						mStyle=SELECTED_THREE;
					}else{
						mHoldGroup=-1;
						mStyle=SELECTED_TWO;
					}
				}else{
					mHoldZoon=-1;
					mHoldGroup=-1;
					mStyle=SELECTED_TWO;
				}
			}else{
				mHoldZoon=-1;
				mHoldGroup=-1;
				mStyle=SELECTED_ONE;
			}
			
		}
		setStyle();
		setPopuText();
		mActItems.setVisibility(View.GONE);
	}
	
	/**
	 * Activity rows are built once from initView. Their tags are indices into
	 * user_all_activity_list.
	 */
	private void initActItems(){
		if(mActItems.getChildCount()>0){
			mActItems.removeAllViews();
		}
		if(mQPopularizeUpload==null){
			return;
		}
		for(int i=0;i<mQPopularizeUpload.user_all_activity_list.size();i++){
			UploadActInfo info = mQPopularizeUpload
					.user_all_activity_list.get(i);
			mActItems.addView(getItem(mActItemID,i,info.activity_name));
		}
	}
	
	private void initZoonItems(){
		if(mZoonItems.getChildCount()>0){
			mZoonItems.removeAllViews();
		}
		if(mHoldAct!=-1){
			UploadActInfo actInfo = mQPopularizeUpload
					.user_all_activity_list.get(mHoldAct);
			for(int i=0;i<actInfo.activity_zone_list.size();i++){
				UploadZoonInfo info = actInfo.activity_zone_list
						.get(i);
				mZoonItems.addView(getItem(mZoonItemID,i,info.zone_name));
			}
		}
	}
	
	private void initGroupItems(){
		if(mGroupItems.getChildCount()>0){
			mGroupItems.removeAllViews();
		}
		// Group rows need both an activity and a zone, which setZoonChecked and setActChecked only
		// allow after an activity has been chosen.
		if(mHoldAct!=-1&&mHoldZoon!=-1){
			UploadActInfo actInfo = mQPopularizeUpload
					.user_all_activity_list.get(mHoldAct);
			UploadZoonInfo zoonInfo = actInfo.activity_zone_list
					.get(mHoldZoon);
			if(zoonInfo.activity_make_groups!=null
					&&zoonInfo.activity_make_groups.size()!=0){
				for(int i=0;i<zoonInfo.activity_make_groups.size();i++){
					UploadGroupInfo info = zoonInfo.activity_make_groups
							.get(i);
					// groups from a "search" entry onward are not listed
					if(info.group_code.equals("search")){
						break;
					}
					// The loop index i is used as the tag, so tags stay equal to the real
					// positions in activity_make_groups even though listing stops early at a
					// "search" entry.
					mGroupItems.addView(getItem
							(mGroupItemID,i,info.group_name));
				}
			}
		}		
	}
	
	/**
	 * Each row is inflated without a parent, so the match-parent width must be set here
	 * explicitly. The id and tag set below are what onClick uses to route the tap and find the
	 * chosen index.
	 */
	private LinearLayout getItem(int id,int position,String name){
		LinearLayout item=(LinearLayout)LayoutInflater.from(myself).inflate(MyReSources.getIdByName(getApplicationContext(), 
				"layout", "ack_n_cz_item"), null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(lp);
		item.setId(id);
		item.setTag(position);
		item.setOnClickListener(myself);
		TextView t = (TextView) item.findViewById(R.id.n_cz_item_text);
		t.setText(name);
		return item;

	}
	
}
