/*
 * Keeps a playlist of songs with a current position and a play mode, and answers next, previous
 * and current song requests. mSongList and mWorksIDList hold songs and their work IDs at matching
 * indices, mPlayOrder holds the positions 0 to size-1, and mRandOrder holds the positions already
 * played in random mode. Songs are inserted at the front and become current, and removal adjusts
 * the current position and the random history so they still refer to the same songs. A position of
 * -1 means nothing is current, and navigation then returns null.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class N_SongList implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//播放模式枚举
	public enum PLAY_MODE
	{
		LIST_ORDER(0), 
		SINGLE_CYCLE(1), 
		LIST_RAND(2),
		LIST_CYCLE(3);
		
		public final int nativeInt;
		PLAY_MODE(int ni)
		{
			nativeInt = ni;
		}
	}

	private PLAY_MODE mPlayMode = PLAY_MODE.LIST_ORDER;
	private ArrayList<N_SimpleSong> mSongList = new ArrayList<N_SimpleSong>();
	/**
	 * Always 0..size-1 in order: each add appends the new highest index and each removal drops the
	 * last entry.
	 */
	private ArrayList<Integer> mPlayOrder = new ArrayList<Integer>();
	/**
	 * Random mode history of played positions, oldest first, emptied whenever the mode is set to
	 * anything but LIST_RAND.
	 */
	private ArrayList<Integer> mRandOrder = new ArrayList<Integer>();
	private ArrayList<String> mWorksIDList = new ArrayList<String>();
	
	private boolean mMVStatus;

	private int mCurPosition = -1;

	public PLAY_MODE getPlayMode()
	{
		return mPlayMode;
	}

	public int getCurPosition()
	{
		return mCurPosition;
	}

	public void setPlayMode(PLAY_MODE playMode)
	{
		mPlayMode = playMode;

		if (mPlayMode != PLAY_MODE.LIST_RAND)
		{
			mRandOrder.clear();
		}
	}

	public void setCurPosition(int position)
	{
		mCurPosition = position;
	}

	public void remove(N_SimpleSong song)
	{
		if (song != null)
		{
			remove(song.mWorkId);
		}
	}

	/**
	 * All removals end here, keyed by work ID; the N_SimpleSong and position overloads delegate to
	 * it.
	 */
	public void remove(String worksID)
	{
		if (worksID == null || worksID.trim().equals(""))
		{
			return;
		}

		if (mWorksIDList.contains(worksID))
		{
			// Kept as Integer so that mRandOrder.remove(index) removes the matching value, while
			// the (int) cast below removes by position from mSongList.
			Integer index = mWorksIDList.indexOf(worksID);

			// An earlier removal shifts the current song down one. Removing the current song keeps
			// the same index, which is now the next song, unless it was last, e.g. 4 songs,
			// current 3, removing 3 gives 2.
			if (index < mCurPosition)
			{
				--mCurPosition;
			}
			else if (index == mCurPosition)
			{
				if (mCurPosition == mSongList.size() - 1)
				{
					--mCurPosition;
				}
			}

			mSongList.remove((int) index);

			if (mRandOrder.contains(index))
			{
				mRandOrder.remove(index);				
			}

			// Positions after the removed one move down one in the random history so they still
			// name the same songs.
			for (int i = 0; i < mRandOrder.size(); i++)
			{
				if (mRandOrder.get(i) > index)
				{
					mRandOrder.set(i, mRandOrder.get(i) - 1);
				}
			}

			// The last entry is removed because mPlayOrder only tracks 0..size-1.
			mPlayOrder.remove(mPlayOrder.size()-1);
			mWorksIDList.remove(worksID);
		}
	}
	
	/**
	 * 将指定位置的歌曲从播放列表中移除
	 * position 的取值范围应该为 0~当前播发列表的总长度-1 不支持 0~系统总歌曲的长度
	 **/
	public void remove(int position)
	{
		if (position >=0 && position <=mSongList.size()-1)
		{
			N_SimpleSong song = (N_SimpleSong) mSongList.get(position);
			remove(song);
		}
	}	

	public void clear()
	{
		mSongList.clear();
		mPlayOrder.clear();
		mWorksIDList.clear();
		mRandOrder.clear();
		mCurPosition = -1;
	}

	public void addSong(ArrayList<N_SimpleSong> songlist)
	{
		// Backward order offsets front insertion, so the list ends up in the given order and its
		// first song is current.
		for (int i = songlist.size() - 1; i > -1; i--)
		{
			addSong(songlist.get(i));
		}
	}

	public void addSong(String userID, String workID, String mediaCode,
			String workUrl,String userName,String workName,int isMV,String mvUrl)
	{
		N_SimpleSong song = new N_SimpleSong();
		song.mAuthorId = userID;
		song.mWorkId = workID;
		song.mMediaCode = mediaCode;
		song.mWorksUrl = workUrl;
		song.mUserName = userName;
		song.mWorksName = workName;
		song.isMV = isMV;
		song.mMVUrl = mvUrl;
		
		addSong(song);
	}

	public boolean addSong(N_SimpleSong song)
	{
		boolean added = false;
		
		if (song == null || song.mWorkId == null || song.mWorkId.trim().equals(""))
		{
			return added;
		}

		// A work ID already present is not duplicated; it only becomes the current song and the
		// method returns false.
		if (mWorksIDList.contains(song.mWorkId))
		{
			mCurPosition = mWorksIDList.indexOf(song.mWorkId);
		}
		else
		{
			mSongList.add(0, song);
			mPlayOrder.add(mSongList.size() - 1);
			mWorksIDList.add(0, song.mWorkId);

			mCurPosition = 0;			
			added = true;
		}
		
		return added;
	}
	
	public void addSong(WorksInfo song)
	{
		if (song != null)
		{
			// Copies the WorksInfo user, work, media, name and video fields into a new
			// N_SimpleSong and adds it through the same duplicate check.
			addSong(song.m_user_id,song.m_works_id,song.m_media_code,song.m_works_media_url,song.m_user_nick_name,song.m_works_name,song.m_isVideo,song.m_remoteVideoUrl);
		}
	}

	public void resetPosition(N_SimpleSong song)
	{
		if (song == null || song.mWorkId == null
				|| song.mWorkId.trim().equals(""))
		{
			return;
		}

		if (mWorksIDList.contains(song.mWorkId))
		{
			mCurPosition = mWorksIDList.indexOf(song.mWorkId);
		}
		else
		{
			mCurPosition = 0;
		}		
	}	
	
	/**
	 * Same rule as the N_SimpleSong overload, matched on m_works_id: a known work becomes current,
	 * and an unknown one resets the position to 0.
	 */
	public void resetPosition(WorksInfo song)
	{
		if (song == null
				|| song.m_works_id == null
				|| song.m_works_id.trim().equals(""))
		{
			return;
		}

		if (mWorksIDList.contains(song.m_works_id))
		{
			mCurPosition = mWorksIDList.indexOf(song.m_works_id);
		}
		else
		{
			mCurPosition = 0;
		}		
	}

	public N_SimpleSong getNextSong()
	{
		if (mCurPosition == -1)
		{
			return null;
		}

		N_SimpleSong song = null;

		switch (mPlayMode)
		{
		case LIST_ORDER:
			// On the last song this returns null and leaves the position unchanged.
			if (mCurPosition > mSongList.size() - 2)
			{
				break;
			}			

			++mCurPosition;
			song = mSongList.get(mCurPosition);
			System.out.println("----------------------------->LIST_ORDER_getNextSong = "+ mCurPosition);
			break;

		case LIST_RAND:
			// Random play ends, returning null, once every position has been played.
			if (mRandOrder.size() == mPlayOrder.size())
			{
				break;
			}

			// Picks uniformly among unplayed positions, e.g. 5 songs with history [4,1] choose
			// from [0,2,3].
			ArrayList<Integer> list = (ArrayList<Integer>) mPlayOrder.clone();
			list.removeAll(mRandOrder);

			Random ran = new Random();
			int index = ran.nextInt(list.size());
			int pos = list.get(index);
			mRandOrder.add(pos);
			mCurPosition = pos;
			song = mSongList.get(mCurPosition);
			break;

		case SINGLE_CYCLE:
			song = (N_SimpleSong)mSongList.get(mCurPosition);
			break;

		case LIST_CYCLE:
			if (mCurPosition > mSongList.size() - 2)
			{
				mCurPosition = 0;
			}
			else
			{
				++mCurPosition;
			}			
			song = mSongList.get(mCurPosition);
			break;
		}		

		return song;
	}

	public N_SimpleSong getPreSong()
	{
		if (mCurPosition == -1)
		{
			return null;
		}

		N_SimpleSong song = null;

		switch (mPlayMode)
		{
		case LIST_ORDER:
			if (mCurPosition == 0)
			{
				break;
			}			
			
			--mCurPosition;
			song = mSongList.get(mCurPosition);
			break;

		case LIST_RAND:
			if (mRandOrder.size() == 0)
			{
				break;
			}
			
			if (mRandOrder.size() < 2)
			{
				break;
			}			

			// Steps back to the second-to-last history entry without removing any history, so
			// calling again returns the same song, e.g. history [1,3,0] gives 3.
			int pos = mRandOrder.get(mRandOrder.size() - 2);
			mCurPosition = pos;
			song = mSongList.get(mCurPosition);
			break;			

		case SINGLE_CYCLE:
			song = mSongList.get(mCurPosition);
			break;

		case LIST_CYCLE:
			//最后一首至总音乐列表最后一首，第一首至总音乐列表第一首
			if (mCurPosition <= 0)
			{
				mCurPosition = mSongList.size()-1;				
			}
			else
			{
				--mCurPosition;
			}
			
			song = mSongList.get(mCurPosition);
			break;
		}		

		return song;
	}

	public N_SimpleSong getCurSong()
	{
		N_SimpleSong song = null;

		// Returns null instead of throwing when the position is -1 or past the end.
		if (mCurPosition != -1 && mCurPosition <= mSongList.size()-1)
		{
			song = (N_SimpleSong) mSongList.get(mCurPosition);
		}		

		return song;
	}

	public ArrayList<N_SimpleSong> getPlayList()
	{
		// The copy is shallow: the list is new but the songs are the same objects.
		return (ArrayList<N_SimpleSong>) mSongList.clone();
	}

	public int getSongListSize()
	{
		return mSongList.size();
	}

	public int getIndex(N_SimpleSong song)
	{
		return getIndex(song.mWorkId);
	}

	public int getIndex(String workID)
	{
		// Returns -1 for an absent work ID.
		return mWorksIDList.indexOf(workID);
	}
	
	public boolean isMV()
	{
		return mMVStatus;
	}
	
	public void setMVStatus(boolean status)
	{
		mMVStatus = status;
	}
}
