/*
 * Handles the connection closing: it closes the shared XmppConnection and marks it closed. If an
 * account is logged in, it then starts a background loop that reloads cached credentials and calls
 * AppInitService.getInstance() every 15 seconds. A close whose error message is a stream conflict
 * does not start the loop, and the reconnection callbacks do nothing.
 */
package com.torrono.imusic.kalaok.xmpp;

import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AppInitService;

import org.jivesoftware.smack.ConnectionListener;

public class TaxiConnectionListener implements ConnectionListener {
	
	/**
	 * Loop interval: 1000*15 = 15000 ms.
	 */
	private int mLogintime = 1000*15;
	private ReconnectionRunnable  mReconnectionRunnable;
	private String mUsername;
	private String mPassword;
	
	public void connectionClosed() {
		XmppConnection xp = XmppConnection.getInstance();
		if (xp != null) {
			if (xp.isConnected())
				xp.closeConnection();
			xp.setClosedConnection();
		}
		AppInitService appInit = AppInitService.getInstance();
		if(appInit!=null && appInit.isAccountLogin()){
			startReconntection();
		}
	}

	public void connectionClosedOnError(Exception e) {
		XmppConnection xp = XmppConnection.getInstance();
		if (xp != null) {
			if (xp.isConnected())
				xp.closeConnection();
			xp.setClosedConnection();
		}
		//被其它客户端挤下线了，
		boolean connected = "stream:error (conflict)".equals(e.getMessage());
		if(!connected){
			AppInitService appInit = AppInitService.getInstance();
			if(appInit!=null && appInit.isAccountLogin()){
				startReconntection();
			}
		}
	}

	/**
	 * 意外断开后，默认开始重连服务；
	 */
	private void startReconntection() {
		boolean isRun = false;
		// One runnable is reused. Its isRun flag starts true and nothing here clears it, so only
		// the call that creates it starts a thread, and later calls start nothing.
		if (mReconnectionRunnable != null) {
			isRun = mReconnectionRunnable.getRunnable();
		} else {
			mReconnectionRunnable = new ReconnectionRunnable();
		}
		if (!isRun)
			new Thread(mReconnectionRunnable).start();
	}

	private class ReconnectionRunnable implements Runnable {

		private boolean isRun = true;

		private boolean getRunnable() {
			return isRun;
		}

		public void run() {
			while (isRun) {
				try {
					
					
					// Credentials are refreshed each pass; an empty cache keeps the previous
					// values.
					UserInfo userInfo = AppTools.getUserInfoFromCache();
					if(userInfo != null){
						mUsername = userInfo.m_user_id;
						mPassword = userInfo.m_user_pwd;
					}
					
					AppInitService.getInstance();
					
					// An interrupt during the sleep is logged and the loop goes on.
					Thread.sleep(mLogintime);

					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void reconnectingIn(int arg0) {
		
	}

	@Override
	public void reconnectionFailed(Exception arg0) {
		
	}

	@Override
	public void reconnectionSuccessful() {
		
	}
	
}
