package com.drarevo.defineezan.localpushrapor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.drarevo.defineezan.R;

public class NotifyServiceRapor extends Service {
	// extra key marking an intent that comes from the alarm
	public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";
	private CharSequence text;
	
	/**
	 * Name of a res/raw sound file, resolved by name at runtime.
	 */
	private String default_song_name = "ses1";

	private NotificationManager mNM;
	/**
	 * Fixed notification ID, so each new report replaces the previous notification rather than
	 * stacking.
	 */
	private static final int NOTIFICATION = 123;

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	/**
	 * Only intents carrying INTENT_NOTIFY = true show anything; a start without it only stops.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If this service was started by our AlarmTask intent then we want to
		// show our notification
		if (intent.getBooleanExtra(INTENT_NOTIFY, false))
			showNotification();
		// Stopped whether or not a notification was shown, so a start that shows nothing does not
		// leave the service running
		stopSelf();
		return START_NOT_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	// This is the object that receives interactions from clients
	private final IBinder mBinder = new ServiceBinder();

	// Class for clients to access. Because we know this service always runs
	// in the same process as its clients, we don't need to deal with IPC.
	public class ServiceBinder extends Binder {
		NotifyServiceRapor getService() {
			return NotifyServiceRapor.this;
		}
	}

	private void showNotification() {

		// Sound and notification both depend on the stored flag being exactly 1; the default 0 and
		// any other value do nothing.
		if(loadEmailBildirimleriState() == 1){
		
			// The name must match a file in res/raw, since the lookup goes by name, not by a
			// compiled R reference.
			int resID=getResources().getIdentifier(default_song_name , "raw", getPackageName());
			final MediaPlayer mMediaPlayer = MediaPlayer.create(this, resID);
			// The player stops and releases itself when playback ends, so no reference to it is
			// kept.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mMediaPlayer) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						
					}});
			mMediaPlayer.start();
		
		
		CharSequence title = "Define";
		int icon = R.drawable.app_icon_android;
		text = "Aylık Rapor";
		long time = System.currentTimeMillis();

	    Notification notification = new Notification(icon, text, time);

		// Tapping the notification opens PushRapor, which fetches the report.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, PushRapor.class), 0);

		notification.setLatestEventInfo(this, title, text,
				contentIntent);

		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// to set (or let's say add it) another flag we simply need to use the "|" operator.
		mNM.notify(NOTIFICATION, notification);

		// Stop the service when we are finished
		stopSelf();
		}
	}
	/**
	 * Reads key "state" from "SettingsEmailBildirimleriState"; returns 0 if nothing was saved.
	 */
	public int loadEmailBildirimleriState() {
		String state = "state";
     
       SharedPreferences prefs = this.getSharedPreferences(
       		"SettingsEmailBildirimleriState", 0);
        return prefs.getInt(state, 0 );
       
   }

}
