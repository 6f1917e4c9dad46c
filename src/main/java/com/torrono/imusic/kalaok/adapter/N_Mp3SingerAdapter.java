/*
 * Backs a singer list in which each row shows the singer's name, plus a header with the first
 * character of its spelling in upper case whenever that character differs from the previous row's.
 * The constructor keeps the given list, or an empty one, and then builds an index from upper-cased
 * initial to the row where a run of that initial begins, so that indexOf can jump to a letter.
 * Initials that are missing or not ASCII letters are grouped under "#". Each row is tagged with
 * its SingerInfo and sent to onClick, which opens that singer's song list through Home.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.N_Mp3ListAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class N_Mp3SingerAdapter extends BaseAdapter implements View.OnClickListener{

	ArrayList<SingerInfo> m_list;
	LayoutInflater m_inflater;
	/**
	 * Maps an upper-cased initial ("A" to "Z", or "#") to the row where a run with that initial
	 * starts; if the same initial appears again in a later, separate run, the later start
	 * overwrites the earlier one.
	 */
	HashMap<String, Integer> m_hashIndex;
	Context mContext;
	
	public N_Mp3SingerAdapter(Context context, ArrayList<SingerInfo> list){
		mContext = context;
		m_inflater = LayoutInflater.from(context);
		m_hashIndex = new HashMap<String, Integer>();
		initData(list);
		initHashIndex();
	}
	
	/**
	 * Keeps the caller's list object itself, but the index is built only in the constructor, so it
	 * reflects the list as it was then.
	 */
	protected void initData(ArrayList<SingerInfo> list){
		if (list == null){
			m_list = new ArrayList<SingerInfo>();
		}else{
			m_list = list;
		}
	}
	
	protected void initHashIndex(){
		m_hashIndex = new HashMap<String, Integer>();
		String last_alpha = "#";
		int size = m_list.size();
		for (int i = 0; i < size; i++){
			SingerInfo tmp_info = m_list.get(i);
			String str_alpha = "#";
			if (tmp_info == null || tmp_info.m_singer_spell == null)
				str_alpha = "#";
			else if (tmp_info.m_singer_spell.length() == 0)
				str_alpha = "#";
			else {
				// Only the first character counts; isLetter accepts ASCII letters only, so digits
				// or non-Latin initials fall into "#".
				str_alpha = tmp_info.m_singer_spell.substring(0, 1);
				if (!isLetter(str_alpha))
					str_alpha = "#";
			}
			
			// Spellings "an", "Bo", "bu", "c1" give A to 0, B to 1 and C to 3; because the
			// comparison ignores case, "Bo" and "bu" share one run.
			if (i == 0){
				last_alpha = str_alpha;
				m_hashIndex.put(str_alpha.toUpperCase(), 0);
			}else{
				if (!last_alpha.equalsIgnoreCase(str_alpha)){
					last_alpha = str_alpha;
					m_hashIndex.put(last_alpha.toUpperCase(), i);
				}
			}
		}
	}
	
	public int getCount(){
		return m_list.size();
	}
	
	public SingerInfo getItem(int position){
		if (position >= m_list.size())
			return null;
		
		return m_list.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	/**
	 * Unlike the index, this keeps the raw first character, so a header can show a digit where the
	 * index uses "#"; null or empty spellings give "".
	 */
	protected String getSpellKey(SingerInfo info){
		if (info == null || info.m_singer_spell == null)
			return "";
		
		if (info.m_singer_spell.length() == 0)
			return "";
		
		return info.m_singer_spell.substring(0, 1);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View rvTmp = null;
		// A position past the end yields null here, and getView then returns null.
		SingerInfo tmp_info = getItem(position);
		if (tmp_info != null){
			String cur_key = getSpellKey(tmp_info);
			String last_key = null;
			// Row 0 keeps last_key null, so its header is always shown.
			if (position > 0){
				last_key = getSpellKey(getItem(position-1));
			}
			if (convertView == null){
				convertView = m_inflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), 
						"layout", "ack_activity_sing_spell_text_item"), null);
			}
				
			LinearLayout layout_spell_key = (LinearLayout)convertView.findViewById(
					R.id.ack_layout_spell_key);
			ViewGroup.LayoutParams params = layout_spell_key.getLayoutParams();
			
			// cur_key is at worst "", never null; the header is collapsed by setting its height
			// rather than by hiding it, and the height is set on every call because recycled views
			// keep the last value.
			if (cur_key != null && (last_key == null || !last_key.equalsIgnoreCase(cur_key))){
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				CommonUI.setTextViewString(convertView, R.id.ack_tv_spell_key, cur_key.toUpperCase());
			}else
				params.height = 0;
			layout_spell_key.setLayoutParams(params);

			CommonUI.setTextViewString(convertView, R.id.ack_tv_spell_name, tmp_info.m_singer_name);
			
			// 绑定数据
			convertView.setTag(tmp_info);
			
			convertView.setOnClickListener(this);
			rvTmp = convertView;
		}
		
		return rvTmp;
	}
	
	/**
	 * The keys were stored in upper case, so a lower-case letter returns -1, as does any initial
	 * that never occurs.
	 */
	public int indexOf(String str_alpha){
		int rvValue = -1;
		
		if (m_hashIndex != null){
			if (m_hashIndex.containsKey(str_alpha))
				rvValue = m_hashIndex.get(str_alpha);
		}
			
		return rvValue;
	}
	
	/**
	 * The pattern must match the whole string; the string is a single character here, and the
	 * pattern is compiled anew on every call.
	 */
	public boolean isLetter(String str){
		boolean rvValue = false;
		String regString = "^[a-zA-Z]+";
		Pattern pattern = Pattern.compile(regString);
		Matcher m = pattern.matcher(str);
		rvValue = m.matches();
		return rvValue;
	}

	/**
	 *  列表项点击事件
	 */
	@Override
	public void onClick(View v) {
		// The tag is the SingerInfo set in getView; the context is cast to Activity, so the
		// adapter must be built with an Activity.
		if (v.getTag() != null){
			SingerInfo info = (SingerInfo) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putInt("page_type", 1);
			bundle.putString("title", info.m_singer_name);
			bundle.putString("code", info.m_singer_id);
			Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext, N_Mp3ListAct.class, bundle);
		}
	}

}
