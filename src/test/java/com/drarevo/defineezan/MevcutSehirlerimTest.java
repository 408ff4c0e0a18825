/*
 * These tests take the saved-cities screen through its whole flow: rows seeded through
 * Screens.city each list a city, and each row's action dialog updates, opens or deletes it.
 * ISTANBUL has today's times and ANKARA only yesterday's. The update button must therefore report
 * the first as current and fetch 30 days, today included, for the second. Deleting ISTANBUL must
 * remove its times and its usersehir row and cancel the alarm tied to it through the ezanalarm
 * table.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.city;
import static com.drarevo.defineezan.Screens.count;
import static com.drarevo.defineezan.Screens.launch;
import static com.drarevo.defineezan.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.drarevo.defineezan.activities.EzanVakitleri;
import com.drarevo.defineezan.activities.MevcutSehirlerim;
import com.drarevo.defineezan.task.NotifyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MevcutSehirlerimTest {

	private static final String[] TIMES = {"06:00", "07:30", "12:00", "15:00", "17:30", "19:00"};

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
	}

	/** Opens the row's dialog and taps one of its buttons. */
	private static void choose(ListView list, String city, int button) {
		// The row is found by its exact text through Screens.pick. The dialog its action button
		// opens is the latest one, so the chosen button is looked up there.
		Screens.pick(list, city, R.id.action_btn);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void savedCitiesUpdateWhenStaleOpenTheirTimesAndDeleteWithTheirAlarms() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		city("ISTANBUL", 9541, 0, TIMES);
		city("ANKARA", 9206, -1, TIMES);
		Screens.insert("ezanalarm", "alarm_id", 3, "sehir_adi", "ISTANBUL");
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The request code 3 equals alarm_id 3 of the ezanalarm row for ISTANBUL, which is how the
		// delete is expected to find and cancel this alarm. FLAG_IMMUTABLE is required for
		// PendingIntents on recent Android versions.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 3600000, PendingIntent.getService(app, 3,
				new Intent(app, NotifyService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		MevcutSehirlerim screen = launch(MevcutSehirlerim.class, null);
		ListView list = Screens.list(screen, R.id.mevcut_sehirlerim_lv);
		assertEquals("|ISTANBUL|…|ANKARA|…|", texts(list));

		choose(list, "ISTANBUL", R.id.vakit_guncelle_btn);
		assertEquals("Şehre ait veriler günceldir.", Screens.toast());
		choose(list, "ANKARA", R.id.vakit_guncelle_btn);
		// ANKARA's download finishes asynchronously, so the test waits for its toast before
		// counting the stored rows.
		Host.idleUntil(() -> "Vakitler güncellendi.".equals(Screens.toast()));
		assertEquals(30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ANKARA'"));
		assertEquals(1, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ANKARA' AND tarih=?",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		choose(list, "ISTANBUL", R.id.vakitleri_gor_btn);
		Intent times = shadowOf(screen).getNextStartedActivity();
		assertEquals(EzanVakitleri.class.getName(), times.getComponent().getClassName());
		assertEquals("ISTANBUL", times.getStringExtra("sehir"));

		// Exactly the one alarm set above exists before deletion, so the empty list checked
		// afterwards shows that it was cancelled.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		choose(list, "ISTANBUL", R.id.sil_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.later(10);
		assertEquals("Şehir silindi.", Screens.toast());
		// populateItems rebuilds the children from the adapter, so the check reads the rows left
		// after the delete.
		shadowOf(list).populateItems();
		assertEquals("|ANKARA|…|", texts(list));
		assertEquals(0, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='ISTANBUL'"));
		assertEquals(0, count("SELECT count(*) FROM usersehir WHERE sehir_name='ISTANBUL'"));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}
}
