/*
 * Handles the alarm intents that AlarmTask schedules. It reads the prayer name, request code and
 * offset extras, plays the sound stored for that prayer and posts one notification whose text
 * reflects the offset. Request code 222 marks the joint-prayer alarm and leads to the OrtakDua
 * screen. Other codes get prayer-time text and open either the quote screen or MainActivity. Both
 * kinds of notification use id 123, so a new one replaces the last, and the service stops itself
 * after posting.
 */
package com.drarevo.defineezan.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.drarevo.defineezan.MainActivity;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.OnemliGunlerTamEkran;
import com.drarevo.defineezan.activities.OrtakDua;

/**
 * Local service that plays the prayer time sound and posts the matching
 * notification through the {@link NotificationManager}.
 */
public class NotifyService extends Service
{
	/**
	 * AlarmTask sets this extra to true, and only intents that carry it lead to a sound and a
	 * notification.
	 */
	public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";
	/**
	 * Both notification kinds share this id, so each post replaces whatever notification the
	 * service showed before.
	 */
	private static final int NOTIFICATION = 123;
	private NotificationManager mNM;
	private String dakika_str;
	private String vakit_adi, song_name;
	private long time = 0;
	/**
	 * Raw resource name used when a prayer has no stored sound or when the prayer name matches
	 * none of the six.
	 */
	private String default_song_name = "ses1";
	/**
	 * Holds -1 when the extra is absent; 222 selects the joint-prayer notification.
	 */
	private int AlarmID;
	// Minutes from the time itself to the alarm that fired; AlarmTask puts it in each alarm's intent
	private int sapma;
	private CharSequence text;
	

	@Override
	public void onCreate()
	{
		// Fetched once here and reused by both notification methods.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		vakit_adi = intent.getStringExtra("vakit_adi");
		AlarmID = intent.getIntExtra("AlarmID", -1);
		// When the extra is absent this is 0, which gives the plain "vakti girdi" text.
		sapma = intent.getIntExtra("sapma", 0);
		Boolean isAlarm = intent.getBooleanExtra(INTENT_NOTIFY, false);
		// An intent without the flag only updates the fields; nothing is shown, and the service is
		// not stopped here.
		if (isAlarm)
		{
			showNotification();
		}
		// With NOT_STICKY, the system does not restart the service with a null intent after the
		// process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Local clients in the same process reach this instance through the binder's getService.
		return mBinder;
	}

	/**
	 * This is the object that receives interactions from clients.
	 */
	private final IBinder mBinder = new ServiceBinder();

	/**
	 * Class for interacting with the main interface of the service.
	 */
	public class ServiceBinder extends Binder {
		NotifyService getService()
		{
			return NotifyService.this;
		}
	}

	/**
	 * Plays the selected sound and shows the matching notification.
	 */
	private void showNotification()
	{	
		song_name = selectSong(vakit_adi);
		// Looks up the stored name as a raw resource of this package; for example, "ses1" resolves
		// to the id of R.raw.ses1.
		int resID = getResources().getIdentifier(song_name, "raw", getPackageName());
		MediaPlayer mMediaPlayer = MediaPlayer.create(this, resID);
		// The service stops right after posting, without waiting for the sound, so this listener
		// is what releases the player.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mMediaPlayer) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		});
		mMediaPlayer.start();
		
		// AlarmTask copies request code 222 into both of its intents, so the joint prayer's
		// second, offset alarm also lands here.
		if(AlarmID == 222)
		{
			showOrtakDuaNotif();
		}
		else
		{
			showEzanNotif();
		}
		
	}
	
	private void showOrtakDuaNotif() {
		CharSequence title = "Define";
		int icon = R.drawable.app_icon_android;
		// Activity opened when the user taps the notification
		Intent i = new Intent(this, OrtakDua.class);
		i.putExtra("dua", vakit_adi);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		
		// We first want to show a fitting message
		text = getString(R.string.ortak_dua_str);
		
		// The offset alarm's sapma is the offset in minutes. A negative value means minutes still
		// to go; for example, -5 shows "5 dakika kaldı".
		if(sapma < 0)
		{
			int remaining = Math.abs(sapma);
			text = "Ortak Dua vaktine " + remaining + " dakika kaldı.";
		}
		else if(sapma > 0)
		{
			// A positive offset, for example an ortakSapma of 10, gives the string resource
			// followed by "10 dakika önce girdi.".
			text = getString(R.string.ortak_dua_str) + " " + sapma + " dakika önce girdi.";
		}
		else
		{
			text = getString(R.string.ortak_dua_str);
		}
		
		Notification notification = new Notification(icon, text, System.currentTimeMillis());

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, title, text, contentIntent);
		// Tapping the notification opens its activity and removes the notification from the panel.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// NOTIFICATION allows us to update the notification later on.
		mNM.notify(NOTIFICATION, notification);
		// Ends the service once the notification is posted; playback goes on until the completion
		// listener releases the player.
		this.stopSelf();
	}

	private void showEzanNotif()
	{
			CharSequence title = "Define";
			int icon = R.drawable.app_icon_android;
			
			// The alarm at the offset carries it in minutes, the one at the time itself 0. A
			// negative number means time remaining; for example, -10 gives "10 dakika kaldı". A
			// positive number means minutes since the time began.
			if(sapma < 0)
			{
				int remaining = Math.abs(sapma);
				text = vakit_adi + " vaktine " + remaining + " dakika kaldı.";
			}
			else if(sapma > 0)
			{
				text = vakit_adi + " vakti " + sapma + " dakika önce girdi.";
			}
			else
			{
				text = vakit_adi + " vakti" + " girdi.";
			}
			
			// This local value is the notification timestamp; it hides the field of the same name,
			// which only getRemainingTime writes.
			long time = System.currentTimeMillis();
			PendingIntent contentIntent = null;
			// Only Güneş and Öğle open the quote screen and get the extra sentence; for example,
			// Öğle with sapma 0 reads "Öğle vakti girdi. Günün sözü için tıklayınız.".
			if (vakit_adi.equals("Güneş") || vakit_adi.equals("Öğle"))
			{
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, OnemliGunlerTamEkran.class), 0);
				text = text + " Günün sözü için tıklayınız.";
			}
			else
			{
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
			}
			
			Notification notification = new Notification(icon, text, time);
	
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(this, title, text, contentIntent);
			// NOTIFICATION allows us to update the notification later on.
			mNM.notify(NOTIFICATION, notification);
			this.stopSelf();
	}
	
    
    /**
     * Each notify loader returns the stored minute count and then writes 0 back with commit, which
     * saves synchronously, so a second call returns 0 until a new value is stored.
     */
    public int loadImsakTime() {
        String notify = "notify";
        SharedPreferences prefs = getSharedPreferences("EzanBildirimleriImsakTime", MODE_PRIVATE);
        int notifytime = prefs.getInt(notify, 0);
        
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(notify, 0);
		editor.commit();
        
	return notifytime;
    }
    
    public int loadGunesTime() {
        String notify = "notify";
        SharedPreferences prefs = getSharedPreferences("EzanBildirimleriGunesTime", MODE_PRIVATE);
        int notifytime = prefs.getInt(notify, 0);
        
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(notify, 0);
		editor.commit();
        
	return notifytime;
    }
    
    public int loadOgleTime() {
        String notify = "notify";
        SharedPreferences prefs = getSharedPreferences("EzanBildirimleriOgleTime", MODE_PRIVATE);
        int notifytime = prefs.getInt(notify, 0);
        // Only the Öğle loader logs the value it read, under the tag "notify", before resetting
        // it.
        Log.i(notify, notifytime + "");
        
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(notify, 0);
		editor.commit();
        
	return notifytime;
    }
    
    public int loadIkindiTime() {
        String notify = "notify";
        SharedPreferences prefs = getSharedPreferences("EzanBildirimleriIkindiTime", MODE_PRIVATE);
        int notifytime = prefs.getInt(notify, 0);
        
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(notify, 0);
		editor.commit();
        
	return notifytime;
    }

    public int loadAksamTime() {
        String notify = "notify";
        SharedPreferences prefs = getSharedPreferences("EzanBildirimleriAksamTime", MODE_PRIVATE);
        int notifytime = prefs.getInt(notify, 0);
        
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(notify, 0);
		editor.commit();
        
	return notifytime;
    }
    
    public int loadYatsiTime() {
        String notify = "notify";
        SharedPreferences prefs = getSharedPreferences("EzanBildirimleriYatsiTime", MODE_PRIVATE);
        int notifytime = prefs.getInt(notify, 0);
        
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(notify, 0);
		editor.commit();
        
	return notifytime;
    }
    
	/**
	 * Returns the prayer's notify value as text, or "0" for a name outside the six; because the
	 * loader resets the value, two calls for Öğle with 15 stored give "15" and then "0".
	 */
	public String getRemainingTime(String vakit_adi)
	{ 	
		time = 0;
		if(vakit_adi.equals("İmsak"))
		{
			time = loadImsakTime();
		}
		else if(vakit_adi.equals("Güneş"))
		{
			time = loadGunesTime();
		}
		else if(vakit_adi.equals("Öğle"))
		{
			time = loadOgleTime();
		}
		else if(vakit_adi.equals("İkindi"))
		{
			time = loadIkindiTime();
		}
		else if(vakit_adi.equals("Akşam"))
		{
			time = loadAksamTime();
		}
		else if(vakit_adi.equals("Yatsı"))
		{
			time = loadYatsiTime();
		}
		return String.valueOf(time);
	}
	
    /**
     * The song loaders read the "state" key from a separate preferences file for each prayer
     * through the application context, and fall back to default_song_name.
     */
    public String loadYatsiSongName() {
        String state = "state";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("YatsiSongName", MODE_PRIVATE);
	return prefs.getString(state, default_song_name);
    }
    
    public String loadAksamSongName() {
        String state = "state";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("AksamSongName", MODE_PRIVATE);
	return prefs.getString(state, default_song_name);
    }
    
    public String loadIkindiSongName() {
        String state = "state";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("IkindiSongName", MODE_PRIVATE);
	return prefs.getString(state, default_song_name);
    }
    
    public String loadOgleSongName() {
        String state = "state";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("OgleSongName", MODE_PRIVATE);
	return prefs.getString(state, default_song_name);
    }
    
    public String loadGunesSongName() {
        String state = "state";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("GunesSongName", MODE_PRIVATE);
	return prefs.getString(state, default_song_name);
    }
    
    public String loadImsakSongName() {
        String state = "state";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("ImsakSongName", MODE_PRIVATE);
	return prefs.getString(state, default_song_name);
    }
    
    public String selectSong (String vakit_adi)
	{
		// The default is set first, so any name other than the six prayer names plays the default
		// sound.
		song_name = default_song_name;
		if(vakit_adi.equals("İmsak"))
		{
			song_name = loadImsakSongName();
		}
		else if(vakit_adi.equals("Güneş"))
		{
			song_name = loadGunesSongName();
		}
		else if(vakit_adi.equals("Öğle"))
		{
			song_name = loadOgleSongName();
		}
		else if(vakit_adi.equals("İkindi"))
		{
			song_name = loadIkindiSongName();
		}
		else if(vakit_adi.equals("Akşam"))
		{
			song_name = loadAksamSongName();
		}
		else if(vakit_adi.equals("Yatsı"))
		{
			song_name = loadYatsiSongName();
		}
		return song_name;
	}
}
