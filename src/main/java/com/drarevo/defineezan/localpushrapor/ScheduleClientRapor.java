package com.drarevo.defineezan.localpushrapor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds to ScheduleServiceRapor so callers can schedule report alarms through it.
 */
public class ScheduleClientRapor {
	
	// The hook into our service
	private ScheduleServiceRapor mBoundService;
	// The context to start the service in
	private Context mContext;
	// A flag if we are connected to the service or not
	private boolean mIsBound;

	/**
	 * Standard Service Connection Snippet
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// Called asynchronously after doBindService; mBoundService is null until this runs.
		public void onServiceConnected(ComponentName className, IBinder service) {
			//We bind to our Scheduler, we are returned a binder for this service
			mBoundService = ((ScheduleServiceRapor.ServiceBinder) service).getService();
			
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called when the service's process goes away; the binding itself stays and may
			// reconnect.
			mBoundService = null;
		}
	};

	/**
	 * Constructor requiring mContext, which is the Activity that is using
	 * it.
	 */
	public ScheduleClientRapor(Context context) {
		mContext = context;
	}

	/**
	 * This will bind the Activity to the Schedule Service
	 */
	public void doBindService() {
		// Establish a connection with the service. We use an explicit
		// class name because there is no reason to be able to let other
		// applications replace our component.
		mContext.bindService(new Intent(mContext, ScheduleServiceRapor.class),
				mConnection, Context.BIND_AUTO_CREATE);

		// Set when binding is requested, before the connection arrives; it records that
		// unbindService must be called later.
		mIsBound = true;
		
	}

	/**
	 * This will set the alarm to start the ScheduleService at a certain date.
	 * We will create a new Instance in the required time.
	 * 
	 * @param c
	 */
	public void setAlarmForNotification(Calendar c,int AlarmID) {
		// Usable only after onServiceConnected has run; before that, or after a disconnect,
		// mBoundService is null.
		mBoundService.setAlarm(c,AlarmID);
	}

	/**
	 * This will unbind our connection.
	 */
	public void doUnbindService() {
		// Detach our existing connection.
		if (mIsBound) {
			// The mIsBound guard keeps a second unbind, or an unbind without a bind, from throwing
			// IllegalArgumentException.
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
