/*
 * Holds one lyric line: its start and end in milliseconds, its words, and one packed time segment
 * per highlighted unit. setKsc strips brackets and parentheses, reads the four quoted fields,
 * converts the times, builds the segments with sectoArray and maps each segment to the character
 * index where it ends. getIndex finds the segment for a playback time, and getCharIndex or
 * getStringFromTimeIndex turn that segment into the part of the words to highlight.
 */
package com.torrono.imusic.kalaok.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParserItem 
{
	protected int m_msec_from;
	protected int m_msec_to;
	
	protected String m_words;
	protected String[] m_item;
	protected long[] m_ary_time;
	
	protected int[] m_time_index;
	
	public KSCParserItem(String ksc)
	{
		setKsc(ksc);
	}
	
	public void setKsc(String sLine)
	{
		String toFilterLine = sLine;
		//第一步 去除'['，']'替换为空格
		//第二步， 去除'('和')'
		toFilterLine = toFilterLine
						.replaceAll("\\[", "")
						.replaceAll("\\]", " ")
						.replaceAll("\\(", "")
						.replaceAll("\\)", "");
        // After the replacements ']' is a space, so [ab]cd becomes ab cd and that space later
        // marks a segment boundary. The fields are start, end, words and durations, e.g.
        // '00:01.000', '00:03.500', 'ab cd', '500,600'; the last comma must be followed by exactly
        // one whitespace.
        Pattern pattern_2 = Pattern.compile("'(.*?)',\\s*'(.*?)',\\s*'(.*)',\\s'(.*?)'");
        Matcher matcher_2 = pattern_2.matcher(toFilterLine);
        if(matcher_2.find())
        {
         	if (matcher_2.groupCount() >= 4)
         	{
         		String sTimeMsecFrom = matcher_2.group(1);
         		String sTimeMsecEnd = matcher_2.group(2);

         		m_words = matcher_2.group(3);
         		String sTime = matcher_2.group(4);

         		// The start time must be set before sectoArray, which begins its first segment at
         		// m_msec_from.
         		m_msec_from = timetoMsec(sTimeMsecFrom);
         		m_msec_to = timetoMsec(sTimeMsecEnd);
         		m_ary_time = sectoArray(sTime);

                //优化，含时间数组长度
         		int time_len = 0;
                if(m_ary_time!=null || m_ary_time.length>0)
                    time_len =  m_ary_time.length;

                if(time_len>0)
                {
                    m_words = m_words.trim();
         			m_time_index = new int[time_len];
         			int length = m_words.length();
         			
         			int count = 0;
         			char temp_chr;

                    for(int k=0;k<time_len;++k)
                    {
                        m_time_index[k] = 0;
                    }

                    // Each character above 0x7F and each space closes one segment, and its index
                    // is stored as that segment's end; words 'ab cd' with two segments give 2 here
                    // and 4 below.
                    for (int index = 0; index < length && count < time_len; ++index)
                    {
                        temp_chr = m_words.charAt(index);
                        if(temp_chr>0x7F)/* GB2312 or UTF8 ASCII */
                        {
                            m_time_index[count++] = index;

                        }
                        else if( temp_chr==' ')
                        {
                            m_time_index[count++] = index;

                        }
                    }

                    // If the words run out of boundaries first, the next segment ends at the last
                    // character, and any later ones keep 0.
                    if(count<time_len)
                        m_time_index[count] = length-1;
         		}
        	}
        }
	}
	
	protected String cutString(String src)
	{
		String rtn = src;
		if(src!=null)
		{
			int len = src.length();
			rtn = src.substring(1,len-1);
		}
		return rtn;
	}
	
	public int getCharIndex(int index)
	{
		// No index table or an invalid index selects up to the last character.
		if(m_time_index==null || index >=m_time_index.length || index < 0)
			return m_words.length()-1;
		return m_time_index[index];
	}

    public String getStringFromTimeIndex(int index)
    {
        if(m_time_index==null || m_words==null || index >=m_time_index.length || index < 0)
            return m_words;
        
        int w_index = m_time_index[index];
        // Returns the words up to and including the segment's end character; for 'ab cd', index 0
        // gives 'ab '.
        return m_words.substring(0, w_index+1);
    }


    protected String[] getItems(String sLine)
    {
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
	    Matcher matcher = pattern.matcher(sLine);
	    
        if (matcher.matches())
        {        
     	    int len = sLine.length();
        	String[] have = new String[len];
        	for(int i=0;i<len;++i)
        	{
        		have[i] = sLine.charAt(i)+"";
        	}
            return have;
        }
        else
        {
        	return sLine.split(" ");
        }
    }
    
    protected int timetoMsec(String sec)
    {
        int result = 0;
        
        // Expects mm:ss.mmm; e.g. 01:02.345 gives 60000 + 2000 + 345 = 62345, and text without
        // that form gives 0.
        Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2})\\.(\\d{3})");
        Matcher matcher = pattern.matcher(sec);
        if (matcher.find()) 
        {
        	int c = matcher.groupCount();
        	if(c!=3)
        		return result;
        	
        	int minute = Integer.parseInt(matcher.group(1));
        	int second = Integer.parseInt(matcher.group(2));
        	int msec = Integer.parseInt(matcher.group(3));
        	
        	result = 60*1000*minute + 1000*second + msec;
        }
        
        return result;
    }
    
    
    //逐段累加时长，每段按 (起始<<32)|结束 打包
    protected long[] sectoArray(String sec)
    {        
    	String[] sectors = sec.split(",");
    	if(sectors==null)
    		return null;
        
        long[] rtn = new long[sectors.length];
        long i_value;
        
        int mPlus = 0;
        int mStart = m_msec_from;
        int mEnd = m_msec_from;
        
        // Each segment starts where the previous one ended; with m_msec_from 1000 and '500,600'
        // the entries are (1000<<32)|1500 and (1500<<32)|2100. A segment that does not start with
        // a number makes parseInt throw, which is caught, so it reuses the previous duration.
        Pattern pattern = Pattern.compile("([\\-]?\\d*)");
        for(int i = 0;i<sectors.length;++i)
        {
            Matcher matcher = pattern.matcher(sectors[i]);
            if(matcher.find())
            {
            	try
            	{
            		mPlus = Integer.parseInt(matcher.group(1));
            	}
            	catch(NumberFormatException ex){}
            	
            	mEnd = mEnd + mPlus;
            	
            	i_value = 0;
            	i_value = mStart;
            	i_value = i_value <<32;
            	i_value |= mEnd;
            			
            	rtn[i] = i_value;
            	
            	mStart = mEnd;
            }
        }
        
    	return rtn;
    }

    public int getFrom()
    {
    	return m_msec_from;
    }
    
    public int getTo()
    {
    	return m_msec_to;
    }
    
    public String getWords()
    {
    	return m_words;
    }
    
    public int getArrayLength()
    {
    	return m_ary_time.length;
    }
    
    public boolean isMyTime(int msec)
    {
    	return !(m_msec_from > msec || m_msec_to < msec);
    }
    
    //返回当前字的位置索引
    public int getIndex(int msec)
    {
    	if(!isMyTime(msec))
    		return -1;
    	
    	int i = msec - m_msec_from;
    	int total = m_msec_to - m_msec_from;
    	
    	if(total<=0 || m_ary_time==null || m_ary_time.length==0)
    		return -1;
    		
    	// Linear estimate; a line from 1000 to 2000 ms with 3 segments at 1500 ms gives
    	// (2*500)/1000 = 1, then checked against segment 1's packed range.
    	int rtn = ((m_ary_time.length-1) * i)/total;
    	if(rtn>=0 && rtn<m_ary_time.length)
    	{
	    	long iValue = m_ary_time[rtn];
	    	int iFrom = (int)(iValue >> 32);
	    	// The cast to int keeps the low 32 bits, which hold the segment's end.
	    	int iTo = (int)(iValue & 0xFFFFFFFFFFFFFFFFL);
	    	
	    	if ((msec < iFrom) || (msec > iTo))
	    	{
	    		// Before the estimate it scans from segment 0, after it it scans forward; either
	    		// way the first segment ending at or after msec wins, and if none does the
	    		// estimate stands.
	    		if (msec <= iFrom)
	    		{
	    			for(int index=0;index<rtn;++index)
	    			{
	    				iValue = m_ary_time[index];
	    				iFrom = (int)(iValue >> 32);
	    				iTo = (int)(iValue & 0xFFFFFFFFFFFFFFFFL);
	    				
	    				if (msec <= iTo)
	    				{
	    					rtn = index;
	    					break;
	    				}
	    			}
	    		}
	    		else
	    		{
	    			for(int index=rtn;index<m_ary_time.length;++index)
	    			{
	    				iValue = m_ary_time[index];
	    				iFrom = (int)(iValue >> 32);
	    				iTo = (int)(iValue & 0xFFFFFFFFFFFFFFFFL);
	    				
	    				if (msec <= iTo)
	    				{
	    					rtn = index;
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

    public long[] getTimeFragment()
    {
        return m_ary_time;
    }

    public long getDurationByIndex(int index)
    {
        long rtn = 0;
        // Gives the packed start and end value, not a length, and 0 when there is no array or the
        // index is past its end.
        if(m_ary_time!=null && index<m_ary_time.length)
        {
            rtn =  m_ary_time[index];
        }
        return rtn;
    }
    
}
