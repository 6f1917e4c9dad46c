/*
 * Keeps a full list of song IDs and a derived play order for four list modes, and moves a shared
 * cursor, mCurIndex, through that play order. processMusicModeIDs rebuilds mMusicModeIDs whenever
 * the list or the mode changes. ORDER and LOOP share the very same list object, CYCLE keeps only
 * the first song, and RANDOM shuffles the songs with the current one first. getNextMusic and
 * getPreMusic dispatch on the mode, move the cursor, and return null when no move is possible.
 * Because of the shared object, a change to one list can show up in the other.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.controller.AppTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class MusicSongList implements Serializable
{

    private static final long serialVersionUID = 1L;

    // 当前序号
    private int mCurIndex;

    // 总歌曲
    private ArrayList<String>  mMusicIDs = new ArrayList<String>();

    /**
     * This is the play order for the current mode. In ORDER and LOOP it is the same object as
     * mMusicIDs, not a copy.
     */
    private ArrayList<String>  mMusicModeIDs = new ArrayList<String>();

    private Mode              mListMode;

    private enum Mode
    {
        ORDER, CYCLE, LOOP, RANDOM
    }

    public MusicSongList()
    {
        mListMode = Mode.ORDER;
    }

    /**
     * Null or empty input is ignored and the old lists stay in place. The caller's list object
     * itself is kept, so later edits by either side are shared, and mCurIndex is not reset.
     */
    public void setMusicIDs(ArrayList<String> musicIDs)
    {
        if (musicIDs != null && musicIDs.size() > 0)
        {
            this.mMusicIDs = musicIDs;
            this.processMusicModeIDs();
        }
    }

    public ArrayList<String> getMusicIDs()
    {
        return mMusicIDs;
    }

    public ArrayList<String> getMusicModeIDs()
    {
        return mMusicModeIDs;
    }

    /**
     * Rebuilds the play order at once. In RANDOM mode this reads mMusicIDs at mCurIndex, so the
     * cursor must be a valid index into the full list.
     */
    public void changeListMode(Mode listMode)
    {
        this.mListMode = listMode;
        processMusicModeIDs();
    }

    /**
     * Moves musicID to the front of the full list and, unless it is already the current song, to
     * the cursor position in the play order. Example in ORDER mode with [a,b,c] and cursor 2,
     * adding d: the shared list becomes [d,a,b,c], the song at index 2 is b, so d is removed and
     * reinserted at 2, giving [a,b,d,c] in both lists.
     */
    public void addOneMusic(String musicID)
    {
        if (!AppTools.isNull(musicID))
        {
            if (mMusicIDs == null)
            {
                mMusicIDs = new ArrayList<String>();
            }

            // remove drops the first existing copy, so a song that is already listed is moved
            // rather than duplicated.
            mMusicIDs.remove(musicID);
            mMusicIDs.add(0, musicID);
            
            if (mMusicModeIDs == null)
            {
                mMusicModeIDs = new ArrayList<String>();
            }

            // An out-of-range mCurIndex, as in an empty play order, counts as no current song.
            String curMusicID = (mCurIndex >= 0 && mCurIndex < mMusicModeIDs.size()) ? mMusicModeIDs.get(mCurIndex) : null;
            if (!musicID.equals(curMusicID))
            {
                mMusicModeIDs.remove(musicID);
                // add needs 0 <= mCurIndex <= size. A cursor of -1, which removeOneMusic can leave
                // behind, makes this call throw IndexOutOfBoundsException.
                mMusicModeIDs.add(mCurIndex, musicID);
            }
        }
    }

    /**
     * Removes musicID from the full list. The play order loses it here only when it is the current
     * song, and in ORDER or LOOP the shared list has already lost it before this check.
     */
    public void removeOneMusic(String musicID)
    {
        if (!AppTools.isNull(musicID))
        {
            String curMusicID = null;
            if (mMusicModeIDs != null && mCurIndex >= 0 && mCurIndex < mMusicModeIDs.size())
            {
                curMusicID = mMusicModeIDs.get(mCurIndex);
            }

            if (mMusicIDs != null)
            {
                mMusicIDs.remove(musicID);
            }
            
            if (mMusicModeIDs != null)
            {
                if (musicID.equals(curMusicID))
                {
                    mMusicModeIDs.remove(musicID);
                    // Stepping back keeps the next call on the following song. Example in ORDER
                    // mode with [a,b,c] and cursor 1, removing b: the list becomes [a,c] and the
                    // cursor 0, so getOrderNext then moves to index 1 and returns c.
                    mCurIndex--;
                }
            }
            
        }
    }

    /**
     * Reads by position in the play order, not in the full list; a position out of range gives
     * null.
     */
    public String getOneMusic(int position)
    {
        String result = null;

        if (position >= 0 && position < mMusicModeIDs.size())
        {
            result = mMusicModeIDs.get(position);
        }
        return result;
    }

    /**
     * Returns null when mListMode matches none of the four modes.
     */
    public String getNextMusic()
    {
        String result = null;

        if (mListMode == Mode.ORDER)
        {
            result = getOrderNext();
        }
        else if (mListMode == Mode.CYCLE)
        {
            result = getCycleNext();
        }
        else if (mListMode == Mode.LOOP)
        {
            result = getLoopNext();
        }
        else if (mListMode == Mode.RANDOM)
        {
            result = getRandomNext();
        }

        return result;
    }

    public String getPreMusic()
    {
        String result = null;

        if (mListMode == Mode.ORDER)
        {
            result = getOrderPre();
        }
        else if (mListMode == Mode.CYCLE)
        {
            result = getCyclePre();
        }
        else if (mListMode == Mode.LOOP)
        {
            result = getLoopPre();
        }
        else if (mListMode == Mode.RANDOM)
        {
            result = getRandomPre();
        }

        return result;
    }

    /**
     * Clears both lists in place. Because setMusicIDs keeps the caller's list object, that list is
     * emptied too.
     */
    public void release() 
    {
        mCurIndex = 0;
        if (mMusicIDs != null) 
        {
            mMusicIDs.clear();
        }
        
        if (mMusicModeIDs != null) 
        {
            mMusicModeIDs.clear();
        }
        mListMode = Mode.ORDER;
    }
    
    /**
     * Steps forward and stops at the end. With 3 songs and cursor 2 it returns null and leaves the
     * cursor where it is; a negative cursor restarts at 0.
     */
    private String getOrderNext()
    {
        String reuslt = null;
        
        if ( mMusicModeIDs != null && mCurIndex < mMusicModeIDs.size() - 1)
        {
            if (mCurIndex < 0)
            {
                mCurIndex = 0;
            }
            else
            {
                mCurIndex ++;
            }
            
            reuslt = mMusicModeIDs.get(mCurIndex);
        }
        
        return reuslt;
    }

    /**
     * Steps back and stops at the start: cursor 0 returns null. A cursor past the end snaps to the
     * last song, so 5 with 3 songs becomes 2.
     */
    private String getOrderPre()
    {
        String result = null;
        
        if (mMusicModeIDs != null && mCurIndex > 0)
        {
            if (mCurIndex > mMusicModeIDs.size() - 1)
            {
                mCurIndex = mMusicModeIDs.size() - 1;
            }
            else
            {
                mCurIndex --;
            }
            
            result = mMusicModeIDs.get(mCurIndex);
        }
        
        return result;
    }

    /**
     * CYCLE repeats the current song: this method, like getCyclePre, returns the song at the
     * cursor without moving it.
     */
    private String getCycleNext()
    {
        String result = null;
        if (mMusicModeIDs != null && mCurIndex >= 0 && mCurIndex < mMusicModeIDs.size())
        {
            result = mMusicModeIDs.get(mCurIndex);
        }
        
        return result;
    }

    private String getCyclePre() 
    {
        String result = null;
        
        if (mMusicModeIDs != null && mCurIndex >= 0 && mCurIndex < mMusicModeIDs.size()) 
        {
            result = mMusicModeIDs.get(mCurIndex);
        }
        
        return result;
    }

    /**
     * Steps forward and wraps around: with 3 songs, cursor 2 goes to 0. On an empty play order,
     * get(0) throws IndexOutOfBoundsException.
     */
    private String getLoopNext()
    {
        String result = null;
        
        if (mMusicModeIDs != null)
        {
            if (mCurIndex < 0)
            {
                mCurIndex = 0;
            }
            else if (mCurIndex >= mMusicModeIDs.size() - 1)
            {
                mCurIndex = 0;
            }
            else
            {
                mCurIndex ++;
            }
            
            result = mMusicModeIDs.get(mCurIndex);
        }
        
        return result;
    }

    /**
     * Steps back and wraps around, so cursor 0 goes to the last song. On an empty play order the
     * index becomes -1 and get throws.
     */
    private String getLoopPre()
    {
        String result = null;
        
        if (mMusicModeIDs != null)
        {
            if (mCurIndex <= 0)
            {
                // 从第一首回到最后一首
                mCurIndex = mMusicModeIDs.size() - 1;
            }
            else if (mCurIndex >= mMusicModeIDs.size())
            {
                mCurIndex = mMusicModeIDs.size() - 1;
            }
            else 
            {
                mCurIndex --;
            }
            
            result = mMusicModeIDs.get(mCurIndex);
        }
        
        return result;
    }

    /**
     * Walks the shuffled order with the same bounds as getOrderNext; at the last song it returns
     * null and does not reshuffle.
     */
    private String getRandomNext()
    {
        String reuslt = null;
        
        if ( mMusicModeIDs != null && mCurIndex < mMusicModeIDs.size() - 1)
        {
            if (mCurIndex < 0)
            {
                mCurIndex = 0;
            }
            else
            {
                mCurIndex ++;
            }
            
            reuslt = mMusicModeIDs.get(mCurIndex);
        }
        
        return reuslt;
    }
    
    private String getRandomPre()
    {
        String result = null;
        
        if (mMusicModeIDs != null && mCurIndex > 0)
        {
            if (mCurIndex > mMusicModeIDs.size() - 1)
            {
                mCurIndex = mMusicModeIDs.size() - 1;
            }
            else
            {
                mCurIndex --;
            }
            
            result = mMusicModeIDs.get(mCurIndex);
        }
        
        return result;
    }
    
    /**
     * A null mode matches no branch and leaves the play order unchanged.
     */
    private void processMusicModeIDs()
    {
        if (mListMode == Mode.ORDER)
        {
            // Shares the full list instead of copying it, so later adds and removes apply to both.
            mMusicModeIDs = mMusicIDs;
        }
        else if (mListMode == Mode.CYCLE)
        {
            processCycle();
        }
        else if (mListMode == Mode.LOOP)
        {
            mMusicModeIDs = mMusicIDs;
        }
        else if (mListMode == Mode.RANDOM)
        {
            processRandom();
        }
    }
    
    /**
     * Builds a one-song play order from the first entry of the full list, whatever the value of
     * mCurIndex.
     */
    private void processCycle()
    {
        if (mMusicIDs != null && mMusicIDs.size() > 0)
        {
            String curMusicID = mMusicIDs.get(0);
            // When the play order is the shared list, a new list is made instead, because clearing
            // it would also empty mMusicIDs.
            if (mMusicModeIDs != null && mMusicModeIDs != mMusicIDs) 
            {
                mMusicModeIDs.clear();
            }
            else 
            {
                mMusicModeIDs = new ArrayList<String>();
            }
            mMusicModeIDs.add(curMusicID);
        }
    }
    
    private void processRandom()
    {
        if (mMusicIDs != null && mMusicIDs.size() > 0)
        {
            // Follows the same rule as processCycle: the play order is never cleared while it is
            // the full list.
            if (mMusicModeIDs == null || mMusicModeIDs == mMusicIDs)
            {
                mMusicModeIDs = new ArrayList<String>();
            }
            else
            {
                mMusicModeIDs.clear();
            }
            
            Random ran = new Random();
            int index = 0;
            String temp = null;
            // mCurIndex must index the full list here. The draw below takes entries from a copy,
            // so the full list keeps every song.
            String curMusicID = mMusicIDs.get(mCurIndex);
            int size = mMusicIDs.size();
            // Each pass takes a random remaining entry out of pool, so every entry is drawn
            // exactly once and each ordering is equally likely.
            ArrayList<String> pool = new ArrayList<String>(mMusicIDs);
            
            for (int i=0; i<size; i++)
            {
                // size - i equals the current size of pool, so the index is always in range.
                index = ran.nextInt(size - i);
                
                temp = pool.remove(index);
                
                // Null entries and every copy of the current ID are skipped here, so duplicates of
                // the current song collapse into one.
                if (temp != null && !temp.equals(curMusicID))
                {
                    mMusicModeIDs.add(temp);
                }
                
            }
            
            // Example: [a,b,c] with cursor 1 makes b current; draws of c, b, a give [c,a], and
            // then b goes first to give [b,c,a]. mCurIndex is left unchanged.
            mMusicModeIDs.add(0, curMusicID);
        }
        
    }

}
