package com.drarevo.defineezan;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

/**
 * Getters for device details.
 */
public class DeviceInfo{
	
	public String getDeviceType()
	{
		return Build.MODEL.toString();
	}
	
	public String getDeviceToken(Context context){
		
		// These checks run before reading the stored id so that a device or manifest without GCM
		// support fails here.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
        
        String regID = GCMRegistrar.getRegistrationId(context);
        
        // An empty id means not yet registered. register() only starts registration; the id
        // arrives later through GCMIntentService.onRegistered, and "" is returned now.
        if (regID.equals("")) 
        {
            GCMRegistrar.register(context, Utils.SENDER_ID);
        } else 
        {
            if (GCMRegistrar.isRegisteredOnServer(context))
            {
            	
            } else 
            {
            	try{
            		// Only sets the local flag. Nothing is sent to a server here.
            		GCMRegistrar.setRegisteredOnServer(context, true);
            	} catch(Exception e)
            	{
            		
            	}
            	
            }
        }
		return regID;
	}
	
	public String getDeviceId(Context context){
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}
	
	public String getOSType(){
		return "android";
	}
	
	public String getOSVersion(){
		return Build.VERSION.RELEASE.toString();
	}

}
