/*
 * Gathers device details as Strings: the model, the Android ID, the OS name and release, and the
 * app version. It also keeps a push token in the "DeviceToken" preferences, which is the only
 * value stored. saveDeviceToken must run before getDeviceToken can return anything but "".
 */
package com.drarevo.defineezan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Getters for device details. The members are static; DeviceTokenHelper calls them on an
 * instance, which Java allows.
 */
public class DeviceInfoHelper{
	
	public static String getDeviceName()
	{
		return Build.MODEL.toString();
	}
	
	/**
	 * The push token saved by saveDeviceToken, or "" when none has been saved.
	 */
	public static String getDeviceToken(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE);
		return prefs.getString("state", "");
	}
	
	public static void saveDeviceToken(Context context, String token){
		SharedPreferences.Editor editor = context.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).edit();
		editor.putString("state", token);
		// commit writes before it returns, so a getDeviceToken call made right after sees the new
		// token. The boolean that commit returns is not checked.
		editor.commit();
	}
	
	public static String getDeviceId(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getOSType(){
		return "android";
	}
	
	public static String getOSVersion(){
		return Build.VERSION.RELEASE.toString();
	}

	/**
	 * The manifest's versionName, or "" when the package cannot be read.
	 */
	public static String getAppVersion(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

}
