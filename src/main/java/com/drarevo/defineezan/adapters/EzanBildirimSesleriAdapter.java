/*
 * Builds one list row per entry of a reflected Field array. Each row shows the field's name and a
 * toggle that plays the raw resource of that name, and the name saved for one prayer slot, chosen
 * by the constructor's pos, is highlighted. getView fills three position-indexed lists (players,
 * toggles, name views) that the check listeners share. A user check stops any playing sound and
 * unchecks its toggle, starts this row's sound, saves the row's name through saveSongs and
 * recolours the names. Saved names live in SharedPreferences, one file per slot 0 to 5, read back
 * by getSongName; players are released only in releasePlayers.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarevo.defineezan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class EzanBildirimSesleriAdapter extends BaseAdapter {
    Context context;
    /**
     * Static, so it is shared by every instance and each constructor call overwrites it with an
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Reloaded from assets on every getView call rather than once.
     */
    private Typeface tf;
    private View vi;
    /**
     * Indexed by row position: players, playButtons and the click handlers all use position to
     * pick a player and its toggle. A slot stays null until its row is bound.
     */
    private ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>(); //ses çalacak
    private ArrayList<ToggleButton> playButtons = new ArrayList<ToggleButton>(); //diğer button çalarken onları pasifleştirmek için
    /**
     * Appended on every bind, recycled views included, so the same TextView can appear more than
     * once; the recolour loops only need each name on screen to be somewhere in it.
     */
    private ArrayList<TextView> nameViews = new ArrayList<TextView>();

    /**
     * Each field's name is used both as the row label and as the name of a raw resource in the app
     * package.
     */
    Field[] data;
    /**
     * Slot 0 to 5 that picks the preferences file; any other value makes saveSongs write nothing
     * and getSongName return "error".
     */
    private int prayer = 0;

    /**
     * pos becomes the prayer slot for every row, so the whole list edits one slot's saved name.
     */
    public EzanBildirimSesleriAdapter(Context context, Field[] data, int pos) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prayer = pos;
    }

    @Override
    public int getCount() {
        // One row per field; an empty array gives an empty list.
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        View vi = convertView;
        // A recycled view is reused as is; its text, colour and toggle are all set again below.
        if (vi == null)
            vi = inflater.inflate(R.layout.row_ezan_bildirim_sesleri, null);
        final TextView text = (TextView) vi.findViewById(R.id.song_name);
        text.setText(data[position].getName());
        text.setTypeface(tf);
        text.setTextSize(20);
        text.setTextColor(Color.BLACK);
        // Highlight rule: if the saved name for the slot equals this field's name, the label turns
        // teal. With nothing saved the default "ses1" is read, so a field named ses1 is
        // highlighted.
        if (getSongName(prayer).equals(data[position].getName())) {
            text.setTextColor(Color.parseColor("#36C6D1"));
        }
        nameViews.add(text);

        RelativeLayout a_layout = (RelativeLayout) vi.findViewById(R.id.song_rl);
        // Resolved by name on each bind; getIdentifier returns 0 when no raw resource has that
        // name.
        int id = context.getResources().getIdentifier(data[position].getName(), "raw", context.getPackageName());
        // the player for this row is created only when it does not exist yet
        try {
            // get throws for a position not reached yet, or for a slot left empty when a later row
            // was built first; the list is filled up to this position, so its index is the position.
            players.get(position).isPlaying();
        } catch (Exception e) {
            // Pads with nulls so set(position) is in range, e.g. a first bind of position 3 on an
            // empty list adds four nulls (indexes 0 to 3) and then fills index 3.
            while (players.size() <= position)
                players.add(null);
            players.set(position, MediaPlayer.create(context, id));
        }
        // Logs how many toggle slots exist before this bind.
        Log.i("pos", String.valueOf(playButtons.size()));
        // A recycled view's toggle leaves the slot of the row it showed before.
        Collections.replaceAll(playButtons, (ToggleButton) vi.findViewById(R.id.play_btn), null);
        try {
            // Throws for a position beyond the list. Otherwise the stored toggle (or empty slot) is
            // replaced by the one in the current, possibly recycled, view, so later callbacks
            // reach the button on screen.
            playButtons.get(position);
            playButtons.set(position, (ToggleButton) vi.findViewById(R.id.play_btn));
            // Listener reads players, playButtons and nameViews at click time, so it always sees
            // the current lists.
            playButtons.get(position).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                @Override
                                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                    // isPressed limits this to a user tap; the
                                                                    // programmatic setChecked calls in the loop below,
                                                                    // after the bind and on completion, fire this
                                                                    // listener too but do nothing here.
                                                                    if (isChecked && buttonView.isPressed()) {
                                                                        // Stops every other playing sound and rewinds it, so
                                                                        // only one row plays at a time; null slots are rows
                                                                        // never bound.
                                                                        for (int i = 0; i < players.size(); i++) {
                                                                            if (players.get(i) != null && players.get(i).isPlaying()) {
                                                                                players.get(i).pause();
                                                                                players.get(i).seekTo(0);
                                                                                // The slot can be null when its toggle was moved to
                                                                                // another row by recycling.
                                                                                if (playButtons.get(i) != null)
                                                                                    playButtons.get(i).setChecked(false);
                                                                            }
                                                                        }
                                                                        // Playing a sound also makes it the saved choice for
                                                                        // the slot.
                                                                        players.get(position).start();
                                                                        String txt = text.getText().toString();
                                                                        // The label text equals the field name, so this
                                                                        // stores the same name that getSongName compares
                                                                        // against on later binds.
                                                                        saveSongs(prayer, txt);
                                                                        // Every tracked name goes black first, then only
                                                                        // this row turns teal.
                                                                        for (int i = 0; i < nameViews.size(); i++) {
                                                                            nameViews.get(i).setTextColor(Color.BLACK);
                                                                        }
                                                                        text.setTextColor(Color.parseColor("#36C6D1"));


                                                                    } else if (buttonView.isPressed() && players.get(position).isPlaying()) {
                                                                        players.get(position).pause();
                                                                        players.get(position).seekTo(0);
                                                                    }
                                                                }


                                                            }
            );
        } catch (Exception e) {
            // First bind of this position: the list is filled up to it and the toggle gets the
            // same listener as above.
            while (playButtons.size() <= position)
                playButtons.add(null);
            // Same padding as for players; slots for positions not yet bound stay null and the
            // listener loops skip them.
            playButtons.set(position, (ToggleButton) vi.findViewById(R.id.play_btn));
            playButtons.get(position).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                @Override
                                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                    if (isChecked && buttonView.isPressed()) {

                                                                        for (int i = 0; i < players.size(); i++) {

                                                                            if (players.get(i) != null && players.get(i).isPlaying()) {
                                                                                players.get(i).pause();
                                                                                players.get(i).seekTo(0);
                                                                                if (playButtons.get(i) != null)
                                                                                    playButtons.get(i).setChecked(false);
                                                                            }

                                                                        }
                                                                        // This row's player exists, since the player block
                                                                        // above has already filled this position.
                                                                        players.get(position).start();

                                                                        String txt = text.getText().toString();
                                                                        saveSongs(prayer, txt);
                                                                        for (int i = 0; i < nameViews.size(); i++) {
                                                                            nameViews.get(i).setTextColor(Color.BLACK);
                                                                        }
                                                                        text.setTextColor(Color.parseColor("#36C6D1"));


                                                                    } else if (buttonView.isPressed() && players.get(position).isPlaying()) {
                                                                        players.get(position).pause();
                                                                        players.get(position).seekTo(0);
                                                                    }
                                                                }
                                                            }


            );
        }
        // The toggle shows whether this row's sound plays, also in a recycled view.
        playButtons.get(position).setChecked(players.get(position).isPlaying());
        // Replaced on each bind so it always refers to this position; when the sound ends, the
        // toggle in that slot is unchecked.
        players.get(position).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                      @Override
                                                      public void onCompletion(MediaPlayer mp) {
                                                          // Null when the view that held this toggle was
                                                          // recycled to another row and cleared by replaceAll.
                                                          if (playButtons.get(position) != null)
                                                              playButtons.get(position).setChecked(false);
                                                      }
                                                  }
        );

        return vi;
    }


    /**
     * Releases the rows' players, when the list is closed.
     */
    public void releasePlayers() {
        // Null slots, left for rows never bound, are skipped; the list keeps the released players.
        for (MediaPlayer player : players) {
            if (player != null)
                player.release();
        }
    }

    /*
         saveSong, loadSong fonksiyonlari sharedPref kullanıldı seçilen sesi kaydetmek ve okumak icin
      */
    public void saveImsakSongName(String value) {
        // Each prayer has its own preferences file with the single key "state".
        // commit writes synchronously.
        SharedPreferences pref = context.getSharedPreferences("ImsakSongName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("state", value);
        editor.commit();
    }

    public String loadImsakSongName() {
        SharedPreferences pref = context.getSharedPreferences("ImsakSongName", Context.MODE_PRIVATE);
        // Returns "ses1" when nothing has been saved for this slot.
        String name = pref.getString("state", "ses1");
        return name;
    }

    /**
     * Same pattern as the Imsak pair, with its own file and the same "state" key and "ses1"
     * default; so are the four pairs below.
     */
    public void saveGunesSongName(String value) {
        SharedPreferences pref = context.getSharedPreferences("GunesSongName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("state", value);
        editor.commit();
    }

    public String loadGunesSongName() {
        SharedPreferences pref = context.getSharedPreferences("GunesSongName", Context.MODE_PRIVATE);
        String name = pref.getString("state", "ses1");
        return name;
    }

    public void saveOgleSongName(String value) {
        SharedPreferences pref = context.getSharedPreferences("OgleSongName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("state", value);
        editor.commit();
    }

    public String loadOgleSongName() {
        SharedPreferences pref = context.getSharedPreferences("OgleSongName", Context.MODE_PRIVATE);
        String name = pref.getString("state", "ses1");
        return name;
    }

    public void saveIkindiSongName(String value) {
        SharedPreferences pref = context.getSharedPreferences("IkindiSongName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("state", value);
        editor.commit();
    }

    public String loadIkindiSongName() {
        SharedPreferences pref = context.getSharedPreferences("IkindiSongName", Context.MODE_PRIVATE);
        String name = pref.getString("state", "ses1");
        return name;
    }

    public void saveAksamSongName(String value) {
        SharedPreferences pref = context.getSharedPreferences("AksamSongName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("state", value);
        editor.commit();
    }

    public String loadAksamSongName() {
        SharedPreferences pref = context.getSharedPreferences("AksamSongName", Context.MODE_PRIVATE);
        String name = pref.getString("state", "ses1");
        return name;
    }

    public void saveYatsiSongName(String value) {
        SharedPreferences pref = context.getSharedPreferences("YatsiSongName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("state", value);
        editor.commit();
    }

    public String loadYatsiSongName() {
        SharedPreferences pref = context.getSharedPreferences("YatsiSongName", Context.MODE_PRIVATE);
        String name = pref.getString("state", "ses1");
        return name;
    }

    /**
     * Dispatches a slot number to its save method; a pos outside 0 to 5 matches no case and saves
     * nothing.
     */
    public void saveSongs(int pos, String name) {
        switch (pos) {
            case 0:
                saveImsakSongName(name); //imsak
                break;
            case 1:
                saveGunesSongName(name); //Gunes
                break;
            case 2:
                saveOgleSongName(name); //Ogle
                break;
            case 3:
                saveIkindiSongName(name); //İkindi
                break;
            case 4:
                saveAksamSongName(name); //Aksam
                break;
            case 5:
                saveYatsiSongName(name); //Yatsi
                break;
        }
    }

    public String getSongName(int pos) {
        // Stays "error" when pos matches no case.
        String s = "error";
        switch (pos) {
            case 0:
                s = loadImsakSongName();
                break;
            case 1:
                s = loadGunesSongName();
                break;
            case 2:
                s = loadOgleSongName();
                break;
            case 3:
                s = loadIkindiSongName();
                break;
            case 4:
                s = loadAksamSongName();
                break;
            case 5:
                s = loadYatsiSongName();
                break;
        }
        return s;
    }

    /**
     * Shows val in the custom_toast layout, centred, for the short duration.
     */
    public void toast(String val, ViewGroup vi) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) vi.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(val);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
