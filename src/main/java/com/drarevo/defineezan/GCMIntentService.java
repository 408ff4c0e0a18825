/*
 * Receives push messages through the GCM base service and turns each one into a notification. The
 * notification plays a sound chosen in preferences and opens NotificationMessageActivity with the
 * message and title. The registration and error callbacks do nothing beyond what the base class
 * does.
 */
package com.drarevo.defineezan;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.drarevo.defineezan.pushnotification.NotificationMessageActivity;

@SuppressLint("InlinedApi")
public class GCMIntentService extends GCMBaseIntentService {
	
	public GCMIntentService(){
		// The base class takes the sender id for its GCM registration.
		super(Utils.SENDER_ID);
	}
	
	@Override
	protected void onRegistered(Context context, String deviceToken) {
		
	}

	@Override
	protected void onUnregistered(Context context, String deviceToken) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("message");
		String title = intent.getExtras().getString("title");
		// Passes the whole extras bundle on; generateNotification reads message and title from it
		// again and tolerates a null bundle.
		generateNotification(context, intent.getExtras());
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		String deletedInfo = "gcm_deleted " + total;
	}
	
	@Override
	public void onError(Context context, String errorId) {
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
	    return super.onRecoverableError(context, errorId);
	}
	
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, Bundle params) 
	{

		int icon = R.drawable.app_icon_android;
		long when = System.currentTimeMillis();
		String message = "";
		String baslik = "";
		if(params != null){
			message = params.getString("message");
			baslik = params.getString("title");
		}

		String nameKey = "state";
		SharedPreferences prefs2 = context.getSharedPreferences("pushsong", Context.MODE_PRIVATE);
		// Name of a raw resource to play, ses1 by default; getIdentifier returns 0 when no raw
		// resource has that name.
		String song_name = prefs2.getString(nameKey, "ses1");

		String getKey = "state";
		SharedPreferences prefs = context.getSharedPreferences("SettingsPushBildirimleriState", Context.MODE_PRIVATE);
		int notificationSonID = prefs.getInt(getKey, 0);

		int songId = context.getResources().getIdentifier(song_name,"raw", context.getPackageName());
		final MediaPlayer mMediaPlayer = MediaPlayer.create(context, songId);

		// The player stops and releases itself when playback ends, so nothing here keeps a
		// reference to it.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		});

		mMediaPlayer.start();
        
		NotificationManager notificationManager = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
		// The deprecated constructor takes the icon, baslik as ticker text and the current time as
		// the timestamp.
		Notification notification = new Notification(icon, baslik, when);
 
        String title = "Define";
        
        Intent notificationIntent = new Intent(context, NotificationMessageActivity.class);
        // NotificationMessageActivity receives the message and title as extras.
        notificationIntent.putExtra("message", message);
	    notificationIntent.putExtra("title", baslik);
        
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
 
        // The fixed text Define is the title and baslik the body; tapping fires the PendingIntent.
        notification.setLatestEventInfo(context, title, baslik, intent);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
 
        // Vibrate
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // A fixed id of 0 means each new message replaces the one shown before.
        notificationManager.notify(0, notification); 
 
    }

}
