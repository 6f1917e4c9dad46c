/*
 * Adapter for the promotional activities listed in FragmentActivityHome. Each row shows a banner
 * image, a lock icon for non-public items and a status line. The status follows the item's
 * act_make flag until setRemoteCurTime supplies server time, after which start and end strings are
 * compared with that time to show a countdown, running or ended. A RefreshRunnable thread advances
 * mRemoteCurTime by 500 ms every half second and posts to mRefreshHandler, which redraws the list
 * on the adapter's own thread. stopRefreshTimer ends that thread, and startRefreshTimer replaces
 * any running one.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.FragmentActivityHome;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.util.CommonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityHomeAdapter extends BaseAdapter {

	private FragmentActivityHome mAct;
	private LayoutInflater m_inflater;

	private int m_res;

	private ArrayList<PopularizeInfo> m_activityList;

	private int mScreenWidth;

	/**
	 * Server time in milliseconds since the epoch. It stays 0 until setRemoteCurTime, which keeps
	 * getView on the act_make text. The timer thread writes it and getView reads it.
	 */
	private long mRemoteCurTime;

	private RefreshRunnable mRefreshRunnable;

	/**
	 * Made without an explicit looper, so messages run on the thread that built the adapter, and
	 * notifyDataSetChanged never runs on the timer thread.
	 */
	private Handler mRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ActivityHomeAdapter.this.notifyDataSetChanged();
		};
	};

	// 计时刷新runnable
	private class RefreshRunnable implements Runnable {

		private boolean mIsRunning = true;
		private boolean mIsPause = false;

		public void pause() {
			mIsPause = true;
		}

		public void countinue() {
			mIsPause = false;
		}

		public void release() {
			mIsRunning = false;
		}

		@Override
		public void run() {

			// While paused the clock still advances and only the redraws stop, so after countinue
			// the countdown is still in step with server time.
			while (mIsRunning) {
				try {
					Thread.sleep(500);
					mRemoteCurTime += 500;

					if (!mIsPause)
						mRefreshHandler.sendEmptyMessage(0);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ViewHolder {
		public ImageView imgBG;
		public TextView tvFlag;
		public String popularizeID;
		public int position;
	}

	public ActivityHomeAdapter(FragmentActivityHome act, int screenWidth, ArrayList<PopularizeInfo> activityList) {
		this.mAct = act;
		mScreenWidth = screenWidth;

		this.m_res = MyReSources.getIdByName(mAct.getActivity().getApplicationContext(), "layout",
				"ack_activity_activity_home_item");
		m_inflater = LayoutInflater.from(mAct.mAct);
		setActivityItemList(activityList);
	}

	private void setActivityItemList(ArrayList<PopularizeInfo> activityList) {
		if (activityList == null) {
			m_activityList = new ArrayList<PopularizeInfo>();
		} else
			m_activityList = activityList;
	}

	public void setRemoteCurTime(String remoteCurTime) {
		// A null or empty string leaves the clock and the timer unchanged.
		if (!AppTools.isNull(remoteCurTime)) {
			mRemoteCurTime = CommonTools.DateStringToLong(remoteCurTime);
			this.notifyDataSetChanged();

			startRefreshTimer();
		}
	}

	public void startRefreshTimer() {
		// Releases the old runnable first, so only one thread advances the clock at a time.
		if (mRefreshRunnable != null) {
			mRefreshRunnable.pause();
			mRefreshRunnable.release();

			mRefreshRunnable = null;
		}

		mRefreshRunnable = new RefreshRunnable();
		new Thread(mRefreshRunnable).start();
	}

	public void pauseRefreshTimer() {
		if (mRefreshRunnable != null)
			mRefreshRunnable.pause();
	}

	public void continueRefreshTimer() {
		if (mRefreshRunnable != null)
			mRefreshRunnable.countinue();
	}

	public void stopRefreshTimer() {
		if (mRefreshRunnable != null) {
			mRefreshRunnable.pause();
			mRefreshRunnable.release();

			mRefreshRunnable = null;
		}
	}

	@Override
	public int getCount() {
		return m_activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		PopularizeInfo item = m_activityList.get(position);
		if (item == null) {
			return null;
		}

		ViewHolder vh = null;
		if (view == null) {
			// 快速创建 一个 项 的布局
			view = (View) m_inflater.inflate(m_res, null);

			// 提前创建一个 VIEW匹配的 ViewHolder 备用，
			vh = new ViewHolder();

			// 匹配 ViewHolder
			vh.imgBG = (ImageView) view.findViewById(R.id.iv_activity_content_bg);
			vh.tvFlag = (TextView) view.findViewById(R.id.iv_activity_content_flag);

			// 按 680:300 的比例设置项的宽高
			int width = mScreenWidth;
			// A width of 1080 gives 1080 / 680 * 300 = 476.47, truncated to 476 px.
			int height = (int) ((mScreenWidth / 680.0f) * 300);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
			view.setLayoutParams(lp);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		// 设置活动图片
		Bitmap bg = mAct.mLoadImg.load(item.act_logo, item, 480, 480, mAct);
		if (bg != null) {
			vh.imgBG.setImageBitmap(bg);
		} else {
			// Without this, a recycled row would keep the previous item's bitmap while this item
			// has none.
			vh.imgBG.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		int actFlag = item.act_make;
		if (item.isPublic == 0) {
			vh.tvFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			vh.tvFlag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_activity_lock, 0, 0, 0);
		}

		// Without server time, or with either date string empty, the status falls back to
		// act_make.
		if (mRemoteCurTime > 0 && (!AppTools.isNull(item.mActStart) && !AppTools.isNull(item.mActEnd))) {
			String text = null;

			if (actFlag == 0) {
				text = "活动未开始";
			} else if (1 == actFlag) {
				text = "活动进行中";
			} else if (2 == actFlag) {
				text = "活动已结束";
			}

			if (!isActivityStart(item.mActStart, mRemoteCurTime)) { // 活动未开始
				// A null countdown, from a parse failure or a start not later than now, keeps the
				// act_make text.
				String countdown = getActivityCountdown(item.mActStart, mRemoteCurTime);
				if (!AppTools.isNull(countdown))
					text = "距离开始时间：" + countdown;
			} else {
				if (isActivityEnd(item.mActEnd, mRemoteCurTime)) { // 活动已经结束
					text = "活动已结束";
				} else { // 活动进行中
					text = "活动进行中";
					// Writes the running state back into the item, so the act_make fallback agrees
					// later.
					item.act_make = 1;
				}
			}

			vh.tvFlag.setText(text);
		} else {
			if (actFlag == 0) {
				vh.tvFlag.setText("活动未开始");
			} else if (1 == actFlag) {
				vh.tvFlag.setText("活动进行中");
			} else if (2 == actFlag) {
				vh.tvFlag.setText("活动已结束");
			}
		}

		vh.imgBG.setTag(item);

		view.setOnClickListener(mAct);
		vh.position = position;
		vh.popularizeID = item.act_code;

		return view;
	}

	private String getActivityCountdown(String startTime, long curTime) {
		String countdown = null;

		// Parsed in the device's default time zone. A parse failure returns null.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateStart = null;
		Date dateCur = new Date(curTime);
		try {
			dateStart = sFormat.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (dateStart == null) {
			return countdown;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateCur);
		int cYear = calendar.get(Calendar.YEAR);
		int cMonth = calendar.get(Calendar.MONTH) + 1;
		int cDay = calendar.get(Calendar.DAY_OF_MONTH);
		int cHour = calendar.get(Calendar.HOUR_OF_DAY);
		int cMinute = calendar.get(Calendar.MINUTE);
		int cSecond = calendar.get(Calendar.SECOND);
		int cMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		calendar.setTime(dateStart);
		int eYear = calendar.get(Calendar.YEAR);
		int eMonth = calendar.get(Calendar.MONTH) + 1;
		int eDay = calendar.get(Calendar.DAY_OF_MONTH);
		int eHour = calendar.get(Calendar.HOUR_OF_DAY);
		int eMinute = calendar.get(Calendar.MINUTE);
		int eSecond = calendar.get(Calendar.SECOND);

		if (!isNeedCountDown(dateStart, dateCur)) {
			return countdown;
		}

		// Same month, or an adjacent month of the same year. For a later month, the current
		// month's length is added to the start day. Example: now the 31st at 23:00 of a 31-day
		// month, start the 1st at 01:30: eDay = 32, the day gap is 1 and the hour gap is negative,
		// so h = 1 + 24 - 23 = 2 and m = 30, giving "02 时 30 分".
		if ((cYear == eYear && cMonth == eMonth) || (cYear == eYear && Math.abs(eMonth - cMonth) <= 1)) {
			if (eMonth != cMonth)
				eDay += cMonthDays;
			if (cDay == eDay) {
				if (cHour == eHour) {
					// Same hour: from 10:05:20 to 10:07:10, m = 2 and s = -10, which becomes m =
					// 1, s = 50, giving "01 分 50 秒".
					int m = eMinute - cMinute;
					int s = eSecond - cSecond;
					if (s < 0) {
						m--;
						s += 60;
					}
					countdown = getNum(m) + " 分 " + getNum(s) + " 秒 ";
				} else {
					if (eHour - cHour == 1 && eMinute - cMinute < 0) {
						int m = eMinute + 60 - cMinute;
						int s = eSecond - cSecond;
						if (s < 0) {
							m--;
							s += 60;
						}
						countdown = getNum(m) + " 分 " + getNum(s) + " 秒 ";
					} else {
						int h = eHour - cHour;
						int m = eMinute - cMinute;
						if (m < 0) {
							h--;
							m += 60;
						}
						countdown = getNum(h) + " 时 " + getNum(m) + " 分 ";
					}
				}
			} else {
				if (eDay - cDay == 1 && eHour - cHour < 0) {
					int h = eHour + 24 - cHour;
					int m = eMinute - cMinute;
					if (m < 0) {
						h--;
						m += 60;
					}
					countdown = getNum(h) + " 时 " + getNum(m) + " 分 ";
				} else {
					int d = eDay - cDay;
					int h = eHour - cHour;
					if (h < 0) {
						d--;
						h += 24;
					}
					countdown = getNum(d) + " 天 " + getNum(h) + " 时 ";
				}
			}
		} else {
			// Different years or months further apart: now month 11, start month 2 of the next
			// year gives y = 1, M = -9, which becomes y = 0, M = 3, giving "00 年 03 月".
			int y = eYear - cYear;
			int M = eMonth - cMonth;
			if (M < 0) {
				y--;
				M += 12;
			}

			countdown = getNum(y) + " 年 " + getNum(M) + " 月 ";
		}

		return countdown;
	}

	private boolean isNeedCountDown(Date dateStart, Date dateCur) {
		if (dateStart != null && dateCur != null) {
			// Only a start strictly after now gets a countdown. Equal times return false.
			long diff = dateStart.getTime() - dateCur.getTime();
			if (diff > 0)
				return true;
		}

		return false;
	}

	private boolean isActivityEnd(String endTime, long curTime) {
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateEnd = null;
		try {
			dateEnd = sFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An unparseable end never counts as ended, and the end instant itself counts as ended.
		if (dateEnd != null && dateEnd != null)
			if (curTime >= dateEnd.getTime())
				return true;

		return false;
	}

	private boolean isActivityStart(String startTime, long curTime) {
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateStart = null;
		try {
			dateStart = sFormat.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An unparseable start never counts as started, and the start instant itself counts as
		// started.
		if (dateStart != null && dateStart != null)
			if (curTime >= dateStart.getTime())
				return true;

		return false;
	}

	// 给小于 10 的 int 前面补0
	private String getNum(int num) {
		String temp = new StringBuilder().append(num).toString();

		// 7 gives "07" and 12 gives "12".
		if (num < 10) {
			temp = "0" + num;
		}

		return temp;
	}
}
