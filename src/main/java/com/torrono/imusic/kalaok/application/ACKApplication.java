/*
 * Registers a call-state listener when the application starts, so that music played through
 * MusicControllerServices pauses when the phone rings and resumes when the call ends. The ringing
 * branch saves the player's status in m_callPhoneStatus and the idle branch reads it. Playback
 * resumes only if the player was in status 1 when the ring arrived.
 */
package com.torrono.imusic.kalaok.application;

import com.unicom.shield.UnicomApplicationWrapper;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torrono.imusic.kalaok.service.MusicControllerServices;

public class ACKApplication extends UnicomApplicationWrapper {
	
	public static boolean isShowTag = false;
	/**
	 * Starts at -2, so an idle event that comes before any ringing never resumes playback. Each
	 * ring overwrites it with the player's current status.
	 */
	private int m_callPhoneStatus = -2;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		createPhoneListener();
	}
	
	public void createPhoneListener(){
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
	    manager.listen(new OnePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	class OnePhoneStateListener extends PhoneStateListener{  
        @Override  
        public void onCallStateChanged(int state, String incomingNumber) {  
            switch(state){  
            case TelephonyManager.CALL_STATE_IDLE://挂断  
            	if (MusicControllerServices.getInstance() != null) {
            		// 1: playing before the call, resume it
            		if (m_callPhoneStatus == 1) {
            			MusicControllerServices.getInstance().controlPlayContinue();
                		// Set to a value other than 1 so that later idle events, which can come
                		// without a new ring, do not resume playback a second time.
                		m_callPhoneStatus = 0xFF;
            		}
            		
            	}
            	break;  
            case TelephonyManager.CALL_STATE_RINGING://响铃
            	if (MusicControllerServices.getInstance() != null) {
            		m_callPhoneStatus = MusicControllerServices.getInstance().getCurPlayStatus();
            		if (m_callPhoneStatus == 1) {
                		MusicControllerServices.getInstance().controlPlayPause();
            		}
            		
            	}
            	break;
            }  
            super.onCallStateChanged(state, incomingNumber);  
        }  
    }  
}
