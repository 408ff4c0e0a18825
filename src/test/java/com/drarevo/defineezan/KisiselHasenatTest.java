/*
 * Robolectric tests of the personal log flow: the Profilim menu, choosing items in
 * KisiselHasenatEkle, renaming an extra item in EkstraHasenatAyarla, entering numbers in
 * KisiselHasenat, and the RaporAl report. Results are checked directly in the rapor and hasenat
 * tables through Screens.count and in the HasenatState preferences. The tall default screen keeps
 * every list row laid out as a child view, so row can reach any position; one test switches to a
 * short screen to force scrolling. Adapter positions are zero-based, while hasenat _ids start at
 * 1, so position p is _id p+1 throughout.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.count;
import static com.drarevo.defineezan.Screens.pickDate;
import static com.drarevo.defineezan.Screens.prefs;
import static com.drarevo.defineezan.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevo.defineezan.activities.EkstraHasenatAyarla;
import com.drarevo.defineezan.activities.GrupHasenatim;
import com.drarevo.defineezan.activities.KisiselHasenat;
import com.drarevo.defineezan.activities.KisiselHasenatEkle;
import com.drarevo.defineezan.activities.Profilim;
import com.drarevo.defineezan.activities.RaporAl;
import com.drarevo.defineezan.hints.ProfilimHint;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The personal log: profile menu, choosing items, today's log and the report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class KisiselHasenatTest {

	/**
	 * The application context, refreshed for each test in setUp.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs MyDataBaseHelper.createDataBase on each test's fresh application before any screen
		// opens, then closes the helper.
		MyDataBaseHelper h = new MyDataBaseHelper(app);
		h.createDataBase();
		h.close();
	}

	/**
	 * Removes and returns the next started-activity intent, or null when there is none; each
	 * intent can be read only once.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Idles the main looper first so pending adapter and layout work has produced the child views.
	 * It then turns an adapter position into a child index; with the first visible position at 5,
	 * position 12 is child 7. A position off screen yields null.
	 */
	static View row(Activity a, int list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.findViewById(list);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/**
	 * Uses the same dd-MM-yyyy form as the date column that the queries compare with, for example
	 * 20-01-2026.
	 */
	private static String today() {
		return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
	}

	/** Ticks the rows at the given positions in KisiselHasenatEkle and commits. */
	private void choose(Intent intent, int... positions) {
		// A new activity is built for each call, so ticks already on the screen come from stored
		// state, and clicking a ticked row unticks it.
		ActivityController<KisiselHasenatEkle> c = Robolectric.buildActivity(KisiselHasenatEkle.class, intent).setup();
		for (int p : positions) {
			row(c.get(), R.id.hasenat_lv, p).findViewById(R.id.hasenat_ekle_tb).performClick();
		}
		c.get().findViewById(R.id.commit_btn).performClick();
		// The commit button must finish the activity; if it does not, the stored state checked
		// afterwards was never written.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void profileMenuOpensPersonalLogGroupsOnlineAndHelp() {
		Profilim p = Robolectric.buildActivity(Profilim.class).setup().get();
		p.findViewById(R.id.kisisel_gorev_btn).performClick();
		assertEquals(KisiselHasenat.class.getName(), Screens.nextStartedClassName(p));
		p.findViewById(R.id.grup_gorev_btn).performClick();
		assertEquals(GrupHasenatim.class.getName(), Screens.nextStartedClassName(p));
		p.findViewById(R.id.info_btn).performClick();
		Intent hint = next(p);
		assertEquals(ProfilimHint.class.getName(), hint.getComponent().getClassName());

		ProfilimHint h = Robolectric.buildActivity(ProfilimHint.class, hint).setup().get();
		assertEquals(app.getString(R.string.hasanat_hint_ekle), Screens.text(h, R.id.content_num1));
		h.findViewById(R.id.quit_btn).performClick();
		assertTrue(h.isFinishing());

		Screens.offline();
		p.findViewById(R.id.grup_gorev_btn).performClick();
		assertEquals(null, next(p));
		assertTrue(toast().contains("internet"));
	}

	@Test
	public void choosingSyncsTodaysRowsAndStateAndAnExtraItemIsRenamed() throws Exception {
		Intent intent = new Intent(app, KisiselHasenatEkle.class);
		choose(intent, 2, 4);
		// Positions 2 and 4 are _ids 3 and 5. The state keeps them as a list string, today's rapor
		// gets a value-0 row for each, and their hasenat rows get state 1.
		assertEquals("[3, 5]", prefs("HasenatState").getString("state", null));
		assertEquals(2, count("SELECT count(*) FROM rapor WHERE date=? AND value=0 AND hasenat_id IN (3,5)", today()));
		assertEquals(2, count("SELECT count(*) FROM hasenat WHERE state=1 AND _id IN (3,5)"));

		// The screen shows the choice; unticking 3 drops today's row of 3.
		choose(intent, 2);
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=?", today()));
		assertEquals(1, count("SELECT count(*) FROM hasenat WHERE state=1 AND _id=5"));
		assertEquals(1, count("SELECT count(*) FROM hasenat WHERE state=1"));

		// An empty choice "[]" clears every state.
		choose(intent, 4);
		assertEquals("[]", prefs("HasenatState").getString("state", null));
		assertEquals(0, count("SELECT count(*) FROM hasenat WHERE state=1"));
		assertEquals(0, count("SELECT count(*) FROM rapor"));

		// Only the extra items (from _id 11) can be renamed.
		ActivityController<KisiselHasenatEkle> c = Robolectric.buildActivity(KisiselHasenatEkle.class, intent).setup();
		// Position 9 is _id 10, the last fixed item, so its rename button is hidden; position 10
		// is _id 11, the first extra item.
		assertEquals(View.GONE, row(c.get(), R.id.hasenat_lv, 9).findViewById(R.id.hasenat_ekle_duzenle_btn).getVisibility());
		row(c.get(), R.id.hasenat_lv, 10).findViewById(R.id.hasenat_ekle_duzenle_btn).performClick();
		Intent edit = next(c.get());
		assertEquals(11, edit.getIntExtra("id", 0));
		// The list pauses while the editor runs and resumes afterwards, as on a device; the last
		// assertion expects row 10 to show the new name after that resume.
		c.pause();
		EkstraHasenatAyarla e = Robolectric.buildActivity(EkstraHasenatAyarla.class, edit).setup().get();
		((EditText) e.findViewById(R.id.ekstra_hasenat_name)).setText("Sabah yürüyüşü");
		e.findViewById(R.id.btn_commit_ekstra_name).performClick();
		assertTrue(e.isFinishing());
		c.resume();
		assertEquals("Sabah yürüyüşü", Screens.text(row(c.get(), R.id.hasenat_lv, 10), R.id.hasenat_ekle_adi_tv));
	}

	@Test
	public void todaysLogSavesTheNumbersAndBackAsksToSave() throws Exception {
		ActivityController<KisiselHasenat> c = Robolectric.buildActivity(KisiselHasenat.class).setup();
		c.get().findViewById(R.id.gorev_ekle_btn).performClick();
		Intent ekle = next(c.get());
		c.pause();
		// Positions 0 and 2 are _ids 1 and 3, which become rows 0 and 1 of today's rapor_lv, as
		// the checks below confirm.
		choose(ekle, 0, 2);
		c.resume();

		((EditText) row(c.get(), R.id.rapor_lv, 0).findViewById(R.id.value_edt)).setText("5");
		((EditText) row(c.get(), R.id.rapor_lv, 1).findViewById(R.id.value_edt)).setText("12");
		c.get().findViewById(R.id.update_btn).performClick();
		assertEquals("Seçimleriniz kayıt edildi.", toast());
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=1 AND value=5", today()));
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=3 AND value=12", today()));

		((EditText) row(c.get(), R.id.rapor_lv, 0).findViewById(R.id.value_edt)).setText("7");
		// The value 7 is typed but not saved, so Back asks first; the positive button saves and
		// then finishes, and the idle runs the work the click posts.
		c.get().onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=1 AND value=7", today()));
	}

	/**
	 * Inserts a rapor row directly, given as column and value pairs.
	 */
	private static void insertRapor(int hasenatId, String date, int value) throws Exception {
		Screens.insert("rapor", "hasenat_id", hasenatId, "date", date, "value", value);
	}

	private static void type(Activity a, int position, String value) {
		((EditText) row(a, R.id.rapor_lv, position).findViewById(R.id.value_edt)).setText(value);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void todaysLogSavesAnEmptyFieldAsZeroAndRowsScrolledOutOfView() throws Exception {
		// Thirteen rows of today are more than the short 640dp screen shows at once, so rapor_lv
		// has to scroll.
		for (int id = 1; id <= 13; id++) {
			insertRapor(id, today(), 3);
		}
		KisiselHasenat a = Robolectric.buildActivity(KisiselHasenat.class).setup().get();
		// An empty field must be stored as 0 rather than skipped or rejected.
		type(a, 0, "");
		type(a, 1, "7");
		a.findViewById(R.id.update_btn).performClick();
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=1 AND value=0", today()));
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=2 AND value=7", today()));

		// The list is longer than the screen: an edit scrolled out of view is saved too.
		type(a, 0, "5");
		((ListView) a.findViewById(R.id.rapor_lv)).setSelection(12);
		type(a, 12, "9");
		a.findViewById(R.id.update_btn).performClick();
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=1 AND value=5", today()));
		assertEquals(1, count("SELECT count(*) FROM rapor WHERE date=? AND hasenat_id=13 AND value=9", today()));
	}

	/**
	 * Gives a report row as "name=value" so a single assertion covers both columns.
	 */
	private static String shown(Activity a, int position) {
		View r = row(a, R.id.rapor_al_lv, position);
		return Screens.text(r, R.id.gunluk_rapor_adi_tv) + "=" + Screens.text(r, R.id.gunluk_rapor_deger_tv);
	}

	@Test
	public void reportShowsOneDayAndSumsARangeAcrossMonths() throws Exception {
		// Data for _id 1: 50 on 01-01, 2 on 20-01, 3 on 05-02 and 100 on 20-02; for _id 3: 4 on
		// 20-01. The 01-01 and 20-02 rows fall outside the range checked below.
		insertRapor(1, "01-01-2026", 50);
		insertRapor(1, "20-01-2026", 2);
		insertRapor(3, "20-01-2026", 4);
		insertRapor(1, "05-02-2026", 3);
		insertRapor(1, "20-02-2026", 100);
		RaporAl a = Robolectric.buildActivity(RaporAl.class).setup().get();

		a.findViewById(R.id.tek_gun_secim_btn).performClick();
		// As the assertions show, pickDate(2026, 1, 20) selects the stored 20-01-2026, so its
		// month argument counts from 1.
		pickDate(R.id.datePicker1, 2026, 1, 20);
		a.findViewById(R.id.rapor_al_gunluk_btn).performClick();
		assertEquals(2, ((ListView) a.findViewById(R.id.rapor_al_lv)).getAdapter().getCount());
		assertEquals("Farz Namaz=2", shown(a, 0));
		assertEquals("Kur'an Okuma=4", shown(a, 1));

		a.findViewById(R.id.gun_aralik_btn).performClick();
		a.findViewById(R.id.baslangic_secim_btn).performClick();
		pickDate(R.id.datePickerBaslangic, 2026, 1, 15);
		a.findViewById(R.id.bitis_secim_btn).performClick();
		pickDate(R.id.datePickerBitis, 2026, 2, 10);
		// The range 15-01 to 10-02 sums _id 1 as 2 + 3 = 5 and leaves out the 50 and the 100 at
		// the edges; _id 3 stays 4.
		a.findViewById(R.id.rapor_al_aralik_btn).performClick();
		assertEquals(2, ((ListView) a.findViewById(R.id.rapor_al_lv)).getAdapter().getCount());
		assertEquals("Farz Namaz=5", shown(a, 0));
		assertEquals("Kur'an Okuma=4", shown(a, 1));
	}

	@Test
	public void reportToastsForNoDateNoRowsAndNoRecords() {
		RaporAl a = Robolectric.buildActivity(RaporAl.class).setup().get();
		// The daily report is asked for with no date picked at all.
		a.findViewById(R.id.rapor_al_gunluk_btn).performClick();
		assertEquals(app.getString(R.string.rapor_tarih_hata), toast());

		a.findViewById(R.id.tek_gun_secim_btn).performClick();
		// No rapor rows exist for 01-03-2026, so the report is refused with rapor_hata.
		pickDate(R.id.datePicker1, 2026, 3, 1);
		a.findViewById(R.id.rapor_al_gunluk_btn).performClick();
		assertEquals(app.getString(R.string.rapor_hata), toast());

		a.findViewById(R.id.gun_aralik_btn).performClick();
		a.findViewById(R.id.rapor_al_aralik_btn).performClick();
		assertEquals("Lütfen tarih aralıklarını doldurunuz.", toast());
		a.findViewById(R.id.baslangic_secim_btn).performClick();
		// With no rapor rows at all, confirming the start date picker is refused with its own
		// toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.date_select_btn).performClick();
		assertEquals("Kaydınız olmadığı için tarih seçemezsiniz.", toast());
	}
}
