package com.drarevo.defineezan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.drarevo.defineezan.localpushrapor.ScheduleServiceRapor;
import com.drarevo.defineezan.task.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that a device does and Robolectric leaves to the caller: the stand-in server
 * (stubs/server.py) listening on 127.0.0.1:80, the bound services' binders, the device's
 * ANDROID_ID, media info for the player. Used by the tests and by the start.
 */
public final class Host {

	/**
	 * The Python process started by serverUp; it stays null when another listener already held
	 * port 80, and the shutdown hook destroys it when the JVM exits.
	 */
	private static Process server;

	/**
	 * Captured once, when the class loads, so devices can restore the real default zone after
	 * clockAt has replaced it.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	private Host() {
	}

	/** Brings the stand-in server up unless something already listens on port 80. */
	public static synchronized void serverUp() throws Exception {
		// The method is static synchronized, so two callers cannot both see a free port and start
		// two servers.
		if (listening()) {
			return;
		}
		// Both paths are resolved against the working directory, so the tests must run from the
		// project root, where stubs/ and target/ exist.
		File root = new File(System.getProperty("user.dir"));
		// stderr is merged into stdout and both go to target/server.log, the file named by the
		// failure message below.
		server = new ProcessBuilder("python3", new File(root, "stubs/server.py").getPath())
				.redirectErrorStream(true).redirectOutput(new File(root, "target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		// Polls up to 100 times at 100 ms, so the server gets about ten seconds to start accepting
		// connections.
		for (int i = 0; i < 100 && !listening(); i++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		if (!listening()) {
			throw new IllegalStateException("stand-in server did not start; see target/server.log");
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hands the bound services' binders to the host, gives the device an ANDROID_ID and every sound
	 * a length; the real time zone.
	 */
	public static void devices() {
		TimeZone.setDefault(ZONE);
		Application app = RuntimeEnvironment.getApplication();
		// A fresh random 64-bit id for each test, written as unsigned hex; for example, -1 becomes
		// "ffffffffffffffff".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new java.util.Random().nextLong()));
		ShadowApplication shadow = shadowOf(app);
		// With false, unbindService does not call the connection's onServiceDisconnected.
		shadow.setUnbindServiceCallsOnServiceDisconnected(false);
		bind(shadow, app, ScheduleService.class);
		bind(shadow, app, ScheduleServiceRapor.class);
		// Every media source reports a duration of 1000 ms and no preparation delay, so players
		// can be prepared and timed without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Creates the service through setupService, asks its onBind for the binder and registers that
	 * binder for an intent naming the service, so bindService calls made with that intent receive
	 * it.
	 */
	private static void bind(ShadowApplication shadow, Application app, Class<? extends Service> type) {
		Service service = Robolectric.setupService(type);
		// per intent: the intent-less setter keeps only the last binder, for every service
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.onBind(new Intent(app, type)));
	}

	/** Makes the default time zone one in which it is now millisOfDay after local midnight. */
	public static void clockAt(long millisOfDay) {
		long day = 86400000L;
		// The double modulo maps Java's possibly negative remainder into [0, day). Example: if the
		// UTC time of day is now 10:00 (36000000) and millisOfDay is 12:00 (43200000), the result
		// is 7200000, a +2 h zone.
		long offset = ((millisOfDay - System.currentTimeMillis()) % day + day) % day;
		// An offset over 12 h is shifted down by one day so the zone stays within ±12 h; for
		// example, 20 h becomes -4 h. Because the value is then at most 43200000 in magnitude, the
		// int cast is exact.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Deneme"));
	}

	/** Runs the main looper until AQuery's callbacks from background threads have come in. */
	public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Waits up to 200 × 25 ms, about five seconds, and idles the main looper between checks,
		// so callbacks that background threads post to it can run. On timeout it does not throw;
		// the caller's assertions report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TimeUnit.MILLISECONDS.sleep(25);
		}
		// A final idle runs anything that was posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the clock so postDelayed work runs. */
	public static void later(long millis) {
		// Moves Robolectric's clock forward by millis and runs the main-looper tasks that fall
		// due; later(0) runs only those that are already due.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}
}
