/*
 * Robolectric tests of the Imsakiye screen against the local server. setUp starts the server,
 * prepares the device and gets the app past its first run. The first test expects that stored
 * ISTANBUL times that have run out are fetched once, which leaves 30 rows and exactly one success
 * toast. The second test, offline for a city that has not been saved, expects each of its two
 * warning toasts exactly once.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.city;
import static com.drarevo.defineezan.Screens.count;
import static com.drarevo.defineezan.Screens.launch;
import static com.drarevo.defineezan.Screens.prefs;
import static com.drarevo.defineezan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.drarevo.defineezan.activities.Imsakiye;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImsakiyeTest {

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
		Screens.pastFirstRun();
	}

	/**
	 * Counts every toast shown so far whose R.id.text view reads message. Counting instead of
	 * checking for presence lets the tests catch a toast shown twice.
	 */
	private static int said(String message) {
		int n = 0;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			n += text(t.getView(), R.id.text).equals(message) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void whenTheStoredTimesHaveRunOutItFetchesTheCityOnce() throws Exception {
		// Seeds ISTANBUL's stored times through Screens.city; the test name depends on these being
		// out of date, so the activity must refetch them.
		city("ISTANBUL", 9541, -1, "06:00", "07:30", "12:00", "15:00", "17:30", "19:00");
		prefs("DefineEzan").edit().putString("sehir_adi", "ISTANBUL").putInt("last_position", 1).commit();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("imsakiyefirsttime", true).commit();
		launch(Imsakiye.class, new Intent().putExtra("sehir", "ISTANBUL"));
		// Fires the activity's delayed work up to 2 s first; then idleUntil waits for the server's
		// reply, which arrives on a background thread.
		Host.later(2000);
		Host.idleUntil(() -> said("Vakitler güncellendi.") > 0);
		// 30 rows for the city together with a single success toast shows that exactly one fetch
		// was stored; the zero count below shows that no connection warning was raised along the
		// way.
		assertEquals(30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ISTANBUL'"));
		assertEquals(1, said("Vakitler güncellendi."));
		assertEquals(0, said("İnternet bağlantısını kontrol ediniz."));
	}

	@Test
	public void openedOfflineForACityNotSavedItSaysSoOnce() throws Exception {
		Screens.offline();
		prefs("DefineEzan").edit().putString("sehir_adi", "ANKARA").commit();
		// The saved city is ANKARA while the intent's sehir extra is empty, and Screens.offline
		// has cut the network. later(5000) runs all delayed checks, so a warning repeated by a
		// timer would show up as a count of 2.
		launch(Imsakiye.class, new Intent().putExtra("sehir", ""));
		Host.later(5000);
		assertEquals(1, said("Lütfen internet bağlantınızı aktif hale getiriniz."));
		assertEquals(1, said("İnternet bağlantısını kontrol ediniz."));
	}
}
