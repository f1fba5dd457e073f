package com.lannera.challenges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lannera.challenges.util.NetworkUtils;

// Broadcast receiver for network changes; broadcasts locally when the device goes offline
public class NetworkChangeReceiver extends BroadcastReceiver {
	private Context mContext;

    /**
     * MainActivity's receiver filters on this action and reads the status extra, so both sides
     * must use these constants.
     */
    public static final String BROADCAST_ACTION =
            "com.lannera.challenges.services.ChallengesService.BROADCAST";
    public static final String BROADCAST_STATUS	=
    		"com.lannera.challenges.services.ChallengesService.STATUS";
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Loss of connectivity is broadcast, and so is its return, on which MainActivity clears the
		// shown flag so that the next loss shows the offline notice again.
		if(!NetworkUtils.isOnline(context)) {
    		broadcastDisconnected();
		} else {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(
					new Intent(BROADCAST_ACTION).putExtra(BROADCAST_STATUS, true));
		}
	}
	    
	/*Broadcast network related events*/
	private void broadcastDisconnected() {
		Intent localIntent = 
			    new Intent(BROADCAST_ACTION).putExtra(BROADCAST_STATUS, false);
		
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
	}

}
