/*
 * Declares the title, start, pause and enabled/disabled operations a player controller offers.
 */
package com.cyvelix.player.controller;

public interface PlayerControllerInter {
	void setTitle(String title);
	void star();
	void pause();
	void format();//播放正常
	void Inoperable();//失效状态
}
