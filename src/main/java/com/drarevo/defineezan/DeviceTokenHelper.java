package com.drarevo.defineezan;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drarevo.defineezan.objects.Token;

/**
 * Subclasses override onFinish to receive the token. An exception in run() is swallowed and
 * onFinish is not called. The caller stores the token once the server has registered it.
 */
public abstract class DeviceTokenHelper {
	
	private DeviceInfoHelper deviceInfoHelper;
	
	private GoogleCloudMessaging gcm;
	
	private Context context;
	
	public DeviceTokenHelper(Context context){
		this.context = context;
		deviceInfoHelper = new DeviceInfoHelper();
	}
	
	public void run(){
		try{
			if(deviceInfoHelper.getDeviceToken(context).equals("")){
				// AsyncTask must be started from the main thread. onPostExecute runs there too.
				new AsyncTask<Void, Void, Token>() {
					
					@Override
					protected Token doInBackground(Void... params) {
						String msg;
						boolean success = false;
						
						try {
							if (gcm == null)
								gcm = GoogleCloudMessaging.getInstance(context);
							msg = gcm.register(Utils.SENDER_ID);
							success = true;
						} catch (Exception e) {
							// A failed registration yields "" with success false.
							msg = "";
						}
						return new Token(msg, success);
					}
					
					@Override
					protected void onPostExecute(Token token) {
						onFinish(token.getToken(), token.isSuccess());
					}
				}.execute(null, null, null);
			} else {
				// A stored token is reported at once as a success.
				onFinish(deviceInfoHelper.getDeviceToken(context), true);
			}
		}catch(Exception e){

		}
	}
	
	public void onFinish(String token, boolean isSuccess){
		
	}

}
