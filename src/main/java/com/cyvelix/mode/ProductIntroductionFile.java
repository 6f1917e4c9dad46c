/*
 * Serializable pair of two text strings; add replaces both stored values rather than appending, so
 * only the last pair is kept.
 */
package com.cyvelix.mode;

import java.io.Serializable;

public class ProductIntroductionFile implements Serializable
{
	private String yellowText;
	private String whiteText;
	public void add(String yellowText, String whiteText)
	{
		this.yellowText = yellowText;
		this.whiteText = whiteText;
	}
	public String getYellowText()
	{
		return yellowText;
	}
	public void setYellowText(String yellowText)
	{
		this.yellowText = yellowText;
	}
	public String getWhiteText()
	{
		return whiteText;
	}
	public void setWhiteText(String whiteText)
	{
		this.whiteText = whiteText;
	}
}
