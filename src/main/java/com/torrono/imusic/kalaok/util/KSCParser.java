/*
 * Parses karaoke lyric text in which each line is a karaoke.add(...) call with four quoted fields,
 * and answers which line is current at a playback time in milliseconds. load pulls a highlight
 * colour, the song name and the singer by regular expression, then setWords turns each valid call
 * into a KSCParserItem. It also concatenates every item's packed time segments into one array and
 * records the first line's start and end and the last line's end. The position methods use those
 * bounds to estimate a line index by linear interpolation, then correct it by scanning
 * neighbouring lines with isMyTime. After release, getItem and getObject give null, getCount gives
 * 0 and the position methods give -1.
 */
package com.torrono.imusic.kalaok.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParser {

	public ArrayList<KSCParserItem> m_lstContent;
	public String m_song_name;
	public String m_singer;
	public int m_rgb_color;
	
	protected long[] m_time_fragment = null;
	protected int m_min_mesc;
	protected int m_max_mesc;
	protected int m_lstCoSize;
	protected int m_first_to;
	
	/**
	 * A null or empty text leaves every field unset, so the line list stays null.
	 */
	public KSCParser(String ksc)
	{
		if(ksc!=null && ksc.length()!=0)
			load(ksc);
	}
	
	//解析KSC文本内容
	public void load(String content)
	{
		setColor(content);
		setSongname(content);
		setSingername(content);	
		setWords(content);
	}
	
	public void release()
	{
		if(m_lstContent!=null)
		{
			m_lstContent.clear();
			m_lstContent = null;
		}
		if(m_time_fragment!=null)
		{
			m_time_fragment = null;
		}
	}
	
	//设置当前字的背景色
	protected void setColor(String content)
	{
		// Matches text such as b := rgb(255, 128, 0); each component is masked to its low 8 bits
		// and packed as 0xRRGGBB, here 0xFF8000. Without a match, m_rgb_color keeps its previous
		// value.
		Pattern pattern = Pattern.compile("b\\s\\:\\=\\s[r,R][g,G][b,B]\\((\\d{1,})\\,\\s(\\d{1,})\\,\\s(\\d{1,})\\)");
        Matcher matcher = pattern.matcher(content);
	    if (matcher.find()) 
        {
	    	int rgb = 0;
	    	if(matcher.groupCount()!=3)
	    		rgb = 0xFF000000 | 0x00FFFFFF;
	    	else
	    	{
	    		int r = Integer.parseInt(matcher.group(1));
    			r = r & 0xFF;
    			int g = Integer.parseInt(matcher.group(2));
    			g = g & 0xFF;
    			int b = Integer.parseInt(matcher.group(3));
    			b = b & 0xFF;    			
    			rgb = (r << 16) | (g<< 8) | b;
	    	}
	    	
	    	m_rgb_color = rgb;
        }
	}
	
	//获取歌名
	protected void setSongname(String content)
	{
		// Needs exactly one whitespace on each side of := and a non-empty name in single quotes,
		// e.g. karaoke.songname := 'Title'; an empty singer, by contrast, is accepted below.
		Pattern pattern = Pattern.compile("karaoke\\.songname\\s\\:\\=\\s\\'([^\\']{1,})\\'");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) 
        {
            System.out.println(matcher.group());
            int c = matcher.groupCount();
            if(c>0)
            	m_song_name = matcher.group(1);
        }
	}
	
	//获取歌手
	protected void setSingername(String content)
	{
		Pattern pattern = Pattern.compile("karaoke\\.singer\\s\\:\\=\\s\\'([^\\']*)\\'");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) 
        {
            System.out.println(matcher.group());
            m_singer = matcher.group(1);
        }
	}
	
	//获取歌词主体内容
	protected void setWords(String content)
	{
		// Reluctant match: each call ends at the first ); after its opening, and group 1 holds the
		// argument text.
		Pattern pattern = Pattern.compile("karaoke\\.add\\((.*?)\\);"); 
        Matcher matcher = pattern.matcher(content);
        int index = 0;
        
        //每行需含四个单引号包裹的字段
        Pattern pattern_2 = Pattern.compile("'([^']*)'.*'([^']*)'.*'([^']*)'.*'([^']*)'");
        int total_len = 0;
        
        int _time_fragment_len = 0;
        ArrayList<long[]> _time_fragments = new ArrayList<long[]>();
        
    	m_lstContent = new ArrayList<KSCParserItem>();
    	total_len = content.length();
    	
        // find(index) resets the matcher and searches on from the end of the previous call, so
        // calls are read in file order.
        while(matcher.find(index))
		{
	        String sLine = matcher.group(1);
        
        	Matcher matcher_2 = pattern_2.matcher(sLine);
        	if(matcher_2.find())
            {
                if (matcher_2.groupCount() == 4)
                {
                    String s3 = matcher_2.group(3);
                    String s4 = matcher_2.group(4);
                    // Lines whose third or fourth quoted field is empty are skipped, so they
                    // neither count as lyric lines nor add time segments.
                    if (!(s3.length() <= 0 || s4.length() <= 0))
                    {
                    	KSCParserItem item = new KSCParserItem(sLine);
                    	long[] time_fragment = item.getTimeFragment();
                    	if(time_fragment!=null)
                    	{
                    		_time_fragment_len += time_fragment.length;
                    		_time_fragments.add(time_fragment);
                    	}
                        m_lstContent.add(item);
                    }
                }
             }
            index = matcher.end();
            if(index>=total_len)
        		break;   
		}
        
        int cal = 0;
        // All lines' segments are copied back to back in line order; two lines with 3 and 2
        // segments give a 5-entry array.
        m_time_fragment = new long[_time_fragment_len];
        for(long[] l : _time_fragments)
        {
        	System.arraycopy(l, 0, m_time_fragment, cal, l.length);
        	cal += l.length;
        }
        
        m_lstCoSize = m_lstContent.size();
		// Bounds come from the first line's start and end and the last line's end, in file order;
		// with no lines they keep their previous values.
		if(m_lstCoSize>0)
        {
        	m_min_mesc = m_lstContent.get(0).getFrom();
        	m_first_to = m_lstContent.get(0).getTo();
        	m_max_mesc = m_lstContent.get(m_lstCoSize-1).getTo();
        }
	}
	
	public KSCParserItem getItem(int mmsec)
	{
		// Returns null before any lyrics are loaded or after release.
		if(m_lstContent==null)
			return null;
        
        KSCParserItem itemEnd = m_lstContent.get(m_lstCoSize-1);
        int item_from = itemEnd.getFrom();
        int item_to = itemEnd.m_msec_to;
        //不在最后一行的时间范围内时直接返回最后一行
        if( mmsec < item_from || mmsec > item_to )
        	return itemEnd;
        
    	if(item_from>0 && mmsec<=itemEnd.getTo())
    	{
    		int size = m_lstContent.size();
    		int iPosition = ( size * mmsec ) / item_from;
    		KSCParserItem item = m_lstContent.get(iPosition);
    		if(item.isMyTime(mmsec))
    			return item;
    		
			if( mmsec < item.getFrom() )
			{
				for(int index = iPosition-1;index>=0;--index)
				{
					item = m_lstContent.get(index);
    				if(item.isMyTime(mmsec))
    					return item;
				}
						
			}
			else if( mmsec > item.getTo() )
			{
				for(int index = iPosition+1;index<m_lstCoSize;++index)
				{
					item = m_lstContent.get(index);
					if(item.isMyTime(mmsec))
						return item;
				}
			}  	
    	}
    	return null;
	}	
	
	//取得所有时间片
	public long[] getTimeFragment()
	{
		return m_time_fragment;
	}
	
	//根据索引来取对象
	public KSCParserItem getObject(int index)
	{
		if(index<0 || m_lstContent==null)
			return null;
		if(index>=m_lstCoSize)
			return null;
		return m_lstContent.get(index);
	}	
	
	//返回总的索引到的个数
	public int getCount()
	{
		if(m_lstContent==null)
			return 0;
		return m_lstCoSize;
	}	
	
    //返回起始时间
    public int getMinMesc()
    {
    	return m_min_mesc;
    }

    //获取结束时间
    public int getMaxMesc()
    {
    	return m_max_mesc;
    }
    
	//返回总的Item个数
	public int getTotalCount()
	{
		return m_lstCoSize;
	}

    //返回当前歌词的位置索引
    public int getLrcPosition(int msec)
    {
    	if(m_lstContent==null || m_lstCoSize==0)
    		return -1;
    	//start form 0, if small than first line
    	if(msec < m_first_to)
    		return 0;
    	//if over last line, return -1
    	else if(msec > m_max_mesc)
    		return -1;
    	//alright last check
    	else if(m_max_mesc <= m_min_mesc)
    		return -1;
    	KSCParserItem item;
    	// Linear estimate of the line index; e.g. with 11 lines spanning 1000 to 11000 ms, 6000 ms
    	// gives (5000*10)/10000 = 5.
    	int rtn = (msec - m_min_mesc)*(m_lstCoSize-1)/(m_max_mesc - m_min_mesc);
    	if(rtn>=0 && rtn<m_lstCoSize)
    	{
	    	item = m_lstContent.get(rtn);
	    	
    		if(!item.isMyTime(msec))
	    	{
		    	if (msec <= item.getFrom())
		    	{
		    		// Either branch of this loop breaks on its first pass, so only line rtn-1 is
		    		// checked: it is chosen when msec is at or before its end, otherwise rtn is
		    		// kept.
		    		for(int i=rtn-1;i>=0;--i)
		    		{
		    			item = m_lstContent.get(i);
			    		if(msec <= item.getTo())
			    		{
			    			rtn = i;
			    			break;
			    		}
			    		else if(msec > item.getTo())
			    		{
			    			rtn = i+1;
			    			break;
			    		}
		    		}
		    	}
		    	else if(msec >= item.getTo())
		    	{
		    		// Walks forward from the estimate to the first line that ends at or after
		    		// msec.
		    		for(int i=rtn;i<m_lstCoSize;++i)
		    		{
		    			item = m_lstContent.get(i);
			    		if(msec <= item.getTo())
			    		{
			    			rtn = i;
			    			break;
			    		}
		    		}
		    	}
	    	}
    	}
    	else
    	{
    		rtn = -1;
    	}
    	return rtn;
    }
    
    public int getPosition(int msec)
    {
    	if(m_lstContent==null || m_lstCoSize==0)
    		return -1;
    	// Same bounds as getLrcPosition in a different order: an empty range gives -1 even for
    	// times before the first line's end.
    	if(m_max_mesc <= m_min_mesc)
    		return -1;
    	if(msec < m_first_to)
    		return 0;
    	else if(msec > m_max_mesc)
    		return -1;
    	
    	KSCParserItem item;
    	int rtn = (msec - m_min_mesc)*(m_lstCoSize-1)/(m_max_mesc - m_min_mesc);
    	if(rtn>=0 && rtn<m_lstCoSize)
    	{
	    	item = m_lstContent.get(rtn);
	    	if(!item.isMyTime(msec))
	    	{

	    		if (msec < item.getTo())
		    	{
		    		int k;
		    		// Walks back and stops at the first line k whose predecessor ends before msec,
		    		// so a time in a gap between lines maps to the following line.
		    		for(k=rtn;k>0;--k)
		    		{
		    			int index = k-1;
		    			if(index<=0)
		    				index = 0;
		    			
		    			item = m_lstContent.get(index);
			    		if(msec > item.getTo())
			    		{
			    			rtn = k;
				    		break;
			    		}
		    		}
		    	}
		    	else if(msec > item.getFrom())
		    	{
		    		// msec lies after the estimated line, so the first later line ending at or
		    		// after msec is taken; a time in a gap maps to the next line.
		    		for(int i=rtn;i<m_lstCoSize;++i)
		    		{
		    			item = m_lstContent.get(i);
			    		if(msec <= item.getTo())
			    		{
			    			rtn = i;
			    			break;
			    		}
		    		}
		    	}
	    	}
    	}
    	else
    	{
    		rtn = -1;
    	}
   	
    	return rtn;
    }
    
    //注意，这一般效率并不高 ，除非，差异不大
    public int getPosition(int iPosition,int msec)
    {
    	if(m_lstContent==null || m_lstCoSize==0)
    		return -1;
    	//start form 0, if small than first line
    	if(msec < m_first_to)
    		return 0;
    	//if over last line, return -1
    	else if(msec > m_max_mesc)
    		return -1;
    	//alright last check
    	else if(m_max_mesc <= m_min_mesc)
    		return -1;
    	
    	if(iPosition<0 || iPosition>=m_lstCoSize)
    		iPosition=0;
    	
    	KSCParserItem item_refrerence = m_lstContent.get(iPosition);
    	if(item_refrerence==null)
    		return -1;
    	if(item_refrerence.isMyTime(msec))
    		return iPosition;
    	
    	KSCParserItem item;
    	int rtn = -1;
    	
    	// Scans forward when msec is after the hint line, otherwise backward; only a line whose
    	// range contains msec counts, so a time in a gap between lines gives -1.
    	if( msec > item_refrerence.getTo())
		{
    		for(int i=(iPosition+1);i<m_lstCoSize;++i)
    		{
    			item = m_lstContent.get(i);
	    		if(item.isMyTime(msec))
	    		{
	    			rtn = i;
	    			break;
	    		}
    		}
    			
		}
    	else
    	{
    		for(int i=(iPosition-1);i>=0;--i)
    		{
    			item = m_lstContent.get(i);
	    		if(item.isMyTime(msec))
	    		{
	    			rtn = i;
	    			break;
	    		}
    		}
    		
    	}
    	
    	return rtn;
    }
}
