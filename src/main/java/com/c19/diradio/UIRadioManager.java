/*
 * Holds one shared radio listener that reacts to playback events by updating saved play state, the
 * live fragment's play icon and the start and stop times in MainActivity. After a failed stop it
 * can restart the current station. sendNotif broadcasts the current station to MyNotification.
 */
package com.c19.diradio;

import android.content.Context;
import android.content.Intent;

import com.c19.libraryaac.RadioListener;
import com.c19.util.CacheEngine;
import com.c19.util.NotificationUtils;

public class UIRadioManager implements RadioListener{
	
	private Context mContext;
	private boolean isServiceConnected;
	
	public static final String className ="[DIRadio] "+UIRadioManager.class.getName();
	private static UIRadioManager instance=null;
	private UIRadioManager(Context context) {
        this.mContext=context;
                
        this.isServiceConnected=false;
        
      
    } 
  
    /**
     * Only the first call creates the instance, so its context is kept and later arguments are
     * ignored.
     */
    public static UIRadioManager with(Context context) {      
        if (instance==null) {
            instance = new UIRadioManager(context);
        
          
        }         
        return instance;
    }
	

	public void sendNotif(){
		
		// Nothing is sent when notifications are turned off for mContext.
		if(NotificationUtils.isNotificationEnabled(mContext)){
			// An explicit intent aimed at MyNotification, with the current station as the
			// "STATION" extra.
			Intent myIntent = new Intent(mContext, MyNotification.class);
            myIntent.putExtra("STATION", GlobalParameter.currentStation);		          
            mContext.sendBroadcast(myIntent);
            
		}
	}


	
	@Override
	public void onRadioConnected() {
		
	}

	@Override
	public void onRadioStarted() {
		CacheEngine.savePlaying(true);
		// Each play is announced again by PlayerBgService's notification.
		PlayerBgService.counterNotif = 0;
		if(MainActivity.mFragmentLive!=null){
			MainActivity.mFragmentLive.iconPlayStop(true);
		}	
		MainActivity.lastPlay=System.currentTimeMillis();
	}

	@Override
	public void onRadioStopped() {
		CacheEngine.savePlaying(false);
		if(MainActivity.mFragmentLive!=null){
			MainActivity.mFragmentLive.iconPlayStop(false);
		}
		
		MainActivity.lastStop=System.currentTimeMillis();
		
		// Retry playback a limited number of times after a failure
		if (MainActivity.mThis.isFailed()  && MainActivity.counterPlayError <=2) {
			
			try {
				// Sleeps on the calling thread for one second, then restarts with the current
				// station's URL; any exception is ignored.
				Thread.sleep(1000);
				MainActivity.mThis.playAAC(GlobalParameter.currentStation.getUrl());
			} catch (Exception e) {

			}
		}
		
	}



	@Override
	public void onMetaDataReceived(String name, String value) {

		
		 // Only StreamTitle values are shown, and empty titles are skipped so the last title stays
		 // on screen.
		 if (name != null && name.equals("StreamTitle")) {	                	
			 MainActivity.mlog.i(className, "NOWPLAYING "+value);
			if (MainActivity.mFragmentLive != null && (!value.equals(""))) {
				MainActivity.mFragmentLive.updateNowPlaying(value);
	       
			}
		}
	}
}
