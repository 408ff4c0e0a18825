/*
 * Exercises the group hasenat screens against an HTTP server that several tests share, so each
 * test derives a fresh tag and names every person, group and device with it. Server state is
 * prepared with form POSTs sent as other devices would send them (post, person, group,
 * registered). After that the GrupHasenatim activity is opened and driven by clicks. Helpers read
 * the fragment that fills fragment_container and the list inside it. Waits go through
 * Host.idleUntil, because fragment changes, list loads and server replies arrive after the clicks
 * that start them. The screen-size qualifier matches the 480 by 1600 layout that row() uses.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.prefs;
import static com.drarevo.defineezan.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.drarevo.defineezan.activities.GrupHasenatim;
import com.drarevo.defineezan.fragments.FragmentGrupHasenatim;
import com.drarevo.defineezan.fragments.FragmentGrupHasenatimKayit;
import com.drarevo.defineezan.fragments.FragmentGrupHasenatimRaporAl;
import com.drarevo.defineezan.fragments.FragmentGrupOlustur;
import com.drarevo.defineezan.fragments.FragmentGrupRaporAl;
import com.drarevo.defineezan.fragments.FragmentGrupUyeleri;
import com.drarevo.defineezan.fragments.FragmentTumGruplar;
import com.drarevo.defineezan.objects.GroupObject;
import com.drarevo.defineezan.objects.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/** Group hasenat against the stand-in server, which others share: every name here is new. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class GrupHasenatTest {

	/**
	 * app is the Robolectric application, tag keeps this run's names apart, and device is the
	 * ANDROID_ID the app reports for this test.
	 */
	private Context app;
	private String tag, device;

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		app = RuntimeEnvironment.getApplication();
		// tag is nanoTime modulo 10^8 written in base 36, followed by a random number from 0 to
		// 999, so runs that share the server rarely pick the same names.
		tag = Long.toString(System.nanoTime() % 100000000L, 36) + (int) (Math.random() * 1000);
		device = "test" + tag;
		// Setting ANDROID_ID to device makes the app identify itself as the same device that
		// registered() and group(name, device) name.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
	}

	/** A form POST to the server as another device would send it. */
	static JSONObject post(String name, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Builds the url-encoded body from name/value pairs joined by '&'. For example name,
			// "Ali x", device_id, t1 gives name=Ali+x&device_id=t1. kv needs an even length, or
			// kv[i + 1] throws.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://prayer-api.example/restapi/app/" + name).openConnection();
		// setDoOutput makes the connection send a request body, which HttpURLConnection sends as a
		// POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// With the \A delimiter, Scanner returns the whole reply as one token, which is then
		// parsed. A reply that is not a JSON object throws.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	static String person(String name, String device) throws Exception {
		// Registers a person for the given device and returns the person_id from the reply as a
		// string.
		return post("add_person", "name", name, "device_id", device).getString("person_id");
	}

	/** Creates a group with tasks 1 and 3 whose admin is the last person on the device. */
	static String group(String name, String device) throws Exception {
		// The JSON is built by concatenation, so name and device must contain no quotes. optString
		// gives an empty string when the reply has no group_id.
		return post("android", "data", "{\"device_id\":\"" + device + "\",\"grup_adi\":\"" + name + "\",\"tasks\":[{\"a0\":\"1\",\"a1\":\"3\"}]}").optString("group_id");
	}

	/** The app's state after registering: a person on this device, its id in the prefs. */
	private String registered(String name) throws Exception {
		String id = person(name, device);
		// Writes the same two prefs that registration writes. parseInt throws if the server's id
		// is not numeric.
		prefs("person_id").edit().putInt("state", Integer.parseInt(id)).commit();
		prefs("register").edit().putString("state", "1").commit();
		return id;
	}

	private static Fragment shown(GrupHasenatim a) {
		// Every helper below reads from this fragment, so they see only the screen currently
		// shown.
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static ListAdapter list(GrupHasenatim a, int id) {
		ListView lv = (ListView) shown(a).getView().findViewById(id);
		return lv.getAdapter();
	}

	private static View row(GrupHasenatim a, int id, int position) {
		ListView lv = (ListView) shown(a).getView().findViewById(id);
		// A ListView creates child rows only during layout, so it is measured and laid out at
		// 480x1600 before a child is read. getChildAt returns null for positions beyond the rows
		// laid out.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		return lv.getChildAt(position);
	}

	private static int rows(GrupHasenatim a, int list) {
		// A list id of 0 stands for a fragment without a list. It counts as zero rows, as does a
		// list whose adapter is not set yet.
		return list == 0 || list(a, list) == null ? 0 : list(a, list).getCount();
	}

	/** Idles until the fragment is shown and its list (no adapter: none) has that many rows. */
	private static void waitFor(final GrupHasenatim a, final Class<?> fragment, final int list, final int rows) throws Exception {
		// getView is checked as well, since a fragment can be attached before its view exists. The
		// assertTrue repeats the check with a message naming the fragment and the expected rows.
		Host.idleUntil(() -> fragment.isInstance(shown(a)) && shown(a).getView() != null && rows(a, list) == rows);
		assertTrue(fragment.getSimpleName() + " " + rows, fragment.isInstance(shown(a)) && rows(a, list) == rows);
	}

	private GrupHasenatim open() {
		// setup() runs create, start and resume, so tests write their prefs before calling open().
		return Robolectric.buildActivity(GrupHasenatim.class).setup().get();
	}

	@Test
	public void registrationRefusesAnEmptyNameAndStoresThePersonId() throws Exception {
		GrupHasenatim a = open();
		// With no register pref, the activity opens on the registration fragment.
		waitFor(a, FragmentGrupHasenatimKayit.class, 0, 0);
		a.findViewById(R.id.register_person_btn).performClick();
		assertEquals("Adınız boş bırakılamaz", toast());
		((EditText) a.findViewById(R.id.isim_edt)).setText("Ali " + tag);
		// A name containing a space reads back empty from the field, so the name used afterwards
		// is a single word.
		assertEquals("", ((EditText) a.findViewById(R.id.isim_edt)).getText().toString());
		((EditText) a.findViewById(R.id.isim_edt)).setText("Ali" + tag);
		a.findViewById(R.id.register_person_btn).performClick();
		waitFor(a, FragmentGrupHasenatim.class, 0, 0);
		assertEquals("Kaydınız yapıldı.", toast());
		// Registration must store a positive person id and a register flag of "1", the same two
		// prefs that registered() writes.
		assertTrue(prefs("person_id").getInt("state", 0) > 0);
		assertEquals("1", prefs("register").getString("state", ""));
	}

	@Test
	public void allGroupsFilterAndJoinThenMyGroupsOpensTheMembers() throws Exception {
		person("Veli" + tag, "other" + tag);
		group("Grup" + tag, "other" + tag);
		group("Halka" + tag, "other" + tag);
		String me = registered("Ali" + tag);
		GrupHasenatim a = open();
		waitFor(a, FragmentGrupHasenatim.class, 0, 0);
		a.findViewById(R.id.tum_gruplar_btn).performClick();
		// Waits until at least the two groups made above have loaded; groups from other tests on
		// the shared server may also be listed.
		Host.idleUntil(() -> shown(a) instanceof FragmentTumGruplar && list(a, R.id.grup_sec_lv) != null && list(a, R.id.grup_sec_lv).getCount() > 1);
		((EditText) a.findViewById(R.id.search_grup_edt)).setText("grup" + tag.toUpperCase());
		// The search is lowercase "grup" with the tag in upper case, yet it matches exactly one
		// row. So the filter ignores case and leaves out Halka.
		assertEquals(1, list(a, R.id.grup_sec_lv).getCount());
		row(a, R.id.grup_sec_lv, 0).findViewById(R.id.tum_grup_katil_btn).performClick();
		// Joining is confirmed only by a toast after the server replies, hence the wait.
		Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Grup" + tag + " grubuna katıldınız.", toast());

		// Popping back returns to my groups, which must now list the joined group as its only row.
		a.getSupportFragmentManager().popBackStack();
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 1);
		GroupObject g = (GroupObject) list(a, R.id.gruplar_lv).getItem(0);
		row(a, R.id.gruplar_lv, 0).performClick();
		// Opening a group shows its two members, owner and joiner. The group's id, name and admin
		// id reach the members fragment as arguments.
		waitFor(a, FragmentGrupUyeleri.class, R.id.gruplar_lv, 2);
		Bundle args = shown(a).getArguments();
		assertEquals(g.getId(), args.getString("group_id"));
		assertEquals("Grup" + tag, args.getString("group_name"));
		assertEquals(g.getAdmin_id(), args.getString("admin_id"));
		Person first = (Person) list(a, R.id.gruplar_lv).getItem(0);
		// This person, who just joined, is listed first and carries the group's first task.
		assertEquals(me, first.getPerson_id());
		assertEquals("Kur'an (sayfa)", first.getTasks().get(0).getName());
	}

	@Test
	public void createGroupNeedsANameAndATaskAndSaysCreatedOnlyWhenTheServerDid() throws Exception {
		String me = registered("Ali" + tag);
		GrupHasenatim a = open();
		waitFor(a, FragmentGrupHasenatim.class, 0, 0);
		a.findViewById(R.id.grup_olustur_btn).performClick();
		// The create form lists six tasks to choose from.
		waitFor(a, FragmentGrupOlustur.class, R.id.hasenat_listesi_lv, 6);
		a.findViewById(R.id.add_tasks_btn).performClick();
		// The checks run in order: a missing name is reported before a missing task.
		assertEquals("Lütfen grup ismini giriniz.", toast());
		((EditText) a.findViewById(R.id.grup_ismi_edt)).setText("Grup" + tag);
		a.findViewById(R.id.add_tasks_btn).performClick();
		assertEquals("Lütfen bir görev seçiniz.", toast());
		ListView lv = (ListView) a.findViewById(R.id.hasenat_listesi_lv);
		// Rows are clicked in the order 0, 2, 1, 1. Row 1, clicked twice, ends unselected, leaving
		// rows 0 and 2, which the server later holds as task ids 1 and 3.
		for (int p : new int[] {0, 2, 1, 1}) {
			// Laying the list out first means getChildAt(p) has a row to click.
			row(a, R.id.hasenat_listesi_lv, p);
			lv.performItemClick(lv.getChildAt(p), p, p);
		}
		assertTrue(((android.widget.ToggleButton) row(a, R.id.hasenat_listesi_lv, 2).findViewById(R.id.hasenat_btn)).isChecked());

		// The server does not answer: nothing is said, the form stays.
		String url = Utils.create_group_url;
		// Loopback port 1 refuses the connection, so this create request fails. The URL is
		// restored in finally.
		Utils.create_group_url = "http://127.0.0.1:1/restapi/app/android";
		try {
			a.findViewById(R.id.add_tasks_btn).performClick();
			// Waits for the progress dialog to close, then 1200 ms more for the form's later check
			// of the outcome.
			Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			Host.later(1200);
		} finally {
			Utils.create_group_url = url;
		}
		// A failed create keeps the form on screen and shows no toast, so the latest toast is
		// still the missing-task one.
		assertTrue(shown(a) instanceof FragmentGrupOlustur);
		assertEquals("Lütfen bir görev seçiniz.", toast());

		a.findViewById(R.id.add_tasks_btn).performClick();
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Host.later(1200);
		assertEquals("Grup oluşturuldu.", toast());
		// The new group must be the only row of my groups, named with the tag and administered by
		// this person.
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 1);
		GroupObject g = (GroupObject) list(a, R.id.gruplar_lv).getItem(0);
		assertEquals("Grup" + tag, g.getName());
		assertEquals(me, g.getAdmin_id());
		// The tasks are read back from the server, not from the screen, to prove the selection was
		// sent as ids 1 and 3.
		JSONArray tasks = post("group_person_task_list", "group_id", g.getId()).getJSONObject("data")
				.getJSONArray("persons").getJSONObject(0).getJSONArray("person_tasks");
		assertEquals("[1, 3]", "[" + tasks.getJSONObject(0).getString("task_id") + ", " + tasks.getJSONObject(1).getString("task_id") + "]");
	}

	@Test
	public void aCreateReplyLaterThanTheCheckStillSaysCreated() throws Exception {
		registered("Ali" + tag);
		GrupHasenatim a = open();
		waitFor(a, FragmentGrupHasenatim.class, 0, 0);
		a.findViewById(R.id.grup_olustur_btn).performClick();
		waitFor(a, FragmentGrupOlustur.class, R.id.hasenat_listesi_lv, 6);
		((EditText) a.findViewById(R.id.grup_ismi_edt)).setText("Grup" + tag);
		ListView lv = (ListView) a.findViewById(R.id.hasenat_listesi_lv);
		lv.performItemClick(row(a, R.id.hasenat_listesi_lv, 0), 0, 0);

		// A server that answers only once the 1200 ms check has run.
		CountDownLatch go = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			try {
				// An interrupt only ends the wait early, and the reply is sent anyway.
				go.await();
			} catch (InterruptedException e) {
			}
			byte[] reply = "{\"code\":\"200\",\"message\":\"Grup oluşturuldu.\"}".getBytes("UTF-8");
			// The content length is the byte count of the UTF-8 reply. It differs from the
			// character count because ş and ğ take two bytes each.
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		slow.start();
		String url = Utils.create_group_url;
		Utils.create_group_url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		try {
			a.findViewById(R.id.add_tasks_btn).performClick();
			// The 1200 ms pass with no reply before the latch is released. The late reply must
			// still give the created toast and lead back to my groups.
			Host.later(1200);
			go.countDown();
			Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			Host.later(1200);
		} finally {
			Utils.create_group_url = url;
			// Stopped in finally with no delay, so the port is released even when the test fails.
			slow.stop(0);
		}
		assertEquals("Grup oluşturuldu.", toast());
		waitFor(a, FragmentGrupHasenatim.class, 0, 0);
	}

	/** Answers the dialog with yes and waits for the server's toast. */
	private static String yes() throws Exception {
		// Counting toasts before the click makes the wait end on a new toast, not one already
		// shown.
		final int n = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	private static void back(GrupHasenatim a) {
		a.getSupportFragmentManager().popBackStack();
	}

	private static int button(GrupHasenatim a, int position) {
		// Visibility of the action button in a member row, used to tell rows that offer an action
		// from those that do not.
		return row(a, R.id.gruplar_lv, position).findViewById(R.id.grup_uye_islem_btn).getVisibility();
	}

	private static String buttonText(GrupHasenatim a, int position) {
		return Screens.text(row(a, R.id.gruplar_lv, position), R.id.grup_uye_islem_btn);
	}

	@Test
	public void aMemberLeavesAndTheAdminRemovesAMemberAndDeletesTheGroup() throws Exception {
		person("Veli" + tag, "v" + tag);
		String other = group("Grup" + tag, "v" + tag);
		String me = registered("Ali" + tag);
		post("group_join", "person_id", me, "group_id", other);
		// Can joins a group whose admin is this device's person, so this person administers Halka
		// and is a plain member of the other group.
		post("group_join", "person_id", person("Can" + tag, "c" + tag), "group_id", group("Halka" + tag, device));
		GrupHasenatim a = open();
		// Both groups are listed: the one joined and the one administered.
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 2);

		row(a, R.id.gruplar_lv, 0).performClick();
		waitFor(a, FragmentGrupUyeleri.class, R.id.gruplar_lv, 2);
		// As a plain member, this person's own row offers to leave, and the other member's row has
		// no action button.
		assertEquals(app.getString(R.string.grup_uyeleri_cik), buttonText(a, 0));
		assertEquals(View.GONE, button(a, 1));
		row(a, R.id.gruplar_lv, 0).findViewById(R.id.grup_uye_islem_btn).performClick();
		assertEquals("Grup" + tag + " grubundan çıktınız.", yes());
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 1);

		row(a, R.id.gruplar_lv, 0).performClick();
		waitFor(a, FragmentGrupUyeleri.class, R.id.gruplar_lv, 2);
		// As admin, this person's own row offers to delete the group, and the other member's row
		// offers to remove them.
		assertEquals(app.getString(R.string.grup_uyeleri_sil), buttonText(a, 0));
		assertEquals(app.getString(R.string.grup_uyeleri_cikar), buttonText(a, 1));
		row(a, R.id.gruplar_lv, 1).findViewById(R.id.grup_uye_islem_btn).performClick();
		assertEquals("Can" + tag + " gruptan çıkarıldı.", yes());
		// Removing Can shrinks the list in place to one row, without leaving the members screen.
		assertEquals(1, list(a, R.id.gruplar_lv).getCount());
		row(a, R.id.gruplar_lv, 0).findViewById(R.id.grup_uye_islem_btn).performClick();
		assertEquals("Halka" + tag + " grubu silindi.", yes());
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 0);
	}

	private static void openMember(GrupHasenatim a, String personId) throws Exception {
		waitFor(a, FragmentGrupUyeleri.class, R.id.gruplar_lv, 2);
		// The two members have no fixed order, so the row is chosen by checking whether the first
		// row is that person. If not, the person is at row 1.
		int p = ((Person) list(a, R.id.gruplar_lv).getItem(0)).getPerson_id().equals(personId) ? 0 : 1;
		row(a, R.id.gruplar_lv, p).performClick();
		// The chosen member's screen lists one row per group task, two here.
		waitFor(a, FragmentGrupRaporAl.class, R.id.rapor_listesi, 2);
	}

	private static int visibility(GrupHasenatim a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void theOwnerCommitsTodaysTasksAndOnlyOwnerOrAdminOpenTheReport() throws Exception {
		String me = registered("Ali" + tag);
		String gid = group("Grup" + tag, device);
		String can = person("Can" + tag, "c" + tag);
		post("group_join", "person_id", can, "group_id", gid);
		GrupHasenatim a = open();
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 1);
		row(a, R.id.gruplar_lv, 0).performClick();
		openMember(a, me);
		// Viewing their own tasks, the owner gets both the commit and the report button.
		assertEquals(View.VISIBLE, visibility(a, R.id.commit_btn));
		assertEquals(View.VISIBLE, visibility(a, R.id.rapor_al_btn));
		((EditText) row(a, R.id.rapor_listesi, 0).findViewById(R.id.grup_gorev_deger_edt)).setText("4");
		((EditText) row(a, R.id.rapor_listesi, 1).findViewById(R.id.grup_gorev_deger_edt)).setText("2");
		// The server cannot be reached: nothing is said to be added.
		String url = Utils.rapor_edit_url;
		// Loopback port 1 makes the commit fail, and no toast at all may follow.
		Utils.rapor_edit_url = "http://127.0.0.1:1/restapi/app/android_json";
		try {
			a.findViewById(R.id.commit_btn).performClick();
			Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Utils.rapor_edit_url = url;
		}
		// No toast has been shown earlier in this test, so null proves the failed commit said
		// nothing.
		assertEquals(null, ShadowToast.getLatestToast());
		a.findViewById(R.id.commit_btn).performClick();
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Görev eklendi.", toast());
		JSONArray tasks = post("group_person_task_list", "group_id", gid).getJSONObject("data")
				.getJSONArray("persons").getJSONObject(0).getJSONArray("person_tasks");
		// The values 4 and 2 typed into the two rows come back from the server as each task's
		// task_state.
		assertEquals("4 2", tasks.getJSONObject(0).getString("task_state") + " " + tasks.getJSONObject(1).getString("task_state"));

		// The admin sees a member's tasks and report, but cannot edit them.
		back(a);
		openMember(a, can);
		// The admin viewing Can's tasks gets the report button but no commit button, and the value
		// fields are disabled.
		assertEquals(View.GONE, visibility(a, R.id.commit_btn));
		assertEquals(View.VISIBLE, visibility(a, R.id.rapor_al_btn));
		assertFalse(row(a, R.id.rapor_listesi, 0).findViewById(R.id.grup_gorev_deger_edt).isEnabled());

		// Another member sees neither.
		prefs("person_id").edit().putInt("state", Integer.parseInt(can)).commit();
		back(a);
		openMember(a, me);
		assertEquals(View.GONE, visibility(a, R.id.commit_btn));
		assertEquals(View.GONE, visibility(a, R.id.rapor_al_btn));
	}

	private static void pickToday(int picker) {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added before the month goes to Screens.pickDate.
		Screens.pickDate(picker, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
	}

	private static String sum(GrupHasenatim a, int position) {
		View r = row(a, R.id.rapor_listesi, position);
		// Renders a report row as name=total, for example Kur'an (sayfa)=4.
		return Screens.text(r, R.id.grup_rapor_adi_tv) + "=" + Screens.text(r, R.id.grup_rapor_toplam_tv);
	}

	private static void range(GrupHasenatim a) {
		// Switches to the range form, sets both start and end to today, then asks for the report.
		a.findViewById(R.id.gun_aralik_btn).performClick();
		a.findViewById(R.id.baslangic_secim_btn).performClick();
		pickToday(R.id.datePickerBaslangic);
		a.findViewById(R.id.bitis_secim_btn).performClick();
		pickToday(R.id.datePickerBitis);
		a.findViewById(R.id.rapor_al_aralik_btn).performClick();
	}

	@Test
	public void groupReportSumsOneDayAndARangeAndSaysSoWhenEmpty() throws Exception {
		String me = registered("Ali" + tag);
		String gid = group("Grup" + tag, device);
		String can = person("Can" + tag, "c" + tag);
		post("group_join", "person_id", can, "group_id", gid);
		// Today's values, 4 for task 1 and 2 for task 3, are posted directly, so today's report
		// must total exactly these.
		post("android_json", "data", "{\"person_id\":\"" + me + "\",\"group_id\":\"" + gid
				+ "\",\"tasks\":[{\"task_id\":\"1\",\"task_state\":\"4\"},{\"task_id\":\"3\",\"task_state\":\"2\"}]}");
		GrupHasenatim a = open();
		waitFor(a, FragmentGrupHasenatim.class, R.id.gruplar_lv, 1);
		row(a, R.id.gruplar_lv, 0).performClick();
		openMember(a, me);
		a.findViewById(R.id.rapor_al_btn).performClick();
		waitFor(a, FragmentGrupHasenatimRaporAl.class, 0, 0);
		a.findViewById(R.id.rapor_al_gunluk_btn).performClick();
		// Asking for a daily report before a date is picked only shows a toast.
		assertEquals("Lütfen tarih seçiniz.", toast());
		a.findViewById(R.id.tek_gun_secim_btn).performClick();
		pickToday(R.id.datePicker1);
		a.findViewById(R.id.rapor_al_gunluk_btn).performClick();
		waitFor(a, FragmentGrupHasenatimRaporAl.class, R.id.rapor_listesi, 2);
		assertEquals("Kur'an (sayfa)=4", sum(a, 0));
		assertEquals("Zikir=2", sum(a, 1));

		// The range has rows, so no "no report" toast.
		int before = ShadowToast.shownToastCount();
		range(a);
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Zikir=2", sum(a, 1));
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Only the toasts shown since before are checked, and each must be the report-ready one.
		for (Toast t : toasts.subList(before, toasts.size())) {
			assertEquals("Rapor hazırlandı.", Screens.text(t.getView(), R.id.text));
		}

		// Two pops step back from the report and from the task rows to the member list.
		back(a);
		back(a);
		openMember(a, can);
		a.findViewById(R.id.rapor_al_btn).performClick();
		waitFor(a, FragmentGrupHasenatimRaporAl.class, 0, 0);
		final int n = ShadowToast.shownToastCount();
		range(a);
		// Can has no entries: the wait is for exactly two new toasts, and the latest must be the
		// empty-report message, with no rows listed.
		Host.idleUntil(() -> ShadowToast.shownToastCount() == n + 2);
		assertEquals(0, rows(a, R.id.rapor_listesi));
		assertEquals("Görüntülenecek rapor bulunmamaktadır.", toast());
	}
}
