/*
 * Keeps a process-wide play queue as a singleton with two lists: mSongList in insertion order
 * (newest first), mirrored to SongListStorage, and mSortSongList, a cloned copy reordered for the
 * play mode, which mPosition indexes. Playing is indirect: navigation methods move mPosition and
 * send a works-info query, and onHttpRespondContent later decides whether to call playSong, report
 * a deletion or signal preparDelete. A usability check uses the same reply code and is told apart
 * only by mIsQueryUseful, which the next QUERY_WORK_INFO reply or exception consumes, whichever
 * request it came from. The play mode is persisted through JsonLocalCache under "play_mode".
 */
package com.torrono.imusic.kalaok.util;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.SongListStorage;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

public class SongListManagers implements OnHttpResponseListener
{
	
	/**
	 * 返回命令的编码
	 */
	private static final int QUERY_WORK_INFO = 22;
	/**
	 * 播放模式
	 *
	 */
	public static enum Model
	{
		/**顺序播放 */
		LIST_ORDER,
		/**单曲循环 */
		SINGLE_CYCLE,
		/**随机播放 */
		LIST_RAND,
		/** 列表循环，播放到最后一首后回到第一首*/
		LIST_CYCLE;
	}
	
	/**
	 * 播放控制回调
	 * 
	 */
	public interface ISongListControl
	{
		/** 播放歌曲*/
		public void playSong(SimpleSong song,WorksInfo workInfo);
		/** 停止播放*/
		public void stopPlay(SimpleSong song,boolean playNext);
		/** 准备播放失败*/
		public void preparError(SimpleSong song);
		/** 准备删除*/
		public void preparDelete();
		/** 清空播放列表*/
		public void clearAllList();
	}
	
	/**
	 * 删除歌曲的通知
	 * 
	 */
	public interface ISongDeleteCallBack
	{
		/** 删除歌曲*/
		public void onDeteled(SimpleSong song);
		/** 当前播放位置变化*/
		public void onPositionChanged(int postion);

		/** 查询歌曲是否可用*/
		public void onQueryUsefulResult(boolean isUseful,String workID);

		/** 查询歌曲是否可用，出错*/
		public void onQueryUsefulError(String workID);
	}
	
	/** 实例*/
	private static SongListManagers mInstance;
	/** 歌曲列表*/
	private ArrayList<SimpleSong> mSongList = new ArrayList<>();
	/** 排序后的歌曲列表*/
	private ArrayList<SimpleSong> mSortSongList = new ArrayList<>();
	/** 当前歌曲*/
	private WorksInfo mCurSongInfo;
	/** 当前播放模式*/
	private Model mPlayModle = Model.LIST_ORDER;
	/** 播放控制的回调*/
	private ISongListControl mIControlListener;
	/** 删除歌曲回调*/
	private ISongDeleteCallBack mIDCallback;
	/** 当前播放位置*/
	private int mPosition = -1;
	/** 是否有有效的查询*/
	private boolean mIsQueryUseful;
	/** 有效查询，查询的作品ID*/
	private String mQuerUsefulWorkID;
	/** 查询的歌曲ID*/
	private String mCurWorkID;

	/**
	 * Created lazily on the first call; the constructor reads the mode and the queue from local
	 * storage, so that first call does the loading.
	 */
	public static SongListManagers getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new SongListManagers();
		}
		return mInstance;
	}
	
	/**
	 * Clears and drops both in-memory lists without touching SongListStorage, so the persisted
	 * queue is kept.
	 */
	public void close()
	{
		if(mSongList != null)
		{
			mSongList.clear();
			mSongList = null;
		}
		if (mSortSongList!= null)
		{
			mSortSongList.clear();
			mSortSongList = null;
		}
	}
	
	/**
	 * 私有构造方法
	 */
	private SongListManagers()
	{
		// The mode must be loaded first because getSongListFromFile builds the sorted list through
		// processSortList, which shuffles when the loaded mode is LIST_RAND.
		getModeFromFile();
		getSongListFromFile();
	}
	
	/** 从本地获取播放模式*/
	private void getModeFromFile()
	{
		JsonLocalCache jCache = JsonLocalCache.getInstance();
		if( jCache != null )
		{
			String mode = jCache.getData("play_mode");
			// An absent or unrecognised stored value leaves the LIST_ORDER default in place.
			if("LIST_ORDER".equals(mode) )
			{
				mPlayModle = Model.LIST_ORDER;
			}
			else if("SINGLE_CYCLE".equals(mode) )
			{
				mPlayModle = Model.SINGLE_CYCLE;
			}
			else if("LIST_RAND".equals(mode) )
			{
				mPlayModle = Model.LIST_RAND;
			}
			else if("LIST_CYCLE".equals(mode) )
			{
				mPlayModle = Model.LIST_CYCLE;
			}
		}
	}
	
	/** 保存当前播放模式到本地*/
	private void saveModeToFile()
	{
		// The strings written here are the ones getModeFromFile recognises, so saving and loading
		// restores the same mode.
		String mode = "LIST_ORDER";
		if( mPlayModle == Model.LIST_ORDER )
		{
			mode = "LIST_ORDER";
		}
		else if( mPlayModle == Model.SINGLE_CYCLE )
		{
			mode = "SINGLE_CYCLE";
		}
		else if( mPlayModle == Model.LIST_RAND )
		{
			mode = "LIST_RAND";
		}
		else if( mPlayModle == Model.LIST_CYCLE )
		{
			mode = "LIST_CYCLE";
		}
		JsonLocalCache jCache = JsonLocalCache.getInstance();
		if( jCache != null )
		{
			jCache.addData("play_mode", mode);
		}
	}
	
	/** 获取本地的播放列表*/
	private void getSongListFromFile()
	{
		SongListStorage storage = SongListStorage.getInstance();
		if (storage != null)
		{
			// The stored list becomes mSongList itself; if it is null, processSortList does
			// nothing, since it needs both lists non-null.
			mSongList = storage.getSongData();
			processSortList();
		}
	}
	
	/** 请求歌曲*/
	private void queryWorkInfo(String workID)
	{
		if(AppTools.isNull(workID))
			return;
		// Remembered so the reply and exception handlers can check whether the song at mPosition
		// is still the one last requested.
		mCurWorkID = workID;
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if( controlService != null )
		{
			// Returns as soon as the request is sent; playback starts only when the reply reaches
			// onHttpRespondContent.
			String userID = Home.getInstance(controlService).getHomeModel().getUserId();
			Home.getInstance(controlService).getHomeInterface().queryWorksInfo(controlService,userID, workID, this);
		}
	}

	/** 查询歌曲是否可用*/
	public boolean getWorksIsUseful(String workID)
	{
		// Returns true only when the request was sent; the answer arrives later through
		// onQueryUsefulResult or onQueryUsefulError.
		boolean reuslt = false;
		if(AppTools.isNull(workID))
			return reuslt;
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if( controlService != null )
		{
			// Makes the next QUERY_WORK_INFO reply or exception be handled as this check instead
			// of as playback.
			mIsQueryUseful = true;
			mQuerUsefulWorkID = workID;
			String userID = Home.getInstance(controlService).getHomeModel().getUserId();
			Home.getInstance(controlService).getHomeInterface().queryWorksInfo(controlService,userID, workID, this);
			reuslt = true;
		}
		return reuslt;
	}

	private void listenWork(String workID){
		// Nothing is sent for an empty ID or when MusicControllerServices.getInstance() returns
		// null.
		if(AppTools.isNull(workID))
			return;
		MusicControllerServices controlerService = MusicControllerServices.getInstance();
		if(controlerService != null){
			String userID = Home.getInstance(controlerService).getHomeModel().getUserId();
			Home.getInstance(controlerService).getHomeInterface().listenWorks(controlerService,userID,workID,this);
		}
	}
	/** 设置控制回调*/
	public void setISongListControl(ISongListControl controlListener)
	{
		mIControlListener = controlListener;
	}
	/** 设置删除回调*/
	public void setISongDeleteCallback(ISongDeleteCallBack callback)
	{
		mIDCallback = callback;
	}
	/** 播放回调*/
	public void controlToPlay(SimpleSong song,WorksInfo workInfo)
	{
		// Each controlTo method forwards to the registered ISongListControl and does nothing when
		// none is set.
		if( mIControlListener != null )
		{
			mIControlListener.playSong(song,workInfo);
		}
	}
	/** 停止播放控制*/
	public void controlToStop(SimpleSong song,boolean playNext)
	{
		if( mIControlListener != null )
		{
			mIControlListener.stopPlay(song,playNext);
		}
	}
	/** 控制准备失败*/
	public void controlToError(SimpleSong song)
	{
		if( mIControlListener != null )
		{
			mIControlListener.preparError(song);
		}
	}
	/** 控制删除*/
	public void controlToDelete()
	{
		if( mIControlListener != null )
		{
			mIControlListener.preparDelete();
		}
	}
	/** 控制清除列表*/
	public void controlToClearList()
	{
		if( mIControlListener != null )
		{
			mIControlListener.clearAllList();
		}
	}
	/** 获取当前播放模式*/
	public Model getCurrentModle()
	{
		return mPlayModle;
	}
	/** 设置当前播放模式*/
	public void setCurrentModle(Model model)
	{
		// Rebuilding the sorted list reshuffles when entering LIST_RAND and restores insertion
		// order when leaving it; resetPosition then tries to keep mPosition on the current song.
		if(mPlayModle != model)
		{
			mPlayModle = model;
			saveModeToFile();
			processSortList();
		}
	}
	/** 改变当前播放模式*/
	public void changCurrentModle()
	{
		// Cycles LIST_ORDER, SINGLE_CYCLE, LIST_RAND, LIST_CYCLE and back to LIST_ORDER; each step
		// persists and re-sorts through setCurrentModle.
		if( mPlayModle == Model.LIST_ORDER )
		{
			setCurrentModle(Model.SINGLE_CYCLE);
		}
		else if( mPlayModle == Model.SINGLE_CYCLE )
		{
			setCurrentModle(Model.LIST_RAND);
		}
		else if( mPlayModle == Model.LIST_RAND )
		{
			setCurrentModle(Model.LIST_CYCLE);
		}
		else if( mPlayModle == Model.LIST_CYCLE )
		{
			setCurrentModle(Model.LIST_ORDER);
		}
	}
	/** 设置当前播放的位置*/
	public boolean setCurPosition(int position)
	{
		boolean result = false;
		SimpleSong song = null;
		// position indexes mSortSongList, so in LIST_RAND it refers to the shuffled order. In
		// LIST_CYCLE an out-of-range value wraps to 0, e.g. 5 in a 5-song queue plays the first
		// song; other modes return false and leave mPosition unchanged.
		if( position >= 0 && position < mSortSongList.size() )
		{
			song = mSortSongList.get(position);
		}
		else if( mPlayModle == Model.LIST_CYCLE && mSortSongList.size() > 0 && (position < 0 || position >= mSortSongList.size()) )
		{
			position = 0;
			song = mSortSongList.get(position);
		}
		if( song != null )
		{
			result = true;
			mPosition = position;
			queryWorkInfo( song.getmWorksID() );
		}
		return result;
	}
	/** 是否有列表*/
	public boolean hasSongList()
	{
		boolean reslut = false;
		// Checks mSongList only; the null check covers the state after close().
		if( mSongList != null && mSongList.size() > 0 )
		{
			reslut = true;
		}
		return reslut;
	}
	/** 获取歌曲列表*/
	public ArrayList<SimpleSong> getCurrentList()
	{
		// Returns the field itself, so the caller's edits bypass SongListStorage and
		// mSortSongList.
		return mSongList;
	}
	/** 获取下一首歌曲*/
	public SimpleSong getNextSimpleSong()
	{
		SimpleSong song = null;
		if( mSortSongList != null && mSortSongList.size() > 0 )
		{
			// LIST_ORDER stops at the end: with 3 songs and mPosition 2 it returns null and leaves
			// mPosition at 2. Starting from -1, the increment lands on 0.
			if(Model.LIST_ORDER == mPlayModle )
			{
				if( mPosition < mSortSongList.size()-1 )
				{
					mPosition++;
					if( mPosition < 0 )
					{
						mPosition = 0;
					}
					song = mSortSongList.get(mPosition);
				}
			}
			else if(Model.LIST_CYCLE == mPlayModle )
			{
				// LIST_CYCLE wraps: with 3 songs and mPosition 2, mPosition becomes 0 and the
				// first song is returned.
				if( mPosition < mSortSongList.size()-1 )
				{
					mPosition++;
					if( mPosition < 0 )
					{
						mPosition = 0;
					}
					song = mSortSongList.get(mPosition);
				}
				else
				{
					mPosition = 0;
					song = mSortSongList.get(mPosition);
				}
			}
			else if(Model.SINGLE_CYCLE == mPlayModle )
			{
				// SINGLE_CYCLE does not move; it only clamps mPosition into range and returns the
				// same song again.
				if( mPosition >= mSortSongList.size() )
				{
					mPosition = mSortSongList.size()-1;
				}
				else if( mPosition < 0 )
				{
					mPosition = 0;
				}
				if( mSortSongList.size() > 0 )
				{
					song = mSortSongList.get(mPosition);
				}
				
			}
			else if(Model.LIST_RAND == mPlayModle )
			{
				// LIST_RAND walks the shuffled order like LIST_ORDER and returns null after the
				// last song without reshuffling.
				if( mPosition < mSortSongList.size()-1 )
				{
					mPosition++;
					if( mPosition < 0 )
					{
						mPosition = 0;
					}
					song = mSortSongList.get(mPosition);
				}
			}
		}
		
		return song;
	}
	/** 获取上一首歌曲*/
	public SimpleSong getPreSimpleSong()
	{
		SimpleSong song = null;
		if( mSortSongList != null && mSortSongList.size() > 0 )
		{
			if(Model.LIST_ORDER == mPlayModle )
			{
				// LIST_ORDER stops at index 0 and returns null there.
				if( mPosition > 0 )
				{
					mPosition--;
					song = mSortSongList.get(mPosition);
				}
			}
			else if(Model.LIST_CYCLE == mPlayModle )
			{
				// LIST_CYCLE wraps from 0, or from -1, to the last index.
				if( mPosition > 0 )
				{
					mPosition--;
					song = mSortSongList.get(mPosition);
				}
				else
				{
					mPosition = mSortSongList.size()-1;
					song = mSortSongList.get(mPosition);
				}
			}
			else if(Model.SINGLE_CYCLE == mPlayModle )
			{
				song = getSortSimpleSong(mPosition);
			}
			else if(Model.LIST_RAND == mPlayModle )
			{
				// In LIST_RAND this also advances to the next shuffled song, returning null at the
				// last one.
				if( mPosition < mSortSongList.size()-1 )
				{
					mPosition++;
					song = mSortSongList.get(mPosition);
				}
			}
		}
		
		return song;
	}
	/** 播放目前的歌曲*/
	public boolean playCurSimpleSong()
	{
		boolean result = false;
		SimpleSong song = null;
		// Re-requests the song at mPosition without moving it; false when mPosition is -1 or past
		// the end of the sorted list.
		if( mPosition >= 0 && mPosition < mSortSongList.size() )
		{
			song = mSortSongList.get(mPosition);
		}
		if( song != null )
		{
			result = true;
			queryWorkInfo( song.getmWorksID() );
		}
		return result;
	}
	/** 播放下一首歌曲*/
	public boolean playNextSimpleSong()
	{
		boolean result = false;
		// getNextSimpleSong has already moved mPosition when it returns a song; the reply handler
		// compares the song at that index with the reply before playing.
		SimpleSong song = getNextSimpleSong();
		if( song != null )
		{
			result = true;
			queryWorkInfo( song.getmWorksID() );
		}
		return result;
	}
	/** 播放上一首歌曲*/
	public boolean playPreSimpleSong()
	{
		boolean result = false;
		SimpleSong song = getPreSimpleSong();
		if( song != null )
		{
			result = true;
			queryWorkInfo( song.getmWorksID() );
		}
		return result;
	}
	/** 添加歌曲*/
	public void addList(ArrayList<SimpleSong> list, boolean isPlay)
	{
		if( list != null && list.size() > 0 )
		{
			//清除重复的歌曲
			int size = list.size();
			// Removing each incoming ID first, which also deletes it from storage and may fire
			// stopPlay, moves songs that are already queued to the top instead of duplicating
			// them.
			for( int i = 0; i < size; i++ )
			{
				SimpleSong song = list.get(i);
				if( song != null )
				{
					forRemoveSong(song.getmWorksID(), false);
				}
			}
			SongListStorage storage = SongListStorage.getInstance();
			storage.addSongList(list);
			// New songs go to the front in their given order: queue [C] plus [A, B] becomes [A, B,
			// C].
			mSongList.addAll(0,list);
			processSortList();
			if( isPlay )
			{
				// No request is sent here; playCurSimpleSong would play index 0, which in
				// LIST_RAND may hold another song after the shuffle.
				mPosition = 0;
			}
		}
	}
	/** 添加歌曲*/
	public void addSong(SimpleSong song, boolean isPlay)
	{
		if( song != null && mSongList != null )
		{
			boolean isExist = false;
			int tPoint = -1;
			int size = mSongList.size();
			for( int i = 0; i < size; i++ )
			{
				SimpleSong s = mSongList.get(i);
				if( s != null && s.getmWorksID() != null && s.getmWorksID().equals( song.getmWorksID() ) )
				{
					//已经添加
					isExist = true;
					// A song already queued gets its sorted-list index as the play position; if it
					// cannot be found there, it is put at the front of the sorted list.
					tPoint = getPositionFromSort(s.getmWorksID());
					if( tPoint < 0 || tPoint >= mSortSongList.size() )
					{
						mSortSongList.remove(s);
						mSortSongList.add(0,s);
						tPoint = 0;
					}
					break;
				}
			}
			if( !isExist )
			{
				SongListStorage storage = SongListStorage.getInstance();
				storage.addOneSong(song);
				mSongList.add(0,song);
				if( isPlay )
				{
					// Inserted at the front of the sorted list without re-sorting, so even in
					// LIST_RAND the new song sits at mPosition 0.
					mSortSongList.add(0,song);
					mPosition = 0;
				}
				else
				{
					// A full rebuild, which reshuffles in LIST_RAND.
					processSortList();
				}
			}
			else if( isPlay )
			{
				mPosition = tPoint;
			}
		}
	}
	/** 从排序的列表中删除*/
	private int forRemoveSongFromSort(String workID, boolean playNext)
	{
		// Returns the removed sorted-list index, or -1. stopPlay is sent before the removal.
		// mPosition moves down when the removed index is at or before it, so it keeps its song or,
		// if the current song went, points at the one before: mPosition 3 becomes 2 whether index
		// 1 or index 3 is removed.
		int result = -1;
		if (!AppTools.isNull(workID) && mSortSongList != null)
		{
			int size = mSortSongList.size();
			for (int i = 0; i < size; i++)
			{
				SimpleSong song =mSortSongList.get(i);
				if (song != null &&workID.equals(song.getmWorksID()))
				{
					// With playNext in SINGLE_CYCLE the increment cancels the later decrement, so
					// removing the current song at 2 leaves mPosition at 2, the slot the next song
					// slides into.
					if( playNext && mPlayModle == Model.SINGLE_CYCLE )
					{
						mPosition++;
					}
					//通知
					controlToStop(song,playNext);
					//删除
					mSortSongList.remove(i);
					//返回索引
					result = i;
					if( mPosition >= i )
					{
						mPosition--;
					}
					break;
				}
			}
		}
		return result;
	}
	/** 从未排序的列表删除*/
	private void forRemoveSongFromList(String workID)
	{
		if( !AppTools.isNull(workID) && mSongList != null )
		{
			int size = mSongList.size();
			for( int i = 0; i < size; i++ )
			{
				SimpleSong song =mSongList.get(i);
				if( song != null && workID.equals( song.getmWorksID() ) )
				{
					mSongList.remove(i);
					break;
				}
			}
			// clearAllList fires whenever the list ends up empty, even if no song matched.
			if( mSongList.size() == 0 )
			{
				controlToClearList();
			}
		}
	}

	/** 删除歌曲*/
	public int removeSong(String workID, boolean playNext)
	{
		// Returns the sorted-list index of the removed song, or -1 if it was not in the sorted
		// list.
		int reuslt = forRemoveSong(workID, playNext);
		return reuslt;
	}
	/** 删除歌曲*/
	private int forRemoveSong(String workID, boolean playNext)
	{
		// Runs in this order: storage, mSongList, then the sorted list. clearAllList, fired when
		// mSongList empties, comes before the stopPlay sent from the sorted-list step.
		SongListStorage storage = SongListStorage.getInstance();
		storage.removeOneSong(workID);
		forRemoveSongFromList(workID);
		int result = forRemoveSongFromSort(workID,playNext);
		return result;
	}
	/** 删除歌曲*/
	public void removeSong(int index, boolean playNext)
	{
		// index refers to mSongList in insertion order, not to the sorted list; an index at or
		// past the size throws from ArrayList.remove.
		if( index >= 0 && mSongList != null && mSongList.size() > 0 )
		{
			SimpleSong song = mSongList.remove(index);
			SongListStorage storage = SongListStorage.getInstance();
			storage.removeOneSong(song);
			//删除，并通知
			if( song != null && mSortSongList != null && mSortSongList.size() > 0 )
			{
				forRemoveSongFromSort(song.getmWorksID(),playNext);
			}
			
			if( mSongList.size() == 0 )
			{
				controlToClearList();
			}
		}
	}
	/** 删除所有歌曲*/
	public void removeAllSong()
	{
		// mPosition is left as it is; later calls check it against the now empty sorted list.
		SongListStorage storage = SongListStorage.getInstance();
		storage.removeAllSong();
		if( mSongList != null )
		{
			mSongList.clear();
		}
		if( mSortSongList != null )
		{
			mSortSongList.clear();
		}
		//通知
		controlToClearList();
	}
	/** 删除歌曲*/
	public void removeSongList(ArrayList<SimpleSong> list)
	{
		if( list != null && list.size() > 0 )
		{
			int size = list.size();
			// Each removal is by works ID, so the reverse order only changes the order of the
			// storage updates and stopPlay notifications.
			for( int i = size-1; i>=0 ; i-- )
			{
				SimpleSong song = list.get(i);
				if( song != null )
				{
					forRemoveSong(song.getmWorksID(), false);
				}
			}
		}
	}
	/** 获取当前播放歌曲在列表的索引*/
	public int getPositionFromList()
	{
		
		// Maps mPosition from the sorted list to an mSongList index by works ID, since the two
		// orders differ in LIST_RAND; -1 if there is no match. This is the value passed to
		// onPositionChanged.
		int result = -1;
		if( mPosition >= 0 && mSongList != null && mSortSongList != null  )
		{
			if( mPosition < mSortSongList.size() )
			{
				SimpleSong song = mSortSongList.get(mPosition);
				if( song != null )
				{
					int size = mSongList.size();
					for( int i = 0; i < size; i++ )
					{
						SimpleSong ls = mSongList.get(i);
						if( ls != null && ls.getmWorksID() != null && ls.getmWorksID().equals(song.getmWorksID()) )
						{
							result = i;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	/** 从排序的列表获取歌曲在列表中的位置*/
	private int getPositionFromSort(String workID)
	{
		// First index with a matching works ID; -1 for a null ID or no match.
		int result = -1;
		if(mSortSongList != null && workID != null )
		{
			int size = mSortSongList.size();
			for( int i = 0; i < size; i++ )
			{
				SimpleSong song = mSortSongList.get(i);
				if( song != null && workID.equals(song.getmWorksID()))
				{
					result = i;
					break;
				}
			}
		}
		return result;
	}
	/** 获取排序列表中位置对应后的歌曲*/
	private SimpleSong getSortSimpleSong(int position)
	{
		// Bounds-checked read of the sorted list; null when position is out of range.
		SimpleSong song = null;
		if( mSortSongList != null && position >= 0 && position < mSortSongList.size() )
		{
			song = mSortSongList.get(position);
		}
		return song;
	}
	/** 获取列表中位置对应的歌曲*/
	private SimpleSong getListSimpleSong(int position)
	{
		SimpleSong song = null;
		if( mSortSongList != null && position >= 0 && position < mSortSongList.size() )
		{
			song = mSortSongList.get(position);
		}
		return song;
	}
	/** 根据模式处理排序列表*/
	private void processSortList()
	{
		if(mSongList != null && mSortSongList != null )
		{
			// Rebuilds from clones so that reordering never moves mSongList's own objects; a song
			// whose clone fails is left out. Sorting must come before resetPosition, which
			// relocates mPosition in the new order.
			mSortSongList.clear();
			int size = mSongList.size();
			for( int i = 0; i < size; i++ )
			{
				SimpleSong ss = mSongList.get(i);
				try
				{
					SimpleSong clone = (SimpleSong) ss.clone();
					mSortSongList.add( clone );
				} catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
				}
			}
			//排序
			sortList();
			//重置位置
			resetPosition();
		}
	}
	/** 按照模式进行排序*/
	private void sortList()
	{
		if(Model.LIST_ORDER == mPlayModle )
		{
			
		}
		else if(Model.LIST_CYCLE == mPlayModle )
		{
			
		}
		else if(Model.SINGLE_CYCLE == mPlayModle )
		{
			
		}
		else if(Model.LIST_RAND == mPlayModle )
		{
			//随机排序
			ArrayList<SimpleSong> t = new ArrayList<>();
			//保存之前播放的歌曲
			SimpleSong song = null;
			// Read from the freshly rebuilt list, still in mSongList order, so that the current
			// song can be put back in front after shuffling.
			if(mPosition != -1)
			{
				song = getSortSimpleSong(mPosition);
			}
			
			//随机
			Random ran = new Random();
			// Each step takes a random element from what is left, so every order is equally
			// likely; with 3 songs the draws are nextInt(3), nextInt(2), then nextInt(1).
			for( int i = mSortSongList.size()-1; i>=0; i--)
			{
				int index = ran.nextInt(i+1);
				t.add( mSortSongList.remove(index) );
			}
			
			if( song != null )
			{
				
				// Moves the current song to the front of the shuffled list; mPosition is not
				// changed here, and resetPosition corrects it when mCurSongInfo is set.
				t.remove(song);
				t.add(0, song);
			}
			//重新赋值
			mSortSongList = t;
		}
	}
	
	/** 当前播放的位置*/
	private void resetPosition()
	{
		// Acts only when a successful reply has set mCurSongInfo and mPosition is in range; then
		// mPosition moves to wherever that works ID now sits. Before any reply, mPosition keeps
		// its old index even if the order changed.
		if( mSortSongList != null && mCurSongInfo != null && mPosition >= 0 && mPosition < mSortSongList.size() )
		{
			String curID = mCurSongInfo.m_works_id;
			if( curID != null )
			{
				//如果当前位置不对
				SimpleSong song = mSortSongList.get(mPosition);
				if( song == null || !curID.equals( song.getmWorksID() ) )
				{
					//改变位置后，需要重置位置
					int size = mSortSongList.size();
					for( int i = 0; i < size; i++ )
					{
						SimpleSong s = mSortSongList.get(i);
						if( s != null && curID.equals( s.getmWorksID() ) )
						{
							mPosition = i;
							break;
						}
					}
				}
			}
		}
	}
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
	{
		switch (what)
		{
			case QUERY_WORK_INFO:
			{
				QueryWorksInfoResponsePackage worksInfoRsp = new QueryWorksInfoResponsePackage();
				// The parser's error and the server's result are read together: 0 and 0 mean
				// success, 255 and 201 are handled as a deleted work, as the toast messages show,
				// and anything else as a buffering failure.
				int error = JSONParser.parse(content, worksInfoRsp);

				//查询作品是否可用
				if (mIsQueryUseful)
				{
					// Cleared first so the check consumes one reply; the outcome maps to temp 0, 1
					// or 2 and then to a callback. The toasts show even when no callback is set.
					mIsQueryUseful = false;
					int temp;
					if( error == 0 && worksInfoRsp.result == 0 )
					{
						temp = 0;
					}
					else if (error == 255 && worksInfoRsp.result == 201)
					{
						temp = 1;
						AppTools.showTost("该作品已被删除!");
					}
					else
					{
						temp = 2;
						AppTools.showTost("歌曲缓冲异常!");
					}

					if(mIDCallback != null)
					{
						if( temp == 0 )
						{
							mIDCallback.onQueryUsefulResult(true, mQuerUsefulWorkID);
						}
						else if( temp == 1 )
						{
							mIDCallback.onQueryUsefulResult(false, mQuerUsefulWorkID);
						}
						else if( temp == 2 )
						{
							mIDCallback.onQueryUsefulError(mQuerUsefulWorkID);
						}
					}
				}
				else
				{
					// On success the reply becomes mCurSongInfo and the listen request is sent
					// even if the user has moved on; play and onPositionChanged happen only if the
					// song at mPosition still has the reply's ID.
					if( error == 0 && worksInfoRsp.result == 0 )
					{
						//拿到歌曲信息
						mCurSongInfo = worksInfoRsp.m_works_info;

						listenWork(worksInfoRsp.m_works_info.m_works_id);

						//播放
						if(mPosition != -1)
						{
							SimpleSong song = getSortSimpleSong(mPosition);
							if( song != null && mCurSongInfo != null && song.getmWorksID() != null && song.getmWorksID().equals( mCurSongInfo.m_works_id ) )
							{
								//通知当前位置变化
								if( mIDCallback != null )
								{
									//当前播放的位置变化
									int position = getPositionFromList();
									// An index into mSongList, not the sorted list.
									mIDCallback.onPositionChanged(position);
								}
								//播放控制
								controlToPlay(song,mCurSongInfo);
							}
						}
					}
					else if (error == 255 && worksInfoRsp.result == 201)
					{
						//歌曲已被删除
						//删除歌曲
						if(mPosition != -1)
						{
							SimpleSong song = getListSimpleSong(mPosition);

							//回调
							if(mIDCallback != null)
							{
								mIDCallback.onDeteled(song);
							}
							//删除
							if( tag != null )
							{
								// The works ID to delete comes from the request tag, not from
								// mCurWorkID.
								forRemoveSong((String)tag,false);

								// forRemoveSong has already moved mPosition back one if the
								// removed song was at or before it; in SINGLE_CYCLE this increment
								// undoes that, leaving mPosition on the song that took its place.
								if( Model.SINGLE_CYCLE == mPlayModle )
								{
									mPosition++;
								}
								AppTools.showTost("该作品已被删除,自动播放下一首歌曲！");
								// The song was read before the removal; preparDelete is signalled
								// only when it matches the last requested ID.
								if( song != null && song.getmWorksID() != null && song.getmWorksID().equals( mCurWorkID ) )
								{
									//播放控制
									controlToDelete();
								}
							}

						}
					}
					else
					{
						// Any other failure signals preparDelete without removing anything from
						// the queue.
						AppTools.showTost("歌曲缓冲异常,自动播放下一首歌曲！");
						controlToDelete();
					}
				}
				break;
			}
			default :
				break;
		}
	}
	@Override
	public void onException(int what, Exception e, Object tag)
	{
		// Mirrors the reply handler. A pending usability check is consumed and reported as an
		// error, with the toast shown only when a callback is set; otherwise preparError is sent.
		if( what == QUERY_WORK_INFO )
		{
			if( mIsQueryUseful )
			{
				mIsQueryUseful = false;
				if(mIDCallback != null)
				{
					AppTools.showTost("歌曲缓冲异常!");
					mIDCallback.onQueryUsefulError(mQuerUsefulWorkID);
				}
			}
			else
			{
				if( mPosition != -1 )
				{
					SimpleSong song = getSortSimpleSong(mPosition);
					// Compared against the works ID last requested. The error is reported
					// only when the current song matches it.
					if( song != null && song.getmWorksID() != null && song.getmWorksID().equals( mCurWorkID ) )
					{
						//播放出错，通知播放下一首
						AppTools.showTost("歌曲缓冲异常,自动播放下一首歌曲！");
						controlToError(song);
					}
				}
			}
		}
	}
}
