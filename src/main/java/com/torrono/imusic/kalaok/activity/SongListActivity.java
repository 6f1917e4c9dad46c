/*
 * Shows the song queue held by SongListManagers as a list of slide-open rows, with a header button
 * that clears the whole queue after a confirmation dialog. Data, views and listeners are built on
 * the first onResume, and only if the MusicControllerServices instance exists; otherwise the
 * screen closes. Tapping a row pauses or resumes playback and asks the manager whether the work is
 * usable. The answer comes back through the callback this activity registers, which either opens
 * the play page or drops the song. The manager also calls back when a song is deleted elsewhere or
 * the playing position moves, and the list and its playing marker are updated to match.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.SongListManagers;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

public class SongListActivity extends BaseActivity implements View.OnClickListener, SongListManagers.ISongDeleteCallBack {

	private ListView mListView;

	private View mHeaderView;

	private SongListActivity mAct;
	private SongListManagers mSongManager;
	private MusicAdapter mAdapter;

	private ArrayList<SimpleSong> mSongList;

	/**
	 * Row whose menu is open now; paired with mHoldPos so that at most one row stays open, and
	 * cleared whenever rows are removed.
	 */
	private SlideView_02 mHoldSlideView;
	//	保持之前点击的第MPOS行的SILDEVIEW
	private int mHoldPos = -1;
	/**
	 * List index of the song the manager reports as current, or -1 when unknown; it decides which
	 * row shows the iv_tag marker.
	 */
	private int mPlayPos = -1;
	/**
	 * Index of the row whose usefulness query is pending; the reply only carries a works ID, so
	 * the song is looked up again by this index.
	 */
	private int mClickUsefulPos;

	private N_CustomPopView mHintDialog;

	/**
	 * Set in onCreate and cleared on the first onResume, so setup runs once per instance and not
	 * on every return to the screen.
	 */
	private boolean mIsCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreate = true;
		this.mAct = this;
		this.setContentView(MyReSources.getIdByName(this.getApplicationContext(), "layout", "ack_n_music_play_list"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.setGlobalControlIsLock(true);
		MusicControllerServices mServer = MusicControllerServices.getInstance();
		// Without the service there is no playback to show or control, so the screen closes before
		// any view is built.
		if (mServer == null) {
			finish();
			return;
		}
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppTools.setGlobalViewIsLock(false);
		super.onDestroy();
	}

	private void initData() {
		mSongManager = SongListManagers.getInstance();
		if (mSongManager != null) {
			// mSongList stays null if the manager instance is null, and every later use checks for
			// that.
			mSongList = mSongManager.getCurrentList();
			mPlayPos = mSongManager.getPositionFromList();
			mSongManager.setISongDeleteCallback(this);
		}
	}

	private void initView() {
		this.mListView = (ListView) findViewById(R.id.n_mpl_listview);
		mListView.setDivider(getResources().getDrawable(R.drawable.ack_n_menu_item_divider_01));
		mAdapter = new MusicAdapter();
		mHeaderView = LayoutInflater.from(this).inflate(MyReSources.getIdByName(this.getApplicationContext(), "layout", "ack_n_first_item"), null);
		// 第一行清空列表点播
		TextView tv = (TextView) mHeaderView.findViewById(R.id.tv_item_btn);
		tv.setText("清空列表");
		// The header goes in before setAdapter; older platform versions reject addHeaderView once
		// an adapter is set.
		mListView.addHeaderView(mHeaderView);
		mListView.setTag(mHeaderView);
		mListView.setAdapter(mAdapter);
	}

	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.n_mpl_back, this);
		// The header button shares onClick with the rows; its branch does not read pos.
		CommonUI.setViewOnClick(mHeaderView, R.id.tv_item_btn, this);
	}

	@Override
	public void onClick(View v) {
		// Row controls carry their adapter position as an Integer tag set in getView; views
		// without one leave pos at -1.
		int pos = -1;
		Object tag = v.getTag();
		if (tag != null && tag instanceof Integer)
			pos = (Integer) tag;
		SimpleSong song = null;
		int id = v.getId();
		if (id == R.id.n_mpl_back) {
			onBackPressed();
		} else if (id == R.id.n_sideview_item) {
			if (mSongList != null) {
				song = mSongList.get(pos);
			}
			if (song != null && mSongManager != null) {
				mClickUsefulPos = pos;
				MusicControllerServices mControls = MusicControllerServices.getInstance();
				if (mControls != null)
					mControls.controlPlayPause();
				// The reply arrives later through onQueryUsefulResult or onQueryUsefulError.
				mSongManager.getWorksIsUseful(song.getmWorksID());
			}
		} else if (id == R.id.n_sideview_del) {
			if (mSongList != null) {
				// The open menu belongs to a row that is about to shift or vanish, so the held row
				// is forgotten before the list changes.
				mHoldPos = -1;
				mHoldSlideView = null;
				song = mSongList.get(pos);
				if (mSongManager != null && song != null) {
					mSongManager.removeSong(song.getmWorksID(), true);
					mSongList.remove(song);
					// A removal can move the playing index, so it is read back from the manager
					// instead of being adjusted here.
					mPlayPos = mSongManager.getPositionFromList();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} else if (id == R.id.n_sideview_sing) {
			if (mSongList != null) {
				song = mSongList.get(pos);
				String state = Environment.getExternalStorageState();
				// The comparison ignores case against MEDIA_MOUNTED, so any other state, such as
				// removed or mounted read-only, shows the warning.
				if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					// 存储卡不可用
					AppTools.showTost("存储卡状态异常,请检查存储卡");
				}
			}
		} else if (id == R.id.tv_item_btn) {
			// The confirmation needs both a non-empty local list and a service that reports a
			// list; an empty local list gives the toast instead.
			if (mSongList != null && mSongList.size() > 0) {
				MusicControllerServices mService = MusicControllerServices.getInstance();
				if (mService != null) {
					if (mService.hasSongList()) {
						showClearHint();
					}
				}
			} else {
				AppTools.showTost("亲，您的歌曲列表已经是空的啦~~");
			}
		}
	}

	/**
	 * Passes the works ID under key_works_id through WorksPlayActivity's static setter and to the
	 * start call, then finishes so this list leaves the back stack.
	 */
	private void gotoPlayPage(String mWorkId) {
		Bundle bundle = new Bundle();
		bundle.putString("key_works_id", mWorkId);
		WorksPlayActivity.setBundle(bundle);
		Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
		finish();
	}

	/**
	 * Runs only from the dialog's confirm button; it empties the local list and the manager's
	 * list, drops the open-row state and redraws.
	 */
	private void clearPlayList() {
		if (mSongList != null)
			mSongList.clear();
		if (mSongManager != null)
			mSongManager.removeAllSong();
		mHoldPos = -1;
		mHoldSlideView = null;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showClearHint() {
		// The dialog is built once and reused; it is reconfigured before each show, and a tap
		// while it is visible does nothing.
		if (mHintDialog == null) {
			mHintDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		}
		if (!mHintDialog.isShowing()) {
			//通用提示框
			mHintDialog.setPopType(2);
			mHintDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int id = v.getId();
					if (id == R.id.iv_cancel) {
						mHintDialog.dismiss();
					} else if (id == R.id.tv_sure) {
						mHintDialog.dismiss();
						clearPlayList();
					} else if (id == R.id.tv_cancel) {
						mHintDialog.dismiss();
					}
				}
			});
			mHintDialog.setTitleString("温馨提示");
			ArrayList<String> mDes = new ArrayList<String>();
			mDes.add("确定删除所有点播歌曲？");
			mHintDialog.setHintString(mDes, 1);
			mHintDialog.setIsShowControl(false);
			mHintDialog.show();
		}
	}


	protected class MusicAdapter extends BaseAdapter {

		/**
		 * When true the adapter reports no rows and getItem returns null, whatever mSongList
		 * holds.
		 */
		private boolean mIsClear;

		public void setISClear(boolean clear) {
			this.mIsClear = clear;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mSongList != null && !mIsClear)
				count = mSongList.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (mSongList != null && !mIsClear)
				item = mSongList.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (mSongList == null || mIsClear)
				return view;
			// position is the data index: ListView wraps this adapter together with the header, so
			// row 0 here is the first song below the clear button.
			SimpleSong mSong = mSongList.get(position);
			if (mSong != null) {
				SlideView_02 mSlide;
				ViewHolder mHolder = null;
				if (convertView == null) {
					mSlide = (SlideView_02) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(SongListActivity.this.getApplicationContext(), "layout", "ack_n_sideview"), null);
					mSlide.setSlideListener(mSlideListener);
					mHolder = new ViewHolder();
					mHolder.mSong = (TextView) mSlide.findViewById(R.id.n_sideview_song);
					mHolder.mSinger = (TextView) mSlide.findViewById(R.id.n_sideview_singer);
					mHolder.mDel = (ImageView) mSlide.findViewById(R.id.n_sideview_del);
					mHolder.mSing = (ImageView) mSlide.findViewById(R.id.n_sideview_sing);
					mHolder.mTag = (ImageView) mSlide.findViewById(R.id.iv_tag);
					mHolder.mUpperLayout = (LinearLayout) mSlide.findViewById(R.id.n_sideview_item);
					mHolder.mMVTag = (ImageView) mSlide.findViewById(R.id.tag_mv_04);
					view = mSlide;
					view.setTag(mHolder);
				} else {
					view = convertView;
					mSlide = (SlideView_02) convertView;
					mHolder = (ViewHolder) view.getTag();
				}
				// A recycled view may still show another row's open menu, so every row is closed
				// first and only the held position is reopened, which also points mHoldSlideView
				// at the view that now shows it.
				mSlide.openMenuNow(false);
				if (mHoldPos == position) { // 控制ITEM的显示和隐藏
					mSlide.openMenuNow(true);
					mHoldSlideView = mSlide;
				}
				// 此行tag不能设为0
				mHolder.mTag.setTag(position * -1 - 1);
				if (mPlayPos == position)
					mHolder.mTag.setVisibility(View.VISIBLE);
				else
					mHolder.mTag.setVisibility(View.INVISIBLE);
				// Stored so the slide listener can turn an opened view back into a list position.
				mHolder.position = position;
				mHolder.mSong.setText(mSong.getmWorkName());
				mHolder.mSinger.setText(mSong.getmNickName());
				mHolder.mUpperLayout.setTag(position);
				mHolder.mDel.setTag(position);
				mHolder.mSing.setTag(position);
				// All three controls route to the activity's onClick, which tells them apart by
				// view id.
				mHolder.mUpperLayout.setOnClickListener(mAct);
				mHolder.mDel.setOnClickListener(mAct);
				mHolder.mSing.setOnClickListener(mAct);

				mHolder.mSing.setVisibility(View.INVISIBLE);
				mHolder.mMVTag.setVisibility(View.INVISIBLE);
				if (mSong.getmIsMV() == 1)
					mHolder.mMVTag.setVisibility(View.VISIBLE);
			}
			return view;
		}


		protected class ViewHolder {
			public TextView mSong;
			public TextView mSinger;
			public ImageView mDel;
			public ImageView mSing;
			public ImageView mTag;
			public ImageView mMVTag;
			public LinearLayout mUpperLayout;
			public int position = -1;
		}
	}

	private SlideView_02.SlideListener mSlideListener = new SlideView_02.SlideListener() {

		@Override
		public void isOpen(Object mSlideView) {
			if (mSlideView != null && mSlideView instanceof SlideView_02) {
				// Opening one row closes whichever other row was open, keeping a single open menu.
				if (mHoldSlideView != null && mHoldSlideView != mSlideView) {
					mHoldSlideView.openMenu(false);
				}
				mHoldSlideView = (SlideView_02) mSlideView;
				// Relies on the view's tag being the ViewHolder set in getView.
				mHoldPos = ((MusicAdapter.ViewHolder) mHoldSlideView.getTag()).position;
			}
		}

		@Override
		public void isClose(Object mSlideView) {
			// Only the tracked row clears the state, so closing an older row after a newer one
			// opened keeps the newer one held.
			if (mHoldSlideView == mSlideView) {
				mHoldSlideView = null;
				mHoldPos = -1;
			}
		}
	};

	@Override
	public void onQueryUsefulError(String mWorksId) {
	}

	@Override
	public void onQueryUsefulResult(boolean isUseful, String mWorksId) {
		if (isUseful) {
			if (mSongList != null) {
				SimpleSong mSong = mSongList.get(mClickUsefulPos);
				if (mSong != null) {
					// The play page opens only if the reply's works ID still matches the row that
					// was tapped.
					if (mWorksId != null && mWorksId.equals(mSong.getmWorksID()))
						gotoPlayPage(mWorksId);
				}
			}
		} else {
			if (mSongList != null) {
				SimpleSong mSong = mSongList.get(mClickUsefulPos);
				if (mSong != null) {
					if (mSongManager != null && mSong != null) {
						// An unusable work is dropped from both lists; the position the manager
						// returns is made current, and a false result is reported as the whole
						// queue having played.
						int curPos = mSongManager.removeSong(mSong.getmWorksID(), false);
						mSongList.remove(mSong);
						boolean isSetted = mSongManager.setCurPosition(curPos);
						if (!isSetted)
							AppTools.showTost("亲,播放列表全部播放完成...");
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onDeteled(SimpleSong mSong) {
		if (mSongList != null && mSong != null) {
			int count = mSongList.size();
			for (int i = 0; i < count; i++) {
				SimpleSong mOldSong = mSongList.get(i);
				if (mOldSong != null && mOldSong.getmWorksID() != null && mOldSong.getmWorksID().equals(mSong.getmWorksID())) {
					mSongList.remove(i);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					return;
				}
			}
		}
	}

	@Override
	public void onPositionChanged(int curPos) {
		// Only rows on screen have views to find, so the marker is toggled directly here, while
		// rows scrolled back in get their state from mPlayPos in getView. The lookup uses the same
		// tag mapping as getView, e.g. position 4 is found by tag -5.
		if (mPlayPos != -1 && mListView != null) {
			View mView = mListView.findViewWithTag(mPlayPos * -1 - 1);
			if (mView != null && mView instanceof ImageView)
				mView.setVisibility(View.INVISIBLE);
		}
		mPlayPos = curPos;
		if (mListView != null) {
			View mView = mListView.findViewWithTag(curPos * -1 - 1);
			if (mView != null && mView instanceof ImageView)
				mView.setVisibility(View.VISIBLE);
		}
	}
}
