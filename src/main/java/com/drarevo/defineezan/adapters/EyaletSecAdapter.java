/*
 * Adapter for picking a state from a list, one toggle button per row. Each getView inflates a row,
 * writes the name and three id strings into its text views, and registers the toggle in arrBtn.
 * Checking a toggle unchecks every registered toggle, re-checks the tapped one, reads the ids back
 * from its row, starts IlceSec with ulke_id and diyanet_eyalet_id, and finishes the host, so the
 * context must be an Activity. async_post sends a city id pair to Utils.post_url with the AQuery
 * of the most recent getView.
 */
package com.drarevo.defineezan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.activities.IlceSec;
import com.drarevo.defineezan.objects.EyaletObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EyaletSecAdapter extends ArrayAdapter<EyaletObject> {

    /**
     * Grows by one on every getView call and is never trimmed, so it also holds toggles of rows
     * rebuilt while scrolling; the uncheck loop walks all of them.
     */
    private ArrayList<ToggleButton> arrBtn = new ArrayList<ToggleButton>();
    private final Context context;
    private final ArrayList<EyaletObject> values;
    private static LayoutInflater inflater = null;
    private View vi;
    private Typeface tf;
    private AQuery aq;
    /**
     * Set when a toggle is checked; only ulke_id and diyanet_eyalet_id are passed to IlceSec.
     */
    private String id, diyanet_eyalet_id, ulke_id;
    private JSONArray message;

    public EyaletSecAdapter(Context context, ArrayList<EyaletObject> values) {
        super(context, R.layout.row_eyalet_sec, values);
        this.context = context;
        this.values = values;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");


        View view = inflater.inflate(R.layout.row_eyalet_sec, null);
         // final so the checked-change listener can read this row's views.
         final SehirHolder holder = new SehirHolder();
        holder.eyaletName = (TextView) view.findViewById(R.id.eyalet_tv);
        holder.id = (TextView) view.findViewById(R.id.id);
        holder.ulke_id = (TextView) view.findViewById(R.id.ulke_id);
        holder.diyanet_eyalet_id = (TextView) view.findViewById(R.id.diyanet_eyalet_id);
        holder.checkButton = (ToggleButton) view.findViewById(R.id.eyalet_btn);
        arrBtn.add(holder.checkButton);


        view.setTag(holder);
        aq = new AQuery(view);
        // The ids are written into the row's text views so the listener can read them back at 603
        // to 605.
        aq.id(holder.eyaletName).text(values.get(position).getName()).typeface(tf).textColor(Color.BLACK).textSize(16);
        aq.id(holder.id).text(values.get(position).getId());
        aq.id(holder.diyanet_eyalet_id).text(values.get(position).getDiyanet_eyalet_id());
        aq.id(holder.ulke_id).text(values.get(position).getUlke_id());



        holder.checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking fires each toggle's listener with false, which this branch ignores.
                if (isChecked) {

                    // keep only the tapped button checked
                    for (int i = 0; i < arrBtn.size(); i++) {

                        arrBtn.get(i).setChecked(false);

                    }
                    buttonView.setChecked(true);
                    // aq is the field that the latest getView reassigned, but aq.id given a View
                    // selects that view itself, so these reads come from the tapped row.
                    id = aq.id(holder.id).getText().toString();
                    diyanet_eyalet_id = aq.id(holder.diyanet_eyalet_id).getText().toString();
                    ulke_id = aq.id(holder.ulke_id).getText().toString();
                    Intent i = new Intent(getContext(), IlceSec.class);
                    i.putExtra("ulke_id", ulke_id);
                    i.putExtra("diyanet_eyalet_id", diyanet_eyalet_id);
                    // The new screen is started before this one finishes; the cast throws
                    // ClassCastException if the adapter was built with a non-Activity context.
                    context.startActivity(i);
                    ((Activity) context).finish();
                }
            }
        });
        return view;

    }

    /**
     * Needs getView to have run at least once, since aq is only set there.
     */
    public void async_post(String sehir_id, String diyanet_sehir_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sehir_id", sehir_id);
        params.put("diyanet_sehir_id", diyanet_sehir_id);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

            }
        };

        // type(JSONObject.class) makes AQuery parse the reply as a JSON object before calling the
        // callback.
        cb.url(Utils.post_url).type(JSONObject.class).params(params);

        aq.ajax(cb);

    }

    static class SehirHolder {

        ToggleButton checkButton;
        TextView eyaletName,
                id,
                ulke_id,
                diyanet_eyalet_id;

    }
}
