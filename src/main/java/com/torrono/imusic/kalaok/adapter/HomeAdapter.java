/*
 * Supplies cells for a list of MainBoardInfo entries, each showing the author's image as a square
 * background under the song name and author nickname. The list can be replaced with
 * changeBoardList or extended with addBoardList, and images come from the shared AsyncLoadImage,
 * which reports to the caller's callback.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter
{
	LayoutInflater		m_inflater;
	AsyncLoadImage	m_load;
	ArrayList<MainBoardInfo>	m_boardList;
	AsyncLoadImage.CallBack			m_callback;
	int					m_width;
    int					m_height;
	int m_res;

	public HomeAdapter(Context context, int res, int width, ArrayList<MainBoardInfo> boardList, AsyncLoadImage.CallBack callback)
	{
		m_inflater = LayoutInflater.from(context);
        m_res = res;
        m_callback = callback;
		m_width = width;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);

		setBoardList(boardList);
	}

	/**
	 * A null list becomes an empty one, so getCount and getItem never see null.
	 */
	private void setBoardList(ArrayList<MainBoardInfo> boardList) {
		if(boardList == null) {
			m_boardList = new ArrayList<MainBoardInfo>();
		} else {
			m_boardList = boardList;
		}
	}

	/**
	 * Null or empty lists are ignored, and no refresh is triggered, so the caller must notify the
	 * adapter.
	 */
	public void changeBoardList(ArrayList<MainBoardInfo> boardList) {
		if(boardList!=null && boardList.size()!=0){
			m_boardList = boardList;
		}
	}

	public void addBoardList(ArrayList<MainBoardInfo> boardList) {
		if(boardList!=null){
			// Entries are appended to the list object currently held, which is the one passed to
			// the constructor or changeBoardList, so the caller's list grows as well.
			m_boardList.addAll(boardList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return m_boardList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_boardList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rl = null;
		MainBoardInfo boardInfo = m_boardList.get(position);
		if (boardInfo != null)
		{
			if (convertView == null)
			{
				convertView = m_inflater.inflate(m_res, null);
			}
			String url = AppTools.getTagImageUrl(boardInfo.m_authorLogo, 1);
			Bitmap img = m_load.load(url, boardInfo, 0, 0, m_callback);

			ImageView bg = (ImageView) convertView.findViewById(R.id.ack_gd_main_item_bg);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bg.getLayoutParams();
			// Each cell is a square of one third of the given width minus one pixel; e.g. a width
			// of 1080 gives 359.
			lp.width = m_width / 3-1;
			lp.height = m_width / 3-1;

			bg.setTag(boardInfo);
            // Without a bitmap, the background is set to fully transparent so a recycled cell
            // drops its previous image.
            if (img != null)
            {
                Drawable drawable = new BitmapDrawable(img);
                bg.setBackgroundDrawable(drawable);
            }
            else {
                bg.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }

            CommonUI.setTextViewString(convertView, R.id.ack_gd_main_item_songname, boardInfo.m_songname);

            CommonUI.setTextViewString(convertView, R.id.ack_gd_main_item_nickname, boardInfo.m_authorNickname);
            rl = convertView;
		}
		return rl;
	}
}
