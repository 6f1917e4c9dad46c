/*
 * Feeds a list screen with space activity rows in one of two modes, fixed when the adapter is
 * built: work rows when a works list is given, otherwise comment-style rows. getCount, getItem and
 * getView all pick the list by testing whether the works list is null, so the two modes never mix.
 * Each row binds an avatar fetched through the fragment's image loader, some text fields and a row
 * click handler. The avatar keeps its data object as its tag, so the shared icon listener can find
 * the user to open.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.FragmentSpaceTrends;
import com.torrono.imusic.kalaok.activity.N_CommentRelpayAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentTrendsInfo;
import com.torrono.imusic.kalaok.model.WorksTrendsInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class SpaceTrendsAdapter extends BaseAdapter {
	/**
	 * A non-null value selects works mode; when it is set, the comment list is never stored.
	 */
	ArrayList<WorksTrendsInfo> m_worksTrends;
	ArrayList<CommentTrendsInfo> m_commentTrends;

	LayoutInflater m_inflater;
	AsyncLoadImage.CallBack m_callback;
	int m_res;
	FragmentSpaceTrends m_context;

	/**
	 * Only 0 gives the 您 wording in the trend text; any other value gives Ta.
	 */
	int m_type; // 0：个人动态 1：TA的动态

	public SpaceTrendsAdapter(FragmentSpaceTrends context, int res, int type,
			AsyncLoadImage.CallBack callback, ArrayList<WorksTrendsInfo> trendsList, ArrayList<CommentTrendsInfo> commentList) {
		m_inflater = LayoutInflater.from(context.mAct);
		m_callback = callback;
		m_context = context;
		m_type = type;
		setWorksList(trendsList, commentList);
	}

	/**
	 * A non-null works list wins and the comment list is ignored. With no works list, a null
	 * comment list becomes an empty one, so getCount returns 0.
	 */
	private void setWorksList(ArrayList<WorksTrendsInfo> worksl,ArrayList<CommentTrendsInfo> commentl) {
		if(worksl==null){
			if(commentl==null){
				m_commentTrends = new ArrayList<CommentTrendsInfo>();
			}else{
				m_commentTrends = commentl;
			}
		}else{
			m_worksTrends = worksl;
		}
		
		
	}

	@Override
	public int getCount() {
		return m_worksTrends == null ?  m_commentTrends.size(): m_worksTrends.size();
	}

	@Override
	public Object getItem(int position) {
		return m_worksTrends == null ? m_commentTrends.get(position):m_worksTrends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		if(m_worksTrends == null){
			if (v == null) {
				v = m_inflater.inflate(MyReSources.getIdByName(m_context.getActivity().getApplicationContext(),
						"layout", "ack_n_trends_uer"), null);
			}
			final CommentTrendsInfo info = m_commentTrends.get(pos);
			if (info == null) {
				return null;
			}	
			
			ImageView headImage = (ImageView) v.findViewById(R.id.n_trends_icon);
			// The tag lets mIconClick read the commenter's user ID from whichever avatar was
			// tapped.
			headImage.setTag(info);
			// If the loader returns no bitmap at once, the transparent drawable set next stays as
			// a placeholder, so a recycled row does not keep the previous row's avatar.
			Bitmap bitmap = m_context.mLoadImg.load(
					AppTools.getTagImageUrl(info.m_commentUserlogo, 2), info, 0, 0, m_callback);
			headImage.setImageDrawable(new ColorDrawable(0000000000));
			if (bitmap != null) {
				headImage.setImageDrawable(new CircleDrawable(bitmap, m_context
						.getResources().getDimension(R.dimen.ack_small)));
			}
			headImage.setOnClickListener(mIconClick);
			
			CommonUI.setTextViewString(v, R.id.n_trends_name, info.m_commentNickname);
			CommonUI.setTextViewString(v, R.id.n_trends_message, info.content_text);
			CommonUI.setTextViewString(v, R.id.n_trends_time, CommonTools.dateFormat(info.m_addDatetime, null));
			// 动态类别
			if (info.m_trendsType == 1) {
				CommonUI.setTextViewString(v, R.id.n_trends_content, "评论了"+(m_type==0?"您":"Ta")+"的作品 ： " + info.m_worksname);
			} else if (info.m_trendsType == 2) {
				CommonUI.setTextViewString(v, R.id.n_trends_content, "回复了"+(m_type==0?"您":"Ta")+"的评论");
			} else if(info.m_trendsType == 3){
				CommonUI.setTextViewString(v, R.id.n_trends_content, "送花给"+(m_type==0?"您":"Ta")+"的作品 ： " + info.m_worksname);
			}else if(info.m_trendsType == 4){
				CommonUI.setTextViewString(v, R.id.n_trends_content, "关注了"+(m_type==0?"您":"Ta")+",赶快过去打个招呼吧。");
			}
			final CommentTrendsInfo fInfo=info;
			View.OnClickListener worksListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only comment and reply trends open the reply screen, keyed by the comment
					// ID; flower and follow rows ignore the click.
					if (fInfo.m_trendsType == 1 ||fInfo.m_trendsType == 2) { // 评论
						Bundle bundle = new Bundle();
						bundle.putString("key_comment_id", info.m_commentID);
						Home.getInstance(m_context.mAct).getHomeView().appShowWindow(m_context.mAct,
								N_CommentRelpayAct.class, bundle);
					}
				}
			};
			v.setOnClickListener(worksListener);
		}
		else{
			if (v == null){
				v = m_inflater.inflate(MyReSources.getIdByName(m_context.getActivity().getApplicationContext(),
						"layout", "ack_n_trends_works"), null);
			}
			final WorksTrendsInfo info = m_worksTrends.get(pos);
			if (info == null) {
				return null;
			}
			ImageView headImage = (ImageView) v.findViewById(R.id.n_trends_icon);
			// As in comment mode, the tag carries the row's data so mIconClick can pick the
			// author's user ID.
			headImage.setTag(info);
			Bitmap bitmap = m_context.mLoadImg.load(
					AppTools.getTagImageUrl(info.m_authorUserlogo, 2), info, 0, 0, m_callback);
			headImage.setImageDrawable(new ColorDrawable(0000000000));
			if (bitmap != null) {
				headImage.setImageDrawable(new CircleDrawable(bitmap, m_context
						.getResources().getDimension(R.dimen.ack_small)));
			}
			headImage.setOnClickListener(mIconClick);

			
			ImageView tag = (ImageView) v.findViewById(R.id.tag_mv);
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the video
			// badge shows.
			if(info.m_isVideo == 1){
				tag.setVisibility(View.VISIBLE);
			} else {
				tag.setVisibility(View.INVISIBLE);
			}
			
			CommonUI.setTextViewString(v, R.id.n_trends_name, info.m_authorNickname);
			CommonUI.setTextViewString(v, R.id.n_trends_works_name, info.m_worksname);
			CommonUI.setTextViewString(v, R.id.n_trends_time, CommonTools.dateFormat(info.m_addDatetime, null));
			CommonUI.setTextViewString(v, R.id.n_trends_level, info.grade_name);
			// The listen and flower counts are turned into strings by concatenation before being
			// set as text.
			CommonUI.setTextViewString(v, R.id.n_trends_listened, info.listen_count + "");
			CommonUI.setTextViewString(v, R.id.n_trends_flowers, info.flower_count + "");
			CommonUI.setTextViewString(v, R.id.n_trends_message, info.works_instr);

			View.OnClickListener worksListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The work ID goes as a string under key_works_id to start playback.
						bundle.putString("key_works_id", info.m_worksID + "");
						Home.getInstance(m_context.mAct).startWorksPlayActivity(m_context.mAct, bundle);
				}
			};
			v.setOnClickListener(worksListener);
		}
		return v;

	}

	
	/**
	 * Every avatar shares this listener. It takes the commenter's ID for comment rows and the
	 * author's ID for work rows. It does nothing if the tag is neither type or the ID is null.
	 */
	private View.OnClickListener mIconClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				String userID = null;
				if(v.getTag() instanceof CommentTrendsInfo){
					 userID = ((CommentTrendsInfo) v.getTag()).m_commentUserID;
				}else if(v.getTag() instanceof WorksTrendsInfo){
					userID = ((WorksTrendsInfo) v.getTag()).m_authorUserID;
				}
				if (userID != null) {
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					Home.getInstance(m_context.mAct).getHomeView().appShowWindow(m_context.mAct,
							N_UZoneAct.class, bundle);
				}
			}
		}
	};
}
