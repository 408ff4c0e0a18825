/*
 * Lists date strings, one row each: characters 8 and 9 of the string are shown large as the day,
 * the whole string below. Tapping a day turns every tracked day view white, gives the tapped one
 * the green rounded background and stores its day. A row whose day equals the stored day, at first
 * today's two-digit day of month, is drawn highlighted when bound.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevo.defineezan.R;

import java.util.ArrayList;
import java.util.Calendar;

public class EzanVakitleriAdapter extends BaseAdapter {
    private Context context;
    private static LayoutInflater inflater = null;
    private Typeface tf;
    private ArrayList<TextView> tv_array= new ArrayList<>();
    private ArrayList<String> data;
    private String checked_day;
    public EzanVakitleriAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data=data;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Calendar calendar= Calendar.getInstance();
        // Zero-padded to two digits so it compares equal to getDayOfDate output, e.g. day 7
        // becomes "07".
        checked_day=String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
    }
    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public String getItem(int position) {
        return data.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        // A new view is inflated on every call and convertView is not reused.
        View v = inflater.inflate(R.layout.row_ezan_bildirimleri, null);
        final ViewHolder holder=new ViewHolder();
        holder.date_tv = (TextView) v.findViewById(R.id.date_tv);
        holder.full_date = (TextView) v.findViewById(R.id.full_date);
        holder.date_tv.setText(getDayOfDate(data.get(position)));
        holder.date_tv .setTypeface(tf);
        holder.date_tv.setTextColor(Color.BLACK);
        holder.date_tv.setTextSize(24);
        holder.date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<tv_array.size();i++){
                    tv_array.get(i).setBackgroundColor(Color.WHITE);
                }
                holder.date_tv.setBackgroundResource(R.drawable.rounded_corner_yesil);
                // Later binds highlight the row with this day; rows already on screen were only
                // reset to white.
                checked_day=getDayOfDate(data.get(position));
            }
        });

        if(getDayOfDate(data.get(position)).equals(checked_day)){
            holder.date_tv.setBackgroundResource(R.drawable.rounded_corner_yesil);
        }
        // Grows by one on every bind so the click handler can clear all day views it has seen.
        tv_array.add(holder.date_tv);

        holder.full_date.setText(data.get(position));

        return v;
    }
    public String getDayOfDate(String date) {
        // Needs a string of at least 10 characters; a shorter one makes substring throw.
        return date.substring(8, 10);
    }

    class ViewHolder {
        TextView date_tv;
        TextView full_date;
    }

}
