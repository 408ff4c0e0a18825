/*
 * Shows one day's six prayer times for a city from a bundled SQLite table. onCreateView creates
 * and opens the database through MyDataBaseHelper and themes the six time rows from the "theme"
 * preference. It also wires the kerahat button to one of two activities depending on whether today
 * falls inside a fixed date window. Only once the "kurulum" setup state is non-empty does it read
 * the city from the "sehir_adi" argument. It then passes today's midnight timestamp to setTime,
 * which queries the matching row and writes the times into the views through initTimesToGivenCity.
 */
package com.drarevo.defineezan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidquery.AQuery;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.activities.Imsakiye;
import com.drarevo.defineezan.activities.KerahetVakti;
import com.drarevo.defineezan.objects.MyDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentNamazVakitleri extends Fragment {

    private View view;
    private AQuery aq;
    /**
     * Taken from the helper inside setTime and closed again at its end, so it is only open during
     * a lookup.
     */
    private SQLiteDatabase db;
    private MyDataBaseHelper myDbHelper;
    private Typeface tf;
    /**
     * Bound in initUI; its background and click target depend on CheckDates.
     */
    private Button kerahat_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nvakitleri_layout, container, false);
        tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        // Both calls below swallow failures, so the fragment still shows its layout when copying
        // or opening the database fails; setTime then finds no rows or throws inside its own
        // catch.
        myDbHelper = new MyDataBaseHelper(getActivity());
        try {
            myDbHelper.createDataBase();
        } catch (Exception e) {
        }
        try {
            myDbHelper.openDataBase();
        } catch (Exception e) {
        }

        initUI();
        // The city argument is read only after setup; before that the time views keep their layout
        // defaults and no query runs.
        if (!loadKurulumState().equals("")) {
            Bundle bundle = this.getArguments();
            String sehir_adi = bundle.getString("sehir_adi");
            try {
                // giveDate returns today's local midnight in epoch milliseconds, the same form the
                // query compares against tarih_l.
                setTime(giveDate(), sehir_adi);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return view;
    }

    public void initUI() {
        aq = new AQuery(view);
        kerahat_btn=(Button) view.findViewById(R.id.kerahat_btn);

        SharedPreferences tema = getActivity().getSharedPreferences("define",
                Context.MODE_PRIVATE);
        // Defaults to theme 0 when nothing is saved; a value outside 0–3 matches no case and the
        // rows keep their layout backgrounds.
        int secilen_tema = tema.getInt("theme", 0);

        switch (secilen_tema) {
            case 0:
                aq.id(R.id.imsak_rl).background(R.drawable.btn_home_components_t);
                aq.id(R.id.gunes_rl).background(R.drawable.btn_home_components_t);
                aq.id(R.id.ogle_rl).background(R.drawable.btn_home_components_t);
                aq.id(R.id.ikindi_rl).background(R.drawable.btn_home_components_t);
                aq.id(R.id.aksam_rl).background(R.drawable.btn_home_components_t);
                aq.id(R.id.yatsi_rl).background(R.drawable.btn_home_components_t);
                break;
            case 1:
                aq.id(R.id.imsak_rl).background(R.drawable.btn_home_components_b);
                aq.id(R.id.gunes_rl)
                        .background(R.drawable.btn_home_components_b);
                aq.id(R.id.ogle_rl).background(R.drawable.btn_home_components_b);
                aq.id(R.id.ikindi_rl)
                        .background(R.drawable.btn_home_components_b);
                aq.id(R.id.aksam_rl).background(R.drawable.btn_home_components_b);
                aq.id(R.id.yatsi_rl).background(R.drawable.btn_home_components_b);
                break;
            case 2:
                aq.id(R.id.imsak_rl).background(R.drawable.btn_home_components_k);
                aq.id(R.id.gunes_rl)
                        .background(R.drawable.btn_home_components_k);
                aq.id(R.id.ogle_rl).background(R.drawable.btn_home_components_k);
                aq.id(R.id.ikindi_rl)
                        .background(R.drawable.btn_home_components_k);
                aq.id(R.id.aksam_rl).background(R.drawable.btn_home_components_k);
                aq.id(R.id.yatsi_rl).background(R.drawable.btn_home_components_k);
                break;
            case 3:
                aq.id(R.id.imsak_rl).background(R.drawable.btn_home_components_m);
                aq.id(R.id.gunes_rl)
                        .background(R.drawable.btn_home_components_m);
                aq.id(R.id.ogle_rl).background(R.drawable.btn_home_components_m);
                aq.id(R.id.ikindi_rl)
                        .background(R.drawable.btn_home_components_m);
                aq.id(R.id.aksam_rl).background(R.drawable.btn_home_components_m);
                aq.id(R.id.yatsi_rl).background(R.drawable.btn_home_components_m);
                break;
        }

        // Outside this window the button keeps its layout background and opens KerahetVakti.
        if(CheckDates("2015-06-17", "2015-07-17")==true){
            // Inside the window the button shows the imsakiye background and, after setup, opens
            // Imsakiye with the chosen city under the "sehir" extra.
            kerahat_btn.setBackgroundResource(R.drawable.btn_imsakiye_t);
            kerahat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before setup this click does nothing, since there is no city to pass on.
                    if (!loadKurulumState().equals("")) {
                        Bundle bundle = getArguments();
                        String sehir_adi = bundle.getString("sehir_adi");
                        Intent i=new Intent(getActivity(), Imsakiye.class);
                        i.putExtra("sehir", sehir_adi);
                        startActivity(i);
                    }
                }
            });
        } else {
            kerahat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens KerahetVakti without extras and regardless of setup state.
                    startActivity(new Intent(getActivity(), KerahetVakti.class));
                }
            });
        }

    }

    /**
     * Returns true only when today is strictly after d1 and strictly before d2, both in
     * yyyy-MM-dd. Example: with "2015-06-17" and "2015-07-17", 2015-06-20 gives true, while
     * 2015-06-17 and 2015-07-17 themselves give false. A parse error leaves the result false.
     */
    public boolean CheckDates(String d1, String d2)
    {
        SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd");
        boolean b = false;
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dfDate2 = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting today and parsing it again drops the time of day, so all three dates compare
        // at midnight and the result depends only on the calendar date.
        String formattedTime =  dfDate2.format(date);


        try{
            if(dfDate.parse(formattedTime).before(dfDate.parse(d2)) && dfDate.parse(formattedTime).after(dfDate.parse(d1)))
            {
                b = true;
            }
            else
                b = false;
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Looks up the row whose tarih_l equals date and whose sehir_adi equals the city, and shows
     * its times. No match leaves the views unchanged; query errors are swallowed.
     */
    public void setTime(Long date, String sehir_adi) {
        String imsak, gunes, ogle, ikindi, aksam, yatsi;
        db = myDbHelper.getReadableDatabase();
        try {
            // The numeric date is concatenated into the SQL, while the city name goes in as a
            // bound argument.
            Cursor cursor = db
                    .rawQuery(
                            "SELECT * FROM ezanvakitleri WHERE tarih_l=" + date
                                    + " AND sehir_adi=?", new String[]{sehir_adi});
            if (cursor.moveToFirst()) {
                // Every matching row is written to the same views, so with duplicate rows the last
                // one is what stays on screen.
                while (cursor.isAfterLast() == false) {
                    // Columns 1–6 are read by position, so the table's column order decides which
                    // time lands in which view; column 0 is not read.
                    imsak = cursor.getString(1);
                    gunes = cursor.getString(2);
                    ogle = cursor.getString(3);
                    ikindi = cursor.getString(4);
                    aksam = cursor.getString(5);
                    yatsi = cursor.getString(6);
                    initTimesToGivenCity(imsak, gunes, ogle, ikindi, aksam, yatsi);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        // Closes the handle the helper returned, so each call to setTime opens and closes its own.
        db.close();
    } //Cursor ile verileri çektirme işlemi.

    @SuppressLint("SimpleDateFormat")
    public long giveDate() throws ParseException {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(sdf.format(cal.getTime()));
        return date.getTime();
    } //Sistemin tarih bilgisini alır.

    /**
     * Writes the six time strings into their value views. It applies the medium font to both value
     * and label views, so labels only get it when a row is found.
     */
    public void initTimesToGivenCity(String imsak, String gunes,
                                     String ogle, String ikindi, String aksam,
                                     String yatsi) {
        aq.id(R.id.imsak_saat_tv).text(imsak).typeface(tf);
        aq.id(R.id.gunes_saat_tv).text(gunes).typeface(tf);
        aq.id(R.id.ogle_saat_tv).text(ogle).typeface(tf);
        aq.id(R.id.ikindi_saat_tv).text(ikindi).typeface(tf);
        aq.id(R.id.aksam_saat_tv).text(aksam).typeface(tf);
        aq.id(R.id.yatsi_saat_tv).text(yatsi).typeface(tf);
        aq.id(R.id.imsak_tv).typeface(tf);
        aq.id(R.id.gunes_tv).typeface(tf);
        aq.id(R.id.ogle_tv).typeface(tf);
        aq.id(R.id.ikindi_tv).typeface(tf);
        aq.id(R.id.aksam_tv).typeface(tf);
        aq.id(R.id.yatsi_tv).typeface(tf);
    } //Eğer bir şehir seçilmiş ise o şehre ait verileri listeye yazdırma işlemi.

    /**
     * Returns the "kurulum" string from the "DefineEzan" preferences, or an empty string when
     * setup has never been saved; callers treat any non-empty value as setup done.
     */
    public String loadKurulumState() {
        // Load the setup state
        String key = "kurulum";
        SharedPreferences prefsLoad = getActivity().getSharedPreferences("DefineEzan", Context.MODE_PRIVATE);
        return prefsLoad.getString(key, ""); // empty string is the default value
    }

}
