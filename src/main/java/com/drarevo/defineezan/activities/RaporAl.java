/*
 * Lets the user pick either a single day or a date range, reads matching rows of the SQLite rapor
 * table joined with hasenat, and shows them in a list view through GunlukRaporAlAdapter. Two
 * toggle buttons switch modes: each one resets the chosen date strings and the shared result list,
 * and swaps which picker and report buttons are visible. The date dialogs write dd-MM-yyyy strings
 * into date, dateBaslangic and dateBitis, and the report buttons read them back. Each query method
 * clears and refills the same rapor_list, opens a readable database, and closes it before
 * returning. The shown code attaches the end-date button's listener only inside the start-date
 * button's click handler.
 */
package com.drarevo.defineezan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.adapters.GunlukRaporAlAdapter;
import com.drarevo.defineezan.objects.MyDataBaseHelper;
import com.drarevo.defineezan.objects.RaporObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RaporAl extends FragmentActivity {
	private AQuery aq;
	/**
	 * Each holds a dd-MM-yyyy string built by a picker dialog, or "" after its mode is reset;
	 * dateBaslangic and dateBitis are null until the range toggle is first pressed.
	 */
	private String date,dateBaslangic,dateBitis;
	private Typeface tf;
	private SQLiteDatabase db;
	private MyDataBaseHelper myDbHelper;
	/**
	 * Single result list shared by both query methods and returned by them; mode switches and
	 * picker openings clear it too.
	 */
	private ArrayList<RaporObject> rapor_list = new ArrayList<RaporObject>();
	/**
	 * Set to true when a start date is confirmed, and never set back to false by the shown code,
	 * so a later range reset depends on the empty-string check instead.
	 */
	private boolean baslangicSecildi = false;
	/**
	 * Kept as fields so that the OK listener reads the picker found while its limits were set; a
	 * picker stays null if that lookup was skipped because date parsing threw first.
	 */
	private DatePicker datePickerBaslangic;
	private DatePicker datePickerBitis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapor_al);

		myDbHelper = new MyDataBaseHelper(this);
		// Failures from creating or opening the helper's database are ignored, so later queries
		// are the first place a problem would show.
		try {
			myDbHelper.createDataBase();
		} catch (Exception e) {
		}
		try {
			myDbHelper.openDataBase();
		} catch (Exception e) {
		}

		// Must run before the listeners are registered, because it creates aq and tf, which every
		// handler uses.
		initUI();

		aq.id(R.id.rapor_al_gunluk_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// initUI sets date to "", so it is not null here; "" means no day has been
					// picked since the last reset.
					if (!date.equals("")) {
						GunlukRaporAlAdapter adapter = new GunlukRaporAlAdapter(
								getApplicationContext(),
								getRaporForOneDay(date));
						aq.id(R.id.rapor_al_lv).adapter(adapter);
						// The second call clears and refills the same rapor_list that the
						// first call returned. It is used only to test for an empty result; the
						// adapter has already been set, so an empty day still replaces the list
						// view.
						if (getRaporForOneDay(date).size()==0) {
							toast(getString(R.string.rapor_hata));
						}
					}else{
						toast(getString(R.string.rapor_tarih_hata));
					}
				} catch (Exception e) {
					toast(getString(R.string.rapor_secim_hata));
				}
						}
				});
		aq.id(R.id.rapor_al_aralik_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// dateBaslangic and dateBitis stay null until the range toggle has been pressed. Calling
					// equals on null throws, and the catch shows the same fill-in message as the
					// empty case.
					if (!dateBaslangic.equals("") && !dateBitis.equals("")) {
						// baslangicSecildi becomes true only when a start date is confirmed. Until then this
						// button does nothing and shows no message.
						if (baslangicSecildi) {
							GunlukRaporAlAdapter adapter = new GunlukRaporAlAdapter(
									getApplicationContext(),
									getRaporForInterval(dateBaslangic, dateBitis));
							aq.id(R.id.rapor_al_lv).adapter(adapter);
						}
					}else{
						toast("Lütfen tarih aralıklarını doldurunuz.");
					}
				} catch (Exception e) {toast("Lütfen tarih aralıklarını doldurunuz.");}
			}
		});

		aq.id(R.id.tek_gun_btn).clicked(new OnClickListener() {
			public void onClick(View v) {
				// Unchecks the other toggle so that only one mode appears selected.
				aq.id(R.id.gun_aralik_btn).checked(false);
				rapor_list.clear();
				date = "";
				aq.id(R.id.tek_gun_secim_btn).text("< Tarih Seçiniz >").typeface(tf).textSize(16).textColor(Color.BLACK);
				aq.id(R.id.tek_gun_secim_btn).visibility(View.VISIBLE);
				aq.id(R.id.baslangic_secim_btn).visibility(View.GONE);
				aq.id(R.id.bitis_secim_btn).visibility(View.GONE);
				aq.id(R.id.rapor_al_gunluk_btn).visibility(View.VISIBLE);
				aq.id(R.id.rapor_al_aralik_btn).visibility(View.INVISIBLE);
			}
		});

		aq.id(R.id.tek_gun_secim_btn).clicked(new OnClickListener() {
			public void onClick(View v) {
				rapor_list.clear();
				final Dialog dialog = new Dialog(RaporAl.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_date_picker_dialog);
				dialog.show();
				Button ok = (Button) dialog.findViewById(R.id.date_select_btn);
				ok.setTypeface(tf);
				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
						Integer month = dp.getMonth() + 1;
						Integer day = dp.getDayOfMonth();
						// Pads day and month to two digits so the string matches the stored
						// dd-MM-yyyy form; for example, day 5 and month index 2 give "05-03-"
						// followed by the year.
						date = (day.toString().length() == 1? "0" + day.toString(): day.toString())
								+ "-"+ (month.toString().length() == 1 ? "0" + month.toString(): month.toString())
								+ "-" + dp.getYear();
						aq.id(R.id.tek_gun_secim_btn).text(date).typeface(tf);
						dialog.dismiss();
					}
				});
			}
		});

		aq.id(R.id.gun_aralik_btn).clicked(new OnClickListener() {
			public void onClick(View v) {
				aq.id(R.id.tek_gun_btn).checked(false);
				rapor_list.clear();
				// Switching to range mode turns the null range fields into "", so the range report
				// button can reach its empty check without throwing.
				dateBaslangic="";
				dateBitis="";
				aq.id(R.id.baslangic_secim_btn).text("< Başlangıç Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
				aq.id(R.id.bitis_secim_btn).text("< Bitiş Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
				aq.id(R.id.tek_gun_secim_btn).visibility(View.INVISIBLE);
				aq.id(R.id.baslangic_secim_btn).visibility(View.VISIBLE);
				aq.id(R.id.bitis_secim_btn).visibility(View.VISIBLE);
				aq.id(R.id.rapor_al_gunluk_btn).visibility(View.INVISIBLE);
				aq.id(R.id.rapor_al_aralik_btn).visibility(View.VISIBLE);
			}
		});

		aq.id(R.id.baslangic_secim_btn).clicked(new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				rapor_list.clear();
				final Dialog dialog = new Dialog(RaporAl.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_date_picker_baslangic);
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				try {
					// An empty rapor table makes getFirstDate return "", so parse throws; then
					// setMinDate is skipped and, on the first open, datePickerBaslangic stays
					// null.
					Date validMinDate = sdf.parse(getFirstDate());
					datePickerBaslangic = (DatePicker)
							dialog.findViewById(R.id.datePickerBaslangic);
					datePickerBaslangic.setMinDate(validMinDate.getTime());
				} catch (Exception e1) {
				}
				dialog.show();
				Button ok = (Button) dialog.findViewById(R.id.date_select_btn);
				ok.setTypeface(tf);

				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							// If datePickerBaslangic is null, getMonth throws and the catch below
							// shows the message that no date can be chosen without records.
							DatePicker dp = datePickerBaslangic;
							Integer month = dp.getMonth() + 1;
							Integer day = dp.getDayOfMonth();
							dateBaslangic = (day.toString().length() == 1? "0" + day.toString(): day.toString())
									+ "-"+(month.toString().length() == 1? "0"+ month.toString(): month.toString())
									+ "-" + dp.getYear();
							aq.id(R.id.baslangic_secim_btn).text(dateBaslangic).typeface(tf).textSize(16);
							baslangicSecildi = true;
							aq.id(R.id.bitis_secim_btn).visibility(View.VISIBLE);
							dialog.dismiss();
						} catch (Exception e) {
							toast("Kaydınız olmadığı için tarih seçemezsiniz.");
						}
					}
				});

				// This registration runs on every start-button click and replaces the end button's
				// previous listener, so the end picker becomes usable only after the start dialog
				// has been opened.
				aq.id(R.id.bitis_secim_btn).clicked(new OnClickListener() {
					public void onClick(View v) {
						rapor_list.clear();
						final Dialog dialog = new Dialog(RaporAl.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.custom_date_picker_bitis);
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						try {
							  // The maximum comes from the row with the highest id; as with the
							  // start picker, an empty table makes parsing throw and leaves the
							  // limit unset.
							  Date validMaxDate = sdf.parse(getLastDate());
							  datePickerBitis = (DatePicker) dialog.findViewById(R.id.datePickerBitis);
							  datePickerBitis.setMaxDate(validMaxDate.getTime());
						} catch (Exception e2) {}
						dialog.show();
						Button ok = (Button) dialog.findViewById(R.id.date_select_btn);
						ok.setTypeface(tf);

						ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// As with the start picker, a null stored picker throws here,
									// and the catch reports that there is no record to choose
									// from.
									DatePicker dp = datePickerBitis;
									Integer month = dp.getMonth() + 1;
									Integer day = dp.getDayOfMonth();
									dateBitis = (day.toString().length() == 1? "0" + day.toString(): day.toString())
											+ "-"+ (month.toString().length() == 1? "0"+ month.toString(): month.toString())
											+ "-" + dp.getYear();
									aq.id(R.id.bitis_secim_btn).text(dateBitis).typeface(tf).textSize(16);
									dialog.dismiss();
								} catch (Exception e2) {
									toast(getString(R.string.rapor_register_hata));
								}
							}
						});
					}
				});
			}
		});
	}

	public void initUI() {

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(this);

		aq.id(R.id.raporal_navbar_tv).typeface(tf).textSize(20).text(R.string.rapor_al).textColor(Color.WHITE);
		aq.id(R.id.hasenat_tv).text(R.string.hasenat_str).typeface(tf).textSize(20).textColor(Color.parseColor("#36C6D1"));
		aq.id(R.id.sayfalar_tv).text(R.string.sayfalar_str).typeface(tf).textSize(20).textColor(Color.parseColor("#36C6D1"));
		aq.id(R.id.tek_gun_tv).text(R.string.tek_gun_str).typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.gun_aralik_tv).text(R.string.aralik_gun_str).typeface(tf).textSize(16).textColor(Color.BLACK);
		
		aq.id(R.id.tek_gun_secim_btn).text("< Tarih Seçiniz >").typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.baslangic_secim_btn).text("< Başlangıç Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.bitis_secim_btn).text("< Bitiş Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
		
		aq.id(R.id.tek_gun_btn).background(R.drawable.toggle_hasenat_ekle_t);
		aq.id(R.id.gun_aralik_btn).background(R.drawable.toggle_hasenat_ekle_t);


		aq.id(R.id.rapor_al_gunluk_btn).text(R.string.rapor_al).typeface(tf).textColor(Color.WHITE);
		aq.id(R.id.rapor_al_aralik_btn).text(R.string.rapor_al).typeface(tf).textColor(Color.WHITE);

		// Starts in single-day mode; the steps below repeat what the single-day toggle does when
		// clicked.
		aq.id(R.id.tek_gun_btn).checked(true);
		rapor_list.clear();
		date="";
		aq.id(R.id.tek_gun_secim_btn).text("< Tarih Seçiniz >").typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.tek_gun_secim_btn).visibility(View.VISIBLE);
		aq.id(R.id.baslangic_secim_btn).visibility(View.GONE);
		aq.id(R.id.bitis_secim_btn).visibility(View.GONE);
		aq.id(R.id.rapor_al_gunluk_btn).visibility(View.VISIBLE);
		aq.id(R.id.rapor_al_aralik_btn).visibility(View.INVISIBLE);

	}

	/**
	 * Returns the shared rapor_list field, not a new list. Every rapor query clears it first,
	 * so a caller must not keep the result across another query. Query errors are swallowed and
	 * give whatever rows were read so far, often none.
	 */
	public ArrayList<RaporObject> getRaporForOneDay(String date) {
		rapor_list.clear();
		db = myDbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery(
					"SELECT R.id,R.hasenat_id,H.name,R.value FROM rapor R,hasenat H WHERE R.hasenat_id IN"
							+ "(SELECT DISTINCT hasenat_id "
							+ "FROM rapor ) AND R.date=?"
							+ " AND R.hasenat_id=H._id order by R.hasenat_id",
					new String[] { date });
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					// The id, hasenat_id and value columns are read as ints and turned into
					// strings, because RaporObject takes four strings.
					RaporObject rapor_obj = new RaporObject(String.valueOf(c.getInt(0)),
							String.valueOf(c.getInt(1)), c.getString(2),
							String.valueOf(c.getInt(3)));
					rapor_list.add(rapor_obj);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		// Closed after every call; the next query opens it again through getReadableDatabase.
		db.close();
		return rapor_list;
	}

	public String getFirstDate() {
		// Stays "" when the table is empty or the query fails, and callers treat that as having no
		// lower limit.
		String date = "";
		db = myDbHelper.getReadableDatabase();
		try {
			// With no ORDER BY, this is whichever row SQLite returns first; the loop reads at most
			// that one row.
			Cursor c = db.rawQuery("SELECT date from rapor LIMIT 1", null);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					date = c.getString(0);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {

		}
		db.close();
		return date;
	}
	public String getLastDate() {
		String date = "";
		db = myDbHelper.getReadableDatabase();
		try {
			// Takes the date of the row with the largest id, and returns "" when the table is
			// empty or the query fails.
			Cursor c = db.rawQuery("SELECT date from rapor where id=(select max(id) from rapor)", null);
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					date = c.getString(0);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {

		}
		db.close();
		return date;
	}

	/**
	 * Rows are summed per hasenat_id. R.id comes from an arbitrary row of each group, because
	 * SQLite allows a bare column next to an aggregate. The dd-MM-yyyy dates are compared in
	 * year-month-day order.
	 */
	public ArrayList<RaporObject> getRaporForInterval(String date1, String date2) {
		rapor_list.clear();
		db = myDbHelper.getReadableDatabase();
		try {
			Cursor c = db
					.rawQuery(
							"SELECT R.id,R.hasenat_id,H.name, SUM(R.value) FROM rapor R,hasenat H WHERE substr(date,7)||substr(date,4,2)||substr(date,1,2)"
									+ " BETWEEN substr(?1,7)||substr(?1,4,2)||substr(?1,1,2) AND substr(?2,7)||substr(?2,4,2)||substr(?2,1,2)"
									+ " AND R.hasenat_id=H._id group by R.hasenat_id",
							new String[] { date1, date2 });
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					RaporObject rapor_obj = new RaporObject(
							String.valueOf(c.getInt(0)),
							String.valueOf(c.getInt(1)), c.getString(2),
							String.valueOf(c.getInt(3)));
					rapor_list.add(rapor_obj);
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
		return rapor_list;
	}

	public void toast(String val) {
		// Inflates the custom_toast layout, puts the message into its text view, and shows it
		// briefly in the middle of the screen instead of using the default toast look.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
