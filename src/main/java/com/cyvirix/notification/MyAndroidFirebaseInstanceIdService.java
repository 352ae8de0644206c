/*
 * Receives each new FCM registration token through onNewToken, passes it to the superclass, then
 * writes it to the debug log.
 */
package com.cyvirix.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyAndroidFirebaseInstanceIdService extends FirebaseMessagingService 
{
 	private static final String TAG = "MyAndroidFCMIIDService";
 	
 	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		try{

			Log.d(TAG, "Refreshed token: " + token);

		}catch(Exception e){
			e.printStackTrace();
		}

	}
 
    private void sendRegistrationToServer(String token) 
    {
        
    }
 
}
