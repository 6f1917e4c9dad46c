/*
 * Holds an int result, a question and answer pair, and user identifiers.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryQuestionAndAnswerResponsePackage {

	public int result;
	public String m_question;
	public String m_answer;
	public String m_userID;
	public String m_username;
}
