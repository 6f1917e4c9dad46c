/*
 * Shows singers as a grid with three per row, grouped into runs by the first letter of each
 * singer's spelling, with the letter shown as a header above a run's first row. The constructor
 * builds two maps from the list in one pass: m_hashIndex from an upper-case letter to the row
 * where its run starts, and m_lineMap from a one-based row number to the range of singers in that
 * row. getView reads m_lineMap for each row, fills or blanks the three cells and starts image
 * loads while m_isLoadImage is true. Tapping a cell opens that singer's MV list.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_MvListActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MvLineInfo;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MvSingerAdapter extends BaseAdapter {
	Context m_context;
	LayoutInflater m_inflater;
	int m_wdith;
	ArrayList<SingerInfo> m_list;
	HashMap<String, Integer> m_hashIndex;
	HashMap<Integer, MvLineInfo> m_lineMap;
	/**
	 * Grid row count, summed in initHashIndex from the rows of each run and returned by getCount.
	 */
	int m_listCount;
	AsyncLoadImage.CallBack m_callBack;
	AsyncLoadImage m_load;
	boolean m_isLoadImage = true;

	public MvSingerAdapter(Context context, int width,
			ArrayList<SingerInfo> list, AsyncLoadImage.CallBack callback) {
		m_context = context;
		// Each of the three square cells gets a third of the width less 9; a width of 720 gives
		// cells of 237.
		m_wdith = (width - 9) / 3;
		m_inflater = LayoutInflater.from(context);
		m_callBack = callback;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		setList(list);
		initHashIndex();
	}

	protected void setList(ArrayList<SingerInfo> list) {
		if (null == list) {
			m_list = new ArrayList<SingerInfo>();
		} else {
			m_list = list;
		}
	}

	protected void initHashIndex() {
		String last_alpha;
		String alpha;
		m_hashIndex = new HashMap<String, Integer>();
		m_lineMap = new HashMap<Integer, MvLineInfo>();
		last_alpha = "#";
		int preIndex = 0;
		int size = m_list.size();
		for (int index = 0; index < size; index++) {
			SingerInfo data = m_list.get(index);
			if (null != data && null != data.m_singer_spell
					&& 0 != data.m_singer_spell.length()) {
				alpha = data.m_singer_spell.substring(0, 1);
				// A first character that is not an ASCII letter, or a missing or empty spelling,
				// files the singer under #.
				if (!isLetter(alpha)) {
					alpha = "#";
				}
			} else {
				alpha = "#";
			}
			if (0 == index) {
				last_alpha = alpha;
				m_hashIndex.put(alpha.toUpperCase(), 0);
			} else if (!last_alpha.equalsIgnoreCase(alpha)) {
				int i;
				if (0 == ((index - preIndex) % 3)) {
					i = (index - preIndex) / 3;
				} else {
					i = (index - preIndex) / 3 + 1;
				}
				addLine(m_lineMap, preIndex, index, m_listCount);
				m_listCount += i;
				last_alpha = alpha;
				// The next run starts at the current total row count; a letter that comes back
				// after another run has its entry replaced by the later start.
				m_hashIndex.put(last_alpha.toUpperCase(), m_listCount);
				preIndex = index;
			}
			// The final run is closed here because no later letter change will close it; a
			// one-item list passes both this branch and the first-index branch and gets one row.
			if (index == size - 1) {
				int count;
				if (0 == ((index + 1 - preIndex) % 3)) {
					count = (index + 1 - preIndex) / 3;
				} else {
					count = (index + 1 - preIndex) / 3 + 1;
				}
				addLine(m_lineMap, preIndex, (index+1), m_listCount);
				m_listCount += count;
			}
		}
	}
	
	protected void addLine(HashMap<Integer, MvLineInfo> map, int start, int end, int line) {
		int count = end - start;
		if (0 < count) {
			if (3 >= count) {
				MvLineInfo info = new MvLineInfo(start, end);
				map.put(line+1, info);
			} else {
				int index = start;
				while (index < end) {
					MvLineInfo info;
					if (index + 3 > end) {
						info = new MvLineInfo(index, end);
					} else {
						info = new MvLineInfo(index, index+3);
					}
					index = index + 3;
					line++;
					map.put(line, info);
				}
			}
		}
	}

	/**
	 * Lets the caller pause image loading; rows drawn while it is false show only the placeholder
	 * background, and the next notifyDataSetChanged turns loading back on.
	 */
	public void setLoadImage(boolean isLoadImage) {
		m_isLoadImage = isLoadImage;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		m_isLoadImage = true;
	}

	public MvLineInfo getMvLineInfo(int position) {
		// Rows are stored one-based, so list position 0 reads key 1.
		MvLineInfo info = m_lineMap.get(position+1);
		return info;
	}
	
	public SingerInfo getSingerInfo(int position) {
		SingerInfo info = m_list.get(position);
		return info;
	}

	@Override
	public int getCount() {
		return m_listCount;
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = m_inflater.inflate(MyReSources.getIdByName(m_context.getApplicationContext(), "layout", "ack_activity_mv_singer_item"), null);
			holder = new ViewHolder();
			holder.m_spellTextView = (TextView) convertView
					.findViewById(R.id.tv_spell);
			holder.m_leftImage = (ImageView) convertView
					.findViewById(R.id.iv_left);
			holder.m_centerImage = (ImageView) convertView
					.findViewById(R.id.iv_center);
			holder.m_rightImage = (ImageView) convertView
					.findViewById(R.id.iv_right);
			holder.m_leftTextView = (TextView) convertView
					.findViewById(R.id.tv_left);
			holder.m_centerTextView = (TextView) convertView
					.findViewById(R.id.tv_center);
			holder.m_rightTextView = (TextView) convertView
					.findViewById(R.id.tv_right);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.m_leftImage
					.getLayoutParams();
			lp.width = m_wdith;
			lp.height = m_wdith;
			lp = (RelativeLayout.LayoutParams) holder.m_centerImage.getLayoutParams();
			lp.width = m_wdith;
			lp.height = m_wdith;
			lp = (RelativeLayout.LayoutParams) holder.m_rightImage.getLayoutParams();
			lp.width = m_wdith;
			lp.height = m_wdith;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setHolderView(holder, position);
		return convertView;
	}

	protected void setHolderView(ViewHolder holder, int position) {
		if (null == m_hashIndex || null == m_lineMap) {
			return;
		}
		MvLineInfo lineInfo = m_lineMap.get(position + 1);
		if (null != lineInfo) {
			int start = lineInfo.m_startPos;
			int end = lineInfo.m_endPos;
			if (end - start > 0) {
				SingerInfo leftData = m_list.get(start);
				// The header text is the raw first character, upper-cased, so a singer filed under
				// # still shows its own character.
				String lettKey = getSpellKey(leftData);
				holder.m_spellTextView.setText(lettKey.toUpperCase());
				// The header letter shows on the first row, and on any row whose first singer has
				// a different first character from the singer just before it.
				if (0 == position || 0 == start) {
					holder.m_spellTextView.setVisibility(View.VISIBLE);
				} else {
					int spiltPos;
					if (0 >= start) {
						spiltPos = start;
					} else {
						spiltPos = start - 1;
					}
					SingerInfo data = m_list.get(spiltPos);
					String key = getSpellKey(data);
					if (null != lettKey
							&& null != key
							&& !key.equalsIgnoreCase(lettKey)) {
						holder.m_spellTextView.setVisibility(View.VISIBLE);
					} else {
						holder.m_spellTextView.setVisibility(View.GONE);
					}
				}

				// Right and center cells are blanked with INVISIBLE when the row is short, so the
				// left cell keeps its place and a recycled row shows no stale singer.
				if (end - start >= 3) {
					SingerInfo rightData = m_list.get(start + 2);
					initView(holder.m_rightImage, holder.m_rightTextView,
							rightData);
				} else {
					clearView(holder.m_rightImage, holder.m_rightTextView);
				}

				if (end - start >= 2) {
					SingerInfo centerData = m_list.get(start + 1);
					initView(holder.m_centerImage, holder.m_centerTextView,
							centerData);
				} else {
					clearView(holder.m_centerImage, holder.m_centerTextView);
				}

				initView(holder.m_leftImage, holder.m_leftTextView, leftData);
			}
		}
	}

	protected String getSpellKey(SingerInfo data) {
		if (null != data && null != data.m_singer_spell
				&& 0 != data.m_singer_spell.length()) {
			return data.m_singer_spell.substring(0, 1);
		}
		return "";
	}

	/**
	 * The singer is stored as the image tag for the click handler, and the placeholder background
	 * stays in place unless load returns a bitmap at once.
	 */
	protected void initView(ImageView image, TextView text, SingerInfo data) {
		if (null != data) {
			text.setText(data.m_singer_name);
			text.setVisibility(View.VISIBLE);
			image.setTag(data);
			image.setVisibility(View.VISIBLE);
			image.setOnClickListener(imgClickListener);
			image.setBackgroundResource(R.drawable.ack_home_listview_item_icon_s);
			if (m_isLoadImage) {
				String url = AppTools.getTagImageUrl(
						data.m_singer_picture, 1);
				Bitmap bmp = m_load.load(url, data, 0, 0,
						m_callBack);
				if (null != bmp) {
					image.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
		}
	}

	protected void clearView(ImageView image, TextView text) {
		text.setVisibility(View.INVISIBLE);
		image.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keys are stored upper-case, so a lower-case letter returns -1, the same as a letter with no
	 * singers.
	 */
	public int indexOf(String key) {
		if (null == m_hashIndex || !m_hashIndex.containsKey(key)) {
			return -1;
		}
		int position = m_hashIndex.get(key);
		return position;
	}

	public boolean isLetter(String str) {
		// matches() requires the whole string to be ASCII letters, at least one of them.
		Pattern pattern = Pattern.compile("^[a-zA-Z]+");
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

	private View.OnClickListener imgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast requires m_context to be an Activity; the tag carries the singer set by
			// initView, whose name and id go into the bundle.
			if (null != v.getTag()) {
				SingerInfo data = (SingerInfo) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("mv_singer", data.m_singer_name);
				bundle.putString("singer_id", data.m_singer_id);
				Home.getInstance(m_context).getHomeView().appShowWindow(
						(Activity) m_context, N_MvListActivity.class, bundle);
			}
		}
	};

	class ViewHolder {
		TextView m_spellTextView;
		ImageView m_leftImage;
		ImageView m_centerImage;
		ImageView m_rightImage;
		TextView m_leftTextView;
		TextView m_centerTextView;
		TextView m_rightTextView;
	}

}
