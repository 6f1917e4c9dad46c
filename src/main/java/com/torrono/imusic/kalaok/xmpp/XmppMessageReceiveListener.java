package com.torrono.imusic.kalaok.xmpp;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * 作用 : 用来在接收到消息的时候进行回调
 * */
public interface XmppMessageReceiveListener {
	/**
	 * 收到个人信息的回调
	 * */
	public abstract void received(Chat chat, ChatMsgInfo unit, Message msg);
	/**
	 * 收到消息回执后的回调
	 * */
	public abstract void received(ChatResponse response);
	/**
	 * 收到消息后，通知数据更新
	 * */
	public abstract void notifyChatDataChanged();
}
