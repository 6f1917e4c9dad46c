/*
 * Immutable holder whose getresponse returns exactly the string passed to the constructor, null
 * included.
 */
package com.cyvelix.mode;

/**
 * Reply of the SMS share (NoteShare): its "sendResult", "yes" when the message went out.
 */
public class Sharebymssvideo
{
	private String sendResult;

	public Sharebymssvideo(String sendResult)
	{
		this.sendResult = sendResult;
	}

	public String getresponse()
	{
		return sendResult;
	}
}
