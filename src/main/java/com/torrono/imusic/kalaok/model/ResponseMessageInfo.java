/*
 * Plain pair of a question and its prepared answer text.
 */
package com.torrono.imusic.kalaok.model;

public class ResponseMessageInfo{
	//问题
	public String mQuestion;
	//答案(整理的回复语)
	public String mAnswer;
}
