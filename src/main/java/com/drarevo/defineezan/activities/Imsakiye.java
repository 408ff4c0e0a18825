/*
 * Shows a table of stored prayer times for one city, from today up to a fixed end day, and a live
 * countdown to the next imsak or akşam time with an iftar or sahur label. onCreate builds the UI,
 * may download fresh times on the first visit, fills ims_list from the ezanvakitleri table for the
 * adapter, loads the saved cities and starts a Handler loop. Each tick of that loop calls
 * defineTimeAfter and getRemainingTime. When today's or tomorrow's rows are missing, the loop asks
 * for a refresh through async_post or a GPS refresh and sets update, which stops the loop; a
 * server response replaces the city's rows and reloads the list. Day columns are matched through
 * tarih_l, the local-midnight millisecond value that strToDate, giveDate and giveToday all compute
 * the same way, and onPause and onResume stop and restart the loop.
 */
package com.drarevo.defineezan.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.GPS;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.adapters.ImsakiyeAdapter;
import com.drarevo.defineezan.objects.ImsakiyeObject;
import com.drarevo.defineezan.objects.MevcutSehirlerimObject;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Imsakiye extends FragmentActivity{

    /**
     * Created in initUI and replaced in setTimesList; each database method opens db from it and
     * closes it again, so the db field only holds the latest handle.
     */
    private MyDataBaseHelper myDbHelper;

    /**
     * City name from the "sehir" intent extra; an empty value means the stored current city is
     * listed instead.
     */
    private String secim_sehir;
    private AQuery aq;
    private SQLiteDatabase db;

    private Typeface tf3,tf;
    /**
     * Keys read from each element of the response's data array; the top-level "code" value must be
     * "200" for any element to be read.
     */
    private String TAG_code = "code",
            TAG_id="id",
            TAG_tarih="tarih",
            TAG_imsak="imsak",
            TAG_gunes="gunes",
            TAG_ogle="ogle",
            TAG_ikindi="ikindi",
            TAG_aksam="aksam",
            TAG_yatsi="yatsi",
            TAG_sehir_id = "sehir_id",
            TAG_sehir_adi="SehirAdi",
            TAG_data="data";
    /**
     * Scratch holders for one parsed element, overwritten on every loop pass in the callback.
     */
    private String m_code,m_id,m_tarih,m_imsak,m_gunes,m_ogle,m_ikindi,m_aksam,m_yatsi,m_sehir_id,m_sehir_adi;
    private JSONArray data = null;
    /**
     * Today's imsak and akşam times still ahead of now (mode 0), or tomorrow's imsak (mode 1); its
     * first entry becomes the countdown target.
     */
    private ArrayList<Date> date_list = new ArrayList<Date>();
    /**
     * Today's imsak and akşam times already reached; its size chooses the label text.
     */
    private ArrayList<Date> before_list = new ArrayList<Date>();
    /**
     * Rows on screen; the adapter holds this same instance, so it is refilled in place and never
     * replaced.
     */
    private ArrayList<ImsakiyeObject> ims_list = new ArrayList<ImsakiyeObject>();
    private ArrayList<ImsakiyeObject> imsakiye_list = new ArrayList<ImsakiyeObject>();
    /**
     * Saved cities, indexed by the "last_position" preference.
     */
    private ArrayList<MevcutSehirlerimObject> list = new ArrayList<MevcutSehirlerimObject>();
    private ProgressDialog barProgressDialog;
    private JSONObject c;
    private Date CurrentTime,EndTime;
    private Handler timer=new Handler();
    private int global_position = 0;
    /**
     * 86,400,000 fits in an int and is widened when added to long millisecond values.
     */
    private int MILLIS_IN_DAY = 24*60*60*1000;
    /**
     * While update is true the tick loop stops rescheduling itself; timer_on records that a tick
     * chain was started, so onResume does not post a second one.
     */
    private boolean update = false,timer_on = false;

    /**
     * pos is before_list.size() - 1: 0 means only imsak has passed, so akşam is next and the iftar
     * text shows; -1 (nothing passed) and 1 (both passed) show the sahur text.
     */
    private void setIftarText(int pos) {
        if(pos == 0)
            aq.id(R.id.iftar).text("için iftar'a kalan süre");
        else
            aq.id(R.id.iftar).text("için sahur'a kalan süre");
    }


    /**
     * Formatting and parsing back through yyyy-MM-dd drops the time of day and leaves local
     * midnight in milliseconds; mode 0 gives today's, any other mode adds MILLIS_IN_DAY first and
     * gives tomorrow's.
     */
    @SuppressLint("SimpleDateFormat")
    public long giveDate(int mode) throws ParseException{
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;

        if(mode == 0)
            date = sdf.parse(sdf.format(cal.getTime()));
        else
            date = sdf.parse(sdf.format(cal.getTimeInMillis() + MILLIS_IN_DAY));
        return date.getTime();
    }

    /**
     * Each tick first counts down to today's next time; any other exception, including the
     * IndexOutOfBoundsException defineTimeAfter throws when no time is left today, makes it count
     * down to tomorrow's imsak with mode 1 instead.
     */
    private Runnable myRunnable=new Runnable(){
        @SuppressWarnings("deprecation")
        public void run(){
            if(!update) {
                try {
                    aq.id(R.id.dc).typeface(tf3).textColor(Color.BLACK).text(getRemainingTime(defineTimeAfter(0), 0));
                    setIftarText(before_list.size() - 1);
                }catch(ParseException e){
                    e.printStackTrace();
                }catch(Exception e){
                    // Example: at 20:30 both of today's times are past, date_list is empty, get(0)
                    // throws, and this branch shows the time left to tomorrow's imsak.
                    try {
                        aq.id(R.id.dc).typeface(tf3).textColor(Color.BLACK).text(getRemainingTime(defineTimeAfter(1), 1));
                        setIftarText(before_list.size() - 1);
                    }catch(ParseException e1){

                    }catch(Exception e1){
                        e1.printStackTrace();
                    }
                }
                // The repost depends on update as read at the start of this tick, so a tick that
                // sets update still schedules one more run; that run sees update and ends the
                // chain.
                timer.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The first tick runs two seconds after this call and then repeats every second.
     */
    public void showTime() {
        timer_on = true;
        timer.postDelayed(myRunnable,2000);
    }

    /**
     * Returns the first date_list entry as "H:m:00" without zero padding, for example "4:5:00",
     * which the HH:mm:ss parse in getRemainingTime still reads; an empty date_list throws
     * IndexOutOfBoundsException, and the tick relies on that.
     */
    public String defineTimeAfter(int mode) throws ParseException{

        date_list.clear();
        String sehir = getSharedPreferences("DefineEzan", MODE_PRIVATE).getString("sehir_adi", "");

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Parsing now back from HH:mm keeps only hour and minute on the same base day as the
        // stored times parsed below, so the comparisons use time of day only; with seconds
        // dropped, a time equal to the current minute counts as reached.
        CurrentTime = dateFormat.parse(dateFormat.format(new Date()));

        db = myDbHelper.getWritableDatabase();
        try{
            if(mode == 0) {
                // tarih_l must equal today's midnight exactly as strToDate stored it; the city
                // name is bound as a parameter.
                Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l=" + String.valueOf(giveDate(0)) + " AND sehir_adi=?", new String[]{sehir});
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        // Cleared per row, so before_list reflects only the last matching row;
                        // setIftarText later reads its size.
                        before_list.clear();
                        // i takes only 1 and 5, the imsak and akşam columns. Example: at 14:30
                        // with imsak 04:12 and akşam 19:45, date_list gets 19:45 and before_list
                        // gets 04:12, so the label says iftar and the count runs to 19:45.
                        for(int i=1;i<7;i+=4){
                            EndTime = dateFormat.parse(c.getString(i));
                            if(CurrentTime.before(EndTime))
                                date_list.add(EndTime);
                            if(CurrentTime.after(EndTime) || CurrentTime.equals(EndTime))
                                before_list.add(EndTime);
                        }
                        c.moveToNext();
                    }
                }else{
                    // No row for today: the city at last_position is refreshed, except one named
                    // exactly "GPS"; a name containing "GPS (" goes through the GPS class, any
                    // other through the server.
                    if(isOnline() && list.size() > 0) {
                        MevcutSehirlerimObject sehir_object = list.get(getSharedPreferences("DefineEzan", MODE_PRIVATE).getInt("last_position", 0));
                        if(!sehir_object.getSehir_adi().equals("GPS")) {
                            if(sehir_object.getSehir_adi().contains("GPS (")){
                                update = true;
                                GPS gps = new GPS(getApplicationContext());
                                gps.setUpdateState();
                                gps.defineGPSRecords();
                            }else {
                                update = true;
                                timer_on = false;
                                // Drops the pending tick so the countdown stays stopped while the
                                // request runs; onResume starts it again.
                                timer.removeCallbacks(myRunnable);
                                async_post(sehir_object.getSehir_id(), sehir_object.getSehir_adi());
                            }
                        }
                    }else{
                        // Said once; the ticking stops until onResume
                        update = true;
                        toast("İnternet bağlantısını kontrol ediniz.");
                    }
                }
                c.close();
            }else{
                // Tomorrow's rows give only column 1, the imsak time, which is the next target
                // once today's akşam has passed.
                Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l="+String.valueOf(giveDate(1))+" AND sehir_adi=?", new String[]{sehir});
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        date_list.add(dateFormat.parse(c.getString(1)));
                        c.moveToNext();
                    }
                // Not when today's check in the same tick has already asked or said so
                }else if(!update){
                    if(isOnline() && list.size() > 0) {
                        MevcutSehirlerimObject sehir_object = list.get(getSharedPreferences("DefineEzan", MODE_PRIVATE).getInt("last_position", 0));
                        if(!sehir_object.getSehir_adi().equals("GPS")) {
                            if(sehir_object.getSehir_adi().contains("GPS (")){
                                update = true;
                                GPS gps = new GPS(getApplicationContext());
                                gps.setUpdateState();
                                gps.defineGPSRecords();
                            }else {
                                update = true;
                                timer_on = false;
                                timer.removeCallbacks(myRunnable);
                                async_post(sehir_object.getSehir_id(), sehir_object.getSehir_adi());
                            }
                        }
                    }else{
                        update = true;
                        toast("İnternet bağlantısını kontrol ediniz.");
                    }
                }
                c.close();
            }
        }catch(Exception e){

        }
        // Errors while reading are swallowed above, so whatever date_list holds at this point
        // decides the result.
        db.close();
        return String.valueOf(date_list.get(0).getHours())+":"+String.valueOf(date_list.get(0).getMinutes())+":00";
    }

    /**
     * target is today at timeAfter's hour and minute with zero seconds, and mode 1 adds a day.
     * Example: mode 1, "4:12:00" at 20:30:15 gives 7h41m45s, shown as "07:41"; under an hour it
     * shows minutes and seconds, so 40m05s becomes "40:05". A parse failure returns "".
     */
    public String getRemainingTime(String timeAfter,int mode) {
        Calendar cal = Calendar.getInstance();
        String remainingTime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            Date target = cal.getTime();
            // target and now are separate Date objects taken from the same Calendar instant, so
            // setting target's time of day leaves now as it is.
            target.setHours(format.parse(timeAfter).getHours());
            target.setMinutes(format.parse(timeAfter).getMinutes());
            target.setSeconds(0);
            Date now = cal.getTime();
            long millis;
            if(mode == 0)
                millis = target.getTime() - now.getTime();
            else
                millis = target.getTime() + MILLIS_IN_DAY - now.getTime();
            int Hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
            // Mins and Seconds are the remainders left after whole hours and whole minutes.
            int Mins = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
            int Seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            if(Hours>=1)
                remainingTime = String.format("%02d:%02d", Hours, Mins);
            else
                remainingTime = String.format("%02d:%02d", Mins, Seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainingTime;
    }

    /*
     * onCreate
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI has to run before anything below, because it creates aq and myDbHelper.
        setContentView(R.layout.activity_imsakiye);

        // The intent must carry extras, or getExtras() returns null here.
        secim_sehir = getIntent().getExtras().getString("sehir");
        initUI();
        // The flag stays false until setFirsTime stores true, so updateVakit runs only on the
        // first opening of this screen, whatever its outcome.
        if(!getFirsTime()) {
            updateVakit();
            setFirsTime();
        }
        if(secim_sehir.equals(""))
            setTimesList(getCurrentLocation());
        else
            setTimesList(secim_sehir);
        ImsakiyeAdapter adapter = new ImsakiyeAdapter(Imsakiye.this,ims_list);
        aq.id(R.id.aylik_ezan_lv).adapter(adapter);
        // Appends to list and runs only here, so the list is filled once per activity.
        setSehirList();

        showTime();
    }

    /**
     * The saved cities in the home screen's page order, which the stored last_position indexes;
     * defineTimeAfter refreshes the city it picks from them.
     */
    public void setSehirList(){
        db = myDbHelper.getReadableDatabase();
        try{
            Cursor c = db.rawQuery("SELECT * FROM usersehir", null);
            while(c.moveToNext()){
                list.add(new MevcutSehirlerimObject(c.getString(0),c.getString(1),c.getString(2)));
            }
            c.close();
        }catch(Exception e){
        }
        db.close();
    }

    @SuppressLint("SimpleDateFormat")
    public long giveToday() throws ParseException{
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(sdf.format(cal.getTime()));
        return date.getTime();
    }

    /**
     * Midnight of a fixed day taken from a literal, used as the exclusive upper bound of the
     * listed range.
     */
    public long giveDate() throws ParseException{
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date gun = sdf.parse("2015-07-17");
        return gun.getTime();
    }

    /**
     * Fonts, header labels, the progress dialog for downloads and the database helper are all set
     * up here.
     */
    public void initUI(){
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        aq = new AQuery(this);
        aq.id(R.id.ezan_vakitleri_navbar_tv).typeface(tf).textSize(20).textColor(Color.WHITE).text(R.string.imsakiye_str);
        aq.id(R.id.tarih).typeface(Typeface.DEFAULT_BOLD).textSize(14).textColor(Color.BLACK).text("Tarih");
        aq.id(R.id.imsak).typeface(tf).textSize(14).textColor(Color.BLACK).text("İmsak");
        aq.id(R.id.gunes).typeface(tf).textSize(14).textColor(Color.BLACK).text("Güneş");
        aq.id(R.id.ogle).typeface(tf).textSize(14).textColor(Color.BLACK).text("Öğle");
        aq.id(R.id.ikindi).typeface(tf).textSize(14).textColor(Color.BLACK).text("İkindi");
        aq.id(R.id.aksam).typeface(tf).textSize(14).textColor(Color.BLACK).text("Akşam");
        aq.id(R.id.yatsi).typeface(tf).textSize(14).textColor(Color.BLACK).text("Yatsı");
        aq.id(R.id.sehir).typeface(tf).textColor(Color.BLACK).text(getCurrentLocation());
        barProgressDialog = new ProgressDialog(Imsakiye.this);
        barProgressDialog.setTitle("Vakitler güncelleniyor, lütfen bekleyiniz...");
        myDbHelper = new MyDataBaseHelper(getApplicationContext());
    }

    /**
     * Lists the city's rows with tarih_l from today's midnight up to, but not including, the fixed
     * end day.
     */
    public void setTimesList(String sehir_adi){

        // Called again after an update, so the rows read before go first
        ims_list.clear();
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        // A fresh helper first creates, then opens the database; failures in either step are
        // swallowed and the query below may then fail silently.
        myDbHelper = new MyDataBaseHelper(this);
        try{
            Date date = dfDate.parse(getToday());
            myDbHelper.createDataBase();
        }catch(Exception e){
        }
        try{
            myDbHelper.openDataBase();
            db = myDbHelper.getReadableDatabase();
        }catch(Exception e){
        }
        try{
            Cursor c = db.rawQuery("SELECT * FROM ezanvakitleri WHERE tarih_l >="+String.valueOf(giveToday())+" AND tarih_l <"+String.valueOf(giveDate())+" AND sehir_adi=?", new String[]{sehir_adi});
            if(c.moveToFirst()){
                while(!c.isAfterLast()){
                    // Column 9 holds the yyyy-MM-dd date, shown as dd/MM/yyyy; column 8 goes into
                    // the sehir_id position and column 7 into the sehir_adi position of the
                    // constructor.
                    ImsakiyeObject obj = new ImsakiyeObject(String.valueOf(c.getInt(0)),convertDate(c.getString(9)),c.getString(1),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(8),c.getString(7));
                    ims_list.add(obj);
                    c.moveToNext();
                }
            }
            c.close();
        }catch(Exception e){}
        db.close();
    }

    public String getCurrentLocation() {
        // Returns "" when no city has been stored.
        String sehir = getSharedPreferences("DefineEzan", MODE_PRIVATE).getString("sehir_adi", "");
        return sehir;
    }

    public boolean getFirsTime() {
        // Reads the default preferences, not the "DefineEzan" file used elsewhere for the city.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("imsakiyefirsttime", false);
    }

    public void setFirsTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("imsakiyefirsttime", true);
        editor.commit();
    }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy; if parsing fails, the current date is formatted instead.
     */
    public String convertDate(String date){
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date parsed = new Date();
        try {
            parsed = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputText = outputFormat.format(parsed);
        return outputText;
    }

    /**
     * Downloads only when online, when the city's data is not current and when the city is saved.
     * Otherwise one or both notices show: up to date, or offline; online with old data and no
     * saved row shows nothing.
     */
    private void updateVakit(){
        // getSehir returns null when the city has no usersehir row; then there is nothing to fetch.
        if(isOnline() && checkIfUpdateAvailable(getCurrentLocation()) && getSehir(getCurrentLocation()) != null){
            // getSehir runs twice more here, and each call reads the table again.
            async_post(getSehir(getCurrentLocation()).getSehir_id(),getSehir(getCurrentLocation()).getSehir_adi());
        }else {
            if(!checkIfUpdateAvailable(getCurrentLocation())) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText("Şehre ait veriler günceldir.");
                Toast toast = new Toast(Imsakiye.this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
            if(!isOnline()) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText("Lütfen internet bağlantınızı aktif hale getiriniz.");
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }
    }

    /**
     * Returns the first usersehir row with this name, or null when there is none or the query
     * fails.
     */
    public MevcutSehirlerimObject getSehir(String sehir_adi){
        db = myDbHelper.getReadableDatabase();
        try{
            Cursor c = db.rawQuery("SELECT * FROM usersehir WHERE sehir_name =?", new String[]{sehir_adi});
            if(c.moveToPosition(0)){
                return new MevcutSehirlerimObject(c.getString(0),c.getString(1),c.getString(2));
            }
            c.close();
        }catch(Exception e){

        }
        db.close();
        return null;
    }

    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Takes the tarih of the one row LIMIT 1 returns; with no ORDER BY, SQLite decides which row
     * that is. The result is false only when it equals today's yyyy-MM-dd string, so a city with
     * no rows leaves "" and gives true.
     */
    public boolean checkIfUpdateAvailable(String sehir_adi){
        String first_index = "";
        db = myDbHelper.getReadableDatabase();
        try{
            Cursor c = db.rawQuery("SELECT tarih FROM ezanvakitleri where sehir_adi=? limit 1", new String[]{sehir_adi});
            if(c.moveToFirst()){
                while(!c.isAfterLast()){
                    first_index = c.getString(0);
                    c.moveToNext();
                }
            }
            c.close();
        }catch(Exception e){}
        db.close();
        if(first_index.equals(getToday()))
            return false;
        else
            return true;
    }

    /**
     * Month and day are padded to two digits, so month 3 and day 7 end in "-03-07" and match
     * stored tarih values.
     */
    public String getToday(){
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH)+1;
        int year = cal.get(Calendar.YEAR);
        return String.valueOf(year)+"-"+(String.valueOf(month).length()==1?"0"+String.valueOf(month):String.valueOf(month))+"-"+(String.valueOf(day).length()==1?"0"+String.valueOf(day):String.valueOf(day));
    }

    /**
     * Posts both values to Utils.post_url while the progress dialog shows; both callers here pass
     * the city name as the second argument.
     */
    public void async_post(String sehir_id,String diyanet_sehir_id){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sehir_id",sehir_id);
        params.put("diyanet_sehir_id",diyanet_sehir_id);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // Cleared on each response, so an earlier refresh's rows are not written again
                    imsakiye_list.clear();
                    // If the request fails, json is null and this throws; for any code other than
                    // "200", imsakiye_list stays empty and doDBTransactions throws on get(0).
                    // Either way the catch below leaves the stored rows as they were.
                    m_code = json.getString(TAG_code);
                    if(m_code.equals("200")){
                        data = json.getJSONArray(TAG_data);
                        for(int i = 0; i < data.length(); i++){
                            c = data.getJSONObject(i);
                            m_id = c.getString(TAG_id);
                            m_tarih = c.getString(TAG_tarih);
                            m_imsak = c.getString(TAG_imsak);
                            m_gunes = c.getString(TAG_gunes);
                            m_ogle = c.getString(TAG_ogle);
                            m_ikindi = c.getString(TAG_ikindi);
                            m_aksam = c.getString(TAG_aksam);
                            m_yatsi = c.getString(TAG_yatsi);
                            m_sehir_id = c.getString(TAG_sehir_id);
                            m_sehir_adi = c.getString(TAG_sehir_adi);
                            ImsakiyeObject imsak = new ImsakiyeObject(m_id,m_tarih,m_imsak,m_gunes,m_ogle,m_ikindi,m_aksam,m_yatsi,m_sehir_id,m_sehir_adi);
                            imsakiye_list.add(imsak);
                        }
                    }
                    doDBTransactions();
                }catch(Exception e){

                }
            }
        };
        cb.url(Utils.post_url).type(JSONObject.class).params(params);
        aq.progress(barProgressDialog).ajax(cb);
    }

    /**
     * The first downloaded row gives the city for the whole batch. Its old times and its usersehir
     * row are deleted, then the city is saved again with the server's id and all rows are
     * inserted, before the notice and the list reload.
     */
    public void doDBTransactions(){
        deleteEzanVakitleri(imsakiye_list.get(0).getSehir_adi());
        deleteUserSehir(imsakiye_list.get(0).getSehir_adi());
        insertToUserSehirTable(imsakiye_list.get(0).getSehir_id(), imsakiye_list.get(0).getSehir_adi());
        insertToEzanTable(imsakiye_list);
        //Show Toast
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.toast_layout_root));
        TextView text = (TextView)layout.findViewById(R.id.text);
        text.setText("Vakitler güncellendi.");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        setTimesList(getCurrentLocation());
    }

    public void deleteEzanVakitleri(String sehir_adi){
        db = myDbHelper.getWritableDatabase();
        try{
            db.delete("ezanvakitleri", "sehir_adi=?", new String[]{sehir_adi});
        }catch (SQLException mSQLException) {
        }
        db.close();
    }

    public void insertToUserSehirTable(String sehir_id,String sehir_adi){
        // Integer.parseInt requires a numeric id; a NumberFormatException is not caught here, but
        // the finally block still ends the transaction and closes the database.
        db = myDbHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues insertValues = new ContentValues();
            insertValues.put("sehir_id", Integer.parseInt(sehir_id));
            insertValues.put("sehir_name",  sehir_adi);
            db.insert("usersehir", null, insertValues);
            db.setTransactionSuccessful();
        }catch(SQLException e){
        }finally{
            db.endTransaction();
            db.close();
        }
    }

    /**
     * All rows go in one transaction; a ParseException from strToDate or an SQLException skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch.
     */
    public void insertToEzanTable(ArrayList<ImsakiyeObject> imsakiye_list){
        db = myDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for(int i = 0 ; i < imsakiye_list.size() ; i++) {
                ContentValues insertValues = new ContentValues();
                insertValues.put("imsak", imsakiye_list.get(i).getImsak());
                insertValues.put("gunes", imsakiye_list.get(i).getGunes());
                insertValues.put("ogle", imsakiye_list.get(i).getOgle());
                insertValues.put("ikindi", imsakiye_list.get(i).getIkindi());
                insertValues.put("aksam", imsakiye_list.get(i).getAksam());
                insertValues.put("yatsi", imsakiye_list.get(i).getYatsi());
                insertValues.put("sehir_id", imsakiye_list.get(i).getSehir_id());
                insertValues.put("sehir_adi", imsakiye_list.get(i).getSehir_adi());
                insertValues.put("tarih", imsakiye_list.get(i).getTarih());
                // Stored as local midnight in milliseconds, the value giveDate and giveToday later
                // compare against.
                insertValues.put("tarih_l", strToDate(imsakiye_list.get(i).getTarih()));
                db.insert("ezanvakitleri", null, insertValues);
            }
            db.setTransactionSuccessful();
        }catch(SQLException e){
        } catch (ParseException e) {
            e.printStackTrace();
        }finally{
            db.endTransaction();
            db.close();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public long strToDate(String dateText) throws ParseException{
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = format.parse(dateText);
        return date.getTime();
    }

    public void deleteUserSehir(String sehir_adi){
        db = myDbHelper.getWritableDatabase();
        try{
            db.delete("usersehir", "sehir_name=?", new String[]{sehir_adi});
        }catch (SQLException mSQLException) {
        }
        db.close();

        // After the city's row is removed, last_position is reset to 0 so it points at the first
        // saved city.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("DefineEzan", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_position", 0);
        editor.commit();
    }

    /**
     * Shows the shared custom toast layout with the given text for a short time.
     */
    public void toast(String val){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(val);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chain restarts only if no tick chain is marked as running; onPause always clears the
        // mark first.
        if(!timer_on) {
            timer.removeCallbacks(myRunnable);
            showTime();
        }
        // Cleared after showTime, which is harmless because the first tick runs two seconds later
        // and then sees update false.
        update = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is not visible.
        timer_on = false;
        timer.removeCallbacks(myRunnable);
    }
}
