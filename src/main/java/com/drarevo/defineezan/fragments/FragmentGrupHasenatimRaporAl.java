/*
 * Shows a report of per-task sums for one person in a group, either for a single day or for a date
 * range chosen with dialog pickers. The fragment arguments supply group_id, person_id and
 * create_date, and create_date sets the earliest day the pickers allow. The mode toggles and
 * picker dialogs fill shared date fields. The two report buttons pass those fields to
 * async_show_tasks, which posts them to Utils.person_task_report_url and puts the parsed result in
 * person_task_list behind the list adapter. initUI must run before any listener is attached,
 * because every handler uses the aq and tf it creates.
 */
package com.drarevo.defineezan.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.GrupHasenatimRaporAdapter;
import com.drarevo.defineezan.objects.PersonTaskSumObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGrupHasenatimRaporAl extends Fragment {
	
	private View view;
	
	private AQuery aq;
	private Typeface tf;
	private ProgressDialog barProgressDialog;
	
	private DatePicker datePicker;
	/**
	 * date is the display form dd-MM-yyyy and datePost the yyyy-MM-dd form sent to the server; the
	 * range fields below follow the same pairing.
	 */
	private String date,datePost;
	private Date parsed;
	
	private String dateBaslangic,datePostBaslangic;
	private DatePicker datePickerBaslangic,datePickerBitis;
	
	private String dateBitis,datePostBitis;
	private boolean baslangicSecildi = false;
	
	/**
	 * Scratch holders reused by the response callback on every request; they carry no meaning
	 * between requests.
	 */
	private JSONArray data = null;
	private JSONObject c = null;
	private JSONObject c2 = null;
	private JSONArray person_tasks = null;
	
	/**
	 * g_id, p_id and c_date come from the arguments; the rest are overwritten while each response
	 * is parsed.
	 */
	private String code,person_id,task_id,name,sum,message,g_id,p_id,c_date;
	
	private String TAG_data = "data";
	private String TAG_code = "code";
	private String TAG_task_id = "task_id";
	private String TAG_name = "name";
	private String TAG_sum = "sum";
	private String TAG_person_id = "person_id";
	private String TAG_person_tasks = "person_tasks";
	private String TAG_message = "message";
	
	/**
	 * Backs the report list; it is cleared on mode switches, when a picker opens and before each
	 * request, then refilled by the callback.
	 */
	private ArrayList<PersonTaskSumObject> person_task_list = new ArrayList<PersonTaskSumObject>();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment's view is attached to container by the
		// fragment system, not by the inflater.
		view = inflater.inflate(R.layout.fragment_grup_hasenatim_rapor_al,
				container, false);
		// Must precede the listener setup below, since it creates aq and tf, and it also sets date
		// to "" so the single-day button starts in the prompting state.
		initUI();
		Bundle extras = getArguments();
		if (extras != null) {
			g_id = extras.getString("group_id");
			p_id = extras.getString("person_id");
			c_date = extras.getString("create_date");
			
		}

		// Entering single-day mode unchecks the range toggle and resets date to "", so the report
		// button prompts again until a new day is confirmed.
		aq.id(R.id.tek_gun_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aq.id(R.id.gun_aralik_btn).checked(false);
				person_task_list.clear();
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
			@Override
			public void onClick(View arg0) {
				person_task_list.clear();
				// A new dialog is built on each tap, so the picker always starts fresh and its OK
				// handler captures this dialog instance.
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_date_picker_dialog);
				dialog.show();
				
				try {
					DateFormat formatter ; 
				 	formatter = new SimpleDateFormat("yyyy-MM-dd");
				 	
			        // c_date is expected as yyyy-MM-dd; its time becomes the picker's minimum, so
			        // no day before the group's creation can be chosen.
			        parsed = formatter.parse(c_date);
					
			        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);  
					datePicker.setMinDate(parsed.getTime() );
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				Button ok = (Button) dialog.findViewById(R.id.date_select_btn);
				ok.setTypeface(tf);
				ok.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		            	// DatePicker months are zero-based, hence the +1. Single-digit values are
		            	// zero-padded by checking the string length.
		            	Integer month = datePicker.getMonth()+1;
		            	Integer day = datePicker.getDayOfMonth();
		            	
		            	// For day 7 and getMonth() 8, month is 9, so date becomes "07-09-<year>"
		            	// and datePost becomes "<year>-09-07".
		            	date = (day.toString().length()==1 ? ("0"+day.toString()) : day.toString() ) + "-"+ (month.toString().length()==1 ?("0"+month.toString()):month.toString())+"-"+datePicker.getYear();
		            	datePost = datePicker.getYear()+"-" + (month.toString().length()==1 ?("0"+month.toString()):month.toString())+"-"+(day.toString().length()==1 ? ("0"+day.toString()) : day.toString());
		            			            	 
		            	aq.id(R.id.tek_gun_secim_btn).text(date).typeface(tf);
		            	dialog.dismiss();
		           
		            }
		        });
				
			}
		});	
				
		aq.id(R.id.rapor_al_gunluk_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// A single day is sent as both first_date and second_date, so the server sees
					// a one-day range.
					if (!date.equals("")) {
						async_show_tasks(g_id, p_id, container,datePost,datePost);	
					}
					else
					toast("Lütfen tarih seçiniz.",container);	
					
				} catch (Exception e) {
					toast("Lütfen tarih seçiniz.",container);
				}
			}
		});
		
		// Range mode mirrors single-day mode. dateBaslangic and dateBitis are cleared so a range from an
		// earlier selection is not reused.
		aq.id(R.id.gun_aralik_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aq.id(R.id.tek_gun_btn).checked(false);
				person_task_list.clear();
				dateBaslangic = "";
				dateBitis = "";
				aq.id(R.id.baslangic_secim_btn).text("< Başlangıç Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
				aq.id(R.id.bitis_secim_btn).text("< Bitiş Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
				aq.id(R.id.tek_gun_secim_btn).visibility(View.INVISIBLE);
				aq.id(R.id.baslangic_secim_btn).visibility(View.VISIBLE);
				aq.id(R.id.bitis_secim_btn).visibility(View.VISIBLE);
				aq.id(R.id.rapor_al_gunluk_btn).visibility(View.INVISIBLE);
				aq.id(R.id.rapor_al_aralik_btn).visibility(View.VISIBLE);			
			}
		});
		
		// The start picker gets the same create_date minimum as the single-day picker; if parsing
		// or lookup throws, the error is ignored and the picker has no minimum.
		aq.id(R.id.baslangic_secim_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				person_task_list.clear();
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_date_picker_baslangic);
				
				DateFormat formatter ; 
			 	formatter = new SimpleDateFormat("yyyy-MM-dd");				 	
		        // Defaults to now but is replaced by the parsed create_date before it is used.
		        Date date1 = new Date();
		        try {
		        	date1 = formatter.parse(c_date);
			        datePickerBaslangic = (DatePicker) dialog.findViewById(R.id.datePickerBaslangic);
			        datePickerBaslangic.setMinDate(date1.getTime());
				} catch (Exception e1) {
				}
				dialog.show();
				
				Button ok = (Button) dialog.findViewById(R.id.date_select_btn);
				ok.setTypeface(tf);
				ok.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		            	try {
		            		// Any exception while reading the picker leaves the dialog open and
		            		// the start fields unchanged.
		            		Integer month = datePickerBaslangic.getMonth()+1;
			            	Integer day = datePickerBaslangic.getDayOfMonth();
			            	
			            	dateBaslangic = (day.toString().length()==1 ? ("0"+day.toString()) : day.toString() ) + "-"+ (month.toString().length()==1 ?("0"+month.toString()):month.toString())+"-"+datePickerBaslangic.getYear();
			            	datePostBaslangic = datePickerBaslangic.getYear()+"-" + (month.toString().length()==1 ?("0"+month.toString()):month.toString())+"-"+(day.toString().length()==1 ? ("0"+day.toString()) : day.toString());
			            			            	 
			            	aq.id(R.id.baslangic_secim_btn).text(dateBaslangic).typeface(tf).textSize(16);
			            	// baslangicSecildi is set only here, after a start date has been confirmed. The
			            	// range request checks it on top of the non-empty strings.
			            	baslangicSecildi = true;
			            	aq.id(R.id.bitis_secim_btn).visibility(View.VISIBLE);
			            	dialog.dismiss();
		            	} catch (Exception e) {
		         		}
		            	
		            	
		            }
		        });
					
			      
			    
					
			}
		});
		
		aq.id(R.id.bitis_secim_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				person_task_list.clear();
				final Dialog dialog2 = new Dialog(getActivity());
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.setContentView(R.layout.custom_date_picker_bitis);
				// The end picker is capped at the current time, so no future end date can be
				// confirmed. Nothing ties it to the chosen start date.
				Date date = new Date();
				try {
					datePickerBitis = (DatePicker) dialog2.findViewById(R.id.datePickerBitis);
					datePickerBitis.setMaxDate(date.getTime());
				} catch (Exception e) {
				}
				dialog2.show();
				
				Button ok = (Button) dialog2.findViewById(R.id.date_select_btn);
				ok.setTypeface(tf);
				ok.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	Integer month = datePickerBitis.getMonth()+1;
		            	Integer day = datePickerBitis.getDayOfMonth();
		            	
		            	// Same padding scheme as the start date; datePostBitis is what goes to the
		            	// server as second_date.
		            	dateBitis = (day.toString().length()==1 ? ("0"+day.toString()) : day.toString() ) + "-"+ (month.toString().length()==1 ?("0"+month.toString()):month.toString())+"-"+datePickerBitis.getYear();
		            	datePostBitis = datePickerBitis.getYear()+"-" + (month.toString().length()==1 ?("0"+month.toString()):month.toString())+"-"+(day.toString().length()==1 ? ("0"+day.toString()) : day.toString());
		            			            	 
		            	aq.id(R.id.bitis_secim_btn).text(dateBitis).typeface(tf).textSize(16);
		            	dialog2.dismiss();
		            	
		            }
		        });
			}
		});
		
		aq.id(R.id.rapor_al_aralik_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// dateBaslangic and dateBitis are null until range mode has been entered once. The
					// NullPointerException from equals() is caught below and shows the same
					// prompt.
					if (!dateBaslangic.equals("") && !dateBitis.equals("")) {
						// When both strings are filled but no start date has ever been confirmed,
						// nothing happens and no toast is shown.
						if (baslangicSecildi) {
							async_show_tasks(g_id, p_id, container,datePostBaslangic,datePostBitis);
						}
					}
					else
					toast("Lütfen tarih aralıklarını doldurunuz.",container);	
				} catch (Exception e) {
					toast("Lütfen tarih aralıklarını doldurunuz.",container);
				}
				
			}
		});
		
		return view;
	}
	
	
	/**
	 * Creates the font and the AQuery wrapper, styles the labels and puts the screen in single-day
	 * mode with the same resets as the single-day toggle handler, then builds the progress dialog
	 * used for requests.
	 */
	public void initUI()
	{
		
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		aq = new AQuery(view);
		aq.id(R.id.rapor_al_navbar_tv).text(R.string.rapor_al).typeface(tf).textSize(20).textColor(Color.WHITE);
		aq.id(R.id.hasenat_tv).text(R.string.hasenat_str).typeface(tf).textSize(20).textColor(Color.parseColor("#36C6D1"));
		aq.id(R.id.sayfalar_tv).text(R.string.sayfalar_str).typeface(tf).textSize(20).textColor(Color.parseColor("#36C6D1"));
		aq.id(R.id.tek_gun_tv).text(R.string.tek_gun_str).typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.gun_aralik_tv).text(R.string.aralik_gun_str).typeface(tf).textSize(16).textColor(Color.BLACK);
		
		aq.id(R.id.tek_gun_secim_btn).text("< Tarih Seçiniz >").typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.baslangic_secim_btn).text("< Başlangıç Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.bitis_secim_btn).text("< Bitiş Tarihi >").typeface(tf).textSize(16).textColor(Color.BLACK);
		
		// Single-day mode is the checked toggle at start, which matches the visibility set just
		// below.
		aq.id(R.id.tek_gun_btn).background(R.drawable.toggle_hasenat_ekle_t).checked(true);
		
		person_task_list.clear();
		date = "";
		aq.id(R.id.tek_gun_secim_btn).text("< Tarih Seçiniz >").typeface(tf).textSize(16).textColor(Color.BLACK);
		aq.id(R.id.tek_gun_secim_btn).visibility(View.VISIBLE);
		aq.id(R.id.baslangic_secim_btn).visibility(View.GONE);
		aq.id(R.id.bitis_secim_btn).visibility(View.GONE);
		aq.id(R.id.rapor_al_gunluk_btn).visibility(View.VISIBLE);
		aq.id(R.id.rapor_al_aralik_btn).visibility(View.INVISIBLE);
		
		aq.id(R.id.gun_aralik_btn).background(R.drawable.toggle_hasenat_ekle_t);
		aq.id(R.id.rapor_al_gunluk_btn).text(R.string.rapor_al).typeface(tf).textColor(Color.WHITE);
		aq.id(R.id.rapor_al_aralik_btn).text(R.string.rapor_al).typeface(tf).textColor(Color.WHITE);
		
		// The dialog is handed to aq.progress in async_show_tasks, so AQuery shows it while the
		// request runs.
		barProgressDialog = new ProgressDialog(getActivity());
		barProgressDialog.setTitle("Hasenatlar yükleniyor, lütfen bekleyiniz...");

	}
	
	/**
	 * Clears the list before the request so a late or failed response never shows rows from an
	 * earlier query. group_id, person_id, first_date and second_date go in the request; con is
	 * only used as the parent for toasts.
	 */
	public void async_show_tasks(final String group_id, final String p_id, final ViewGroup con,String first_date,String second_date)
	{	
		person_task_list.clear();
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("group_id", group_id);
		params.put("person_id", p_id);
		params.put("first_date", first_date);
		params.put("second_date", second_date);
	
		// The callback always toasts the server's message. Only when code is "200" does it walk
		// data, keep the entries whose person_id equals p_id and flatten their person_tasks into
		// the list. The adapter is then rebuilt whatever the code was.
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				 // On a failed request json can be null; the getString below then throws, the
				 // catch swallows it, and no toast or list update occurs.
				 Log.i("response",String.valueOf(json));
				 try {					 
					 
					 code = json.getString(TAG_code);
					 message = json.getString(TAG_message);
					
					 toast(message,con);
					 
					 // code is compared as a string, so the numeric-looking value must come back
					 // exactly as "200".
					 if (code.equals("200")) {
						 data = json.getJSONArray(TAG_data);
						 for(int i = 0; i < data.length(); i++)
						 {
							 c = data.getJSONObject(i);
							 person_id = c.getString(TAG_person_id);
							 							 
							 // Entries are matched by comparing string ids, so a person_id that is
							 // formatted differently from p_id is skipped.
							 if (person_id.equals(p_id)) {
								 
								 person_tasks = c.getJSONArray(TAG_person_tasks);
								 for(int j = 0; j < person_tasks.length(); j++)
									 {
										 c2 = person_tasks.getJSONObject(j);
										 task_id = c2.getString(TAG_task_id);
										 name = c2.getString(TAG_name);
										 sum = c2.getString(TAG_sum);
										 
										 PersonTaskSumObject p_task = new PersonTaskSumObject(task_id, name, sum);
										 person_task_list.add(p_task);	
									 }
								 
								}
						 }
					}
					 
					// The list is also empty when code is not "200", so this toast then follows
					// the server's own message.
					if (person_task_list.size() == 0) {
						toast("Görüntülenecek rapor bulunmamaktadır.", con);
					}
					// A fresh adapter is set on each response instead of notifying the old one, so
					// the list always shows exactly the current person_task_list.
					GrupHasenatimRaporAdapter adapter = new GrupHasenatimRaporAdapter(getActivity(), person_task_list);		
		        	
		        	aq.id(R.id.rapor_listesi).adapter(adapter);
					 
					 
				 } catch (Exception e) {
				}
			}
		};
		cb.url(Utils.person_task_report_url).type(JSONObject.class).params(params);
	    aq.progress(barProgressDialog).ajax(cb);
	}
	
	
	//shared preference - person_id load
	public int loadPersonID()
	{
		// Reads an int under key "state" in the private preferences file named "person_id";
		// nothing in this fragment calls it, as p_id comes from the arguments as a string.
		SharedPreferences prefs = getActivity().getSharedPreferences("person_id", Context.MODE_PRIVATE);
		int personid = prefs.getInt("state", 0); //0 is the default value.
		return personid;
	}
	
	public void toast(String val, ViewGroup vi)
	{
		// Inflates the custom_toast layout, looking up toast_layout_root inside vi as the root.
		// Callers pass the fragment's container here.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast,
		                               (ViewGroup) vi.findViewById(R.id.toast_layout_root));
	
	
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);
	
		Toast toast = new Toast(getActivity());
		// Centered with zero offsets and a short duration; each call creates a new Toast, so rapid
		// calls queue one after another.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	

}
