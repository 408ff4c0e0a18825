/*
 * Wraps the bind handshake with ScheduleService. doBindService starts an asynchronous bind, the
 * connection callback stores the service it receives, and setAlarmForNotification forwards
 * straight to that stored service. Calls must follow the order bind, wait for the connection, then
 * set alarms. doUnbindService releases only the binding, not the stored reference.
 */
package com.drarevo.defineezan.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds to ScheduleService so callers can set and cancel prayer alarms through it. Like
 * ScheduleClientRapor, it keeps the service after doUnbindService, so an alarm can still be set
 * after the caller has unbound.
 */
public class ScheduleClient {

	/**
	 * Set only by onServiceConnected and cleared only by onServiceDisconnected. It is null from
	 * construction until the connection callback has run.
	 */
	private ScheduleService mBoundService;
	private Context mContext;
	/**
	 * Becomes true as soon as bindService is requested, even before the connection arrives, so
	 * doUnbindService also releases a bind that is still pending.
	 */
	private boolean mIsBound;

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((ScheduleService.ServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	public ScheduleClient(Context context) {
		mContext = context;
	}

	public void doBindService() {
		mContext.bindService(new Intent(mContext, ScheduleService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * Sets (setcancel true) or cancels (false) the alarms of AlarmID. Usable only after
	 * onServiceConnected has run.
	 */
	public void setAlarmForNotification(Calendar c, int AlarmID, String vakit_adi, boolean setcancel) {
		mBoundService.setAlarm(c, AlarmID, vakit_adi, setcancel);
	}

	public void doUnbindService() {
		// The flag turns a second doUnbindService into a no-op. Without it, unbindService would be
		// called on a connection that is no longer registered, which throws
		// IllegalArgumentException.
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
