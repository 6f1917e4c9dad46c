/*
 * Holds two int fields, a String and an int array for one line. The constructor passes the raw
 * line to setKsc, which scans it with a regex for single-quoted segments.
 */
package com.torrono.imusic.kalaok.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParserLine
{
	public int m_msec_from;
	public int m_msec_to;
	public String m_words;
	public int[] m_ary_time;

	public KSCParserLine(String ksc)
	{
		this.setKsc(ksc);
	}

	public void setKsc(String ksc)
	{
		Pattern p = Pattern.compile("'([^']*)'");
		Matcher m = p.matcher(ksc);
		if (m.find() && m.groupCount() == 4)
		{
			m.group(1);
			m.group(2);
			m.group(3);
			m.group(4);
		}
	}

	protected int timetoMsec(String sec)
	{
		return 0;
	}
}
