package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.count;
import static com.drarevo.defineezan.Screens.launch;
import static com.drarevo.defineezan.Screens.list;
import static com.drarevo.defineezan.Screens.next;
import static com.drarevo.defineezan.Screens.pick;
import static com.drarevo.defineezan.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevo.defineezan.activities.IlceSec;
import com.drarevo.defineezan.activities.SehirSec;
import com.drarevo.defineezan.activities.Settings;
import com.drarevo.defineezan.activities.UlkeSec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
	}

	private static String kurulum() {
		// Reads the setup flag. The failing-path tests assert that it stays empty because setup
		// never completed.
		return Screens.prefs("DefineEzan").getString("kurulum", "");
	}

	@Test
	public void firstRunPicksCountryAndCityFetchesTimesAndOpensHome() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		// On first run MainActivity finishes at once instead of showing home, and next takes the
		// activity it started, which must be UlkeSec.
		assertTrue(main.isFinishing());
		UlkeSec ulke = next(main, UlkeSec.class);
		((EditText) ulke.findViewById(R.id.search_ulke_edt)).setText("tür");
		ListView countries = list(ulke, R.id.ulke_sec_lv);
		// Typing "tür" must leave one country, shown with the ○ entry that follows each name in
		// the rendered text.
		assertEquals("|TÜRKİYE|○|", texts(countries));
		pick(countries, "TÜRKİYE", R.id.ulke_btn);
		final SehirSec sehir = next(ulke, SehirSec.class);
		ListView cities = list(sehir, R.id.sehir_sec_lv);
		assertTrue(texts(cities), texts(cities).contains("|ANKARA|○|İSTANBUL|○|"));
		pick(cities, "İSTANBUL", R.id.sehir_btn);
		// SehirSec does not finish within the click, so the test idles until it does before
		// checking that it started MainActivity.
		Host.idleUntil(() -> sehir.isFinishing());
		assertEquals(MainActivity.class.getName(), Screens.nextStartedClassName(sehir));
		assertEquals("yes", kurulum());
		// The row is stored under the plain name ISTANBUL with id 9541: exactly one usersehir row
		// and thirty days of times must result.
		assertEquals(1, count("SELECT count(*) FROM usersehir WHERE sehir_name='ISTANBUL' AND sehir_id=9541"));
		assertEquals(30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ISTANBUL'"));

		// the same city again: said so, and Settings opens
		final SehirSec again = launch(SehirSec.class, new Intent().putExtra("id", "2"));
		pick(list(again, R.id.sehir_sec_lv), "İSTANBUL", R.id.sehir_btn);
		assertEquals("Şehir listenizde mevcuttur.", Screens.toast());
		assertEquals(Settings.class.getName(), Screens.nextStartedClassName(again));
		// The count is still 30, so picking a saved city adds no second set of times.
		assertEquals(30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ISTANBUL'"));
	}

	@Test
	public void offlineCityPickStoresNothing() throws Exception {
		// Going offline before launch means the pick below runs with no connection.
		Screens.offline();
		SehirSec sehir = launch(SehirSec.class, new Intent().putExtra("id", "2"));
		pick(list(sehir, R.id.sehir_sec_lv), "ANKARA", R.id.sehir_btn);
		// A fixed one-second wait lets the failed pick report itself, because no activity finishes
		// to signal it.
		Host.later(1000);
		assertEquals("İnternet bağlantısını kontrol ediniz.", Screens.toast());
		// An offline pick must leave no trace of setup: the flag stays empty and neither table
		// gains rows.
		assertEquals("", kurulum());
		assertEquals(0, count("SELECT count(*) FROM ezanvakitleri"));
		assertEquals(0, count("SELECT count(*) FROM usersehir WHERE sehir_name='ANKARA'"));
	}

	@Test
	public void aCityWhoseTimesCannotBeFetchedSaysSo() throws Exception {
		String url = Utils.post_url;
		// Loopback port 1 makes the times request fail to connect. The previous URL is put back in
		// finally, so later tests in the same JVM are unaffected.
		Utils.post_url = "http://127.0.0.1:1/restapi/app/time_new";
		try {
			SehirSec sehir = launch(SehirSec.class, new Intent().putExtra("id", "2"));
			pick(list(sehir, R.id.sehir_sec_lv), "ANKARA", R.id.sehir_btn);
			// The failure shows only as a toast, so the test idles until one exists.
			Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
		} finally {
			Utils.post_url = url;
		}
		assertTrue(ShadowToast.getLatestToast() != null);
		assertEquals("Bir hata oluştu.", Screens.toast());
		assertEquals("", kurulum());
	}

	@Test
	@Config(qualifiers = "tr-rTR")
	public void onATurkishDeviceTypedLettersFindNamesWithDottedAndPlainCapitalI() throws Exception {
		// Screens.insert takes alternating column names and values. This adds a state and a city
		// whose names use dotted İ, so the searches below must match that spelling too.
		Screens.insert("eyalet", "id", 5, "diyanet_eyalet_id", 1003, "name", "İLLİNOİS", "ulke_id", 199);
		Screens.insert("sehir", "id", 20005, "diyanet_sehir_id", "SAN DIEGO", "name", "SAN DİEGO", "ulke_id", 1002);
		UlkeSec ulke = launch(UlkeSec.class, null);
		((EditText) ulke.findViewById(R.id.search_ulke_edt)).setText("amerika");
		assertEquals("|AMERİKA BİRLEŞİK DEVLETLERİ|○|", texts(list(ulke, R.id.ulke_sec_lv)));
		SehirSec states = launch(SehirSec.class, new Intent().putExtra("id", "199"));
		((EditText) states.findViewById(R.id.search_sehir_edt)).setText("illinois");
		assertEquals("|İLLİNOİS|○|", texts(list(states, R.id.sehir_sec_lv)));
		((EditText) states.findViewById(R.id.search_sehir_edt)).setText("california");
		assertEquals("|CALIFORNIA|○|", texts(list(states, R.id.sehir_sec_lv)));
		SehirSec cities = launch(SehirSec.class, new Intent().putExtra("id", "13"));
		((EditText) cities.findViewById(R.id.search_sehir_edt)).setText("berlin");
		assertEquals("|BERLIN|○|", texts(list(cities, R.id.sehir_sec_lv)));
		IlceSec ilce = launch(IlceSec.class, new Intent().putExtra("ulke_id", "199").putExtra("diyanet_eyalet_id", "1002"));
		((EditText) ilce.findViewById(R.id.search_sehir_edt)).setText("san diego");
		assertEquals("|SAN DİEGO|○|", texts(list(ilce, R.id.sehir_sec_lv)));
	}

	@Test
	public void countryWithStatesListsStatesThenTheirCitiesAndBackGoesUp() throws Exception {
		// For id 199 SehirSec lists states, and a state is picked through eyalet_btn instead of
		// sehir_btn.
		SehirSec states = launch(SehirSec.class, new Intent().putExtra("id", "199"));
		ListView list = list(states, R.id.sehir_sec_lv);
		assertEquals("|NEW YORK|○|CALIFORNIA|○|", texts(list));
		pick(list, "CALIFORNIA", R.id.eyalet_btn);
		final IlceSec ilce = next(states, IlceSec.class);
		ListView cities = list(ilce, R.id.sehir_sec_lv);
		assertEquals("|LOS ANGELES|○|", texts(cities));

		// A second IlceSec with the same extras is used for the back checks, which leaves ilce
		// open for the city pick further down.
		IlceSec back = launch(IlceSec.class, new Intent().putExtra("ulke_id", "199").putExtra("diyanet_eyalet_id", "1002"));
		// Each back press goes up one level: IlceSec starts SehirSec with the country carried in
		// the id extra, and SehirSec then starts UlkeSec.
		back.onBackPressed();
		Intent up = shadowOf(back).getNextStartedActivity();
		assertEquals(SehirSec.class.getName(), up.getComponent().getClassName());
		assertEquals("199", up.getStringExtra("id"));
		SehirSec s = launch(SehirSec.class, up);
		s.onBackPressed();
		assertEquals(UlkeSec.class.getName(), Screens.nextStartedClassName(s));

		pick(cities, "LOS ANGELES", R.id.sehir_btn);
		// The pick is made on the IlceSec kept open above. It must finish after storing the setup
		// flag, thirty days of times and the usersehir row with id 20002.
		Host.idleUntil(() -> ilce.isFinishing());
		assertEquals("yes", kurulum());
		assertEquals(30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='LOS ANGELES'"));
		assertEquals(1, count("SELECT count(*) FROM usersehir WHERE sehir_name='LOS ANGELES' AND sehir_id=20002"));
	}
}
