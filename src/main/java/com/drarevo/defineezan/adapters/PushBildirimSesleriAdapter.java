/*
 * Lists sounds, given as reflected Field objects whose names are raw resource names, with a toggle
 * in each row to preview a sound and choose it as the push notification tone. Three
 * position-indexed lists hold each row's MediaPlayer, ToggleButton and name TextView. The
 * listeners set in getView read across all three, so starting one sound stops the others and
 * recolors every visible name. The chosen name is stored in the "pushsong" SharedPreferences under
 * "state" and is shown in cyan. releasePlayers is the only place the players are released.
 */
package com.drarevo.defineezan.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarevo.defineezan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class PushBildirimSesleriAdapter extends BaseAdapter {
    Context context;
    /**
     * Each field's name serves as the row's label, as the raw resource name, and as the saved tone
     * name.
     */
    Field[] data;
    private static LayoutInflater inflater = null;
    private ArrayList<MediaPlayer> players;
    private ArrayList<ToggleButton> playButtons;
    private ArrayList<TextView> nameViews;
    private View vi;
    private TextView text;
    private ToggleButton play_btn;
    private int poss = 0;

    private Typeface tf;

    // Constructor
    public PushBildirimSesleriAdapter(Context context, Field[] data) {
        // One slot a row, by position, filled when the row is bound
        players = new ArrayList<MediaPlayer>(Collections.<MediaPlayer>nCopies(data.length, null));
        playButtons = new ArrayList<ToggleButton>(Collections.<ToggleButton>nCopies(data.length, null));
        nameViews = new ArrayList<TextView>(Collections.<TextView>nCopies(data.length, null));
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // The typeface is loaded from assets again on every bind.
        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Light.ttf");

        // A recycled row view is reused, and a new one is inflated only when none is given.
        vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_ezan_bildirim_sesleri, null);
        }
        text = (TextView) vi.findViewById(R.id.song_name);
        text.setText(data[position].getName());
        text.setTypeface(tf);
        text.setTextSize(20);
        // Black is set first because a recycled TextView may still be cyan from the row it showed
        // before.
        text.setTextColor(Color.BLACK);

        if (loadPushSongName().equals(data[position].getName())) {
            text.setTextColor(Color.parseColor("#36C6D1"));
        }
        // nameViews, players and playButtons hold the row at each position. A recycled view leaves
        // the slot of the row it showed before, and a row's player is made once.
        Collections.replaceAll(nameViews, text, null);
        nameViews.set(position, text);

        // The raw resource is looked up by the field's name, so each field name must match a raw
        // resource in the package.
        int id = context.getResources().getIdentifier(data[position].getName(), "raw", context.getPackageName());
        if (players.get(position) == null)
            players.set(position, MediaPlayer.create(context, id));

        play_btn = (ToggleButton) vi.findViewById(R.id.play_btn);
        Collections.replaceAll(playButtons, play_btn, null);
        playButtons.set(position, play_btn);
        // The check state follows the player, so a recycled button does not show another row's
        // state. The button still carries its previous listener here, but that listener acts only
        // when isPressed is true, so this call changes nothing else.
        play_btn.setChecked(players.get(position).isPlaying());

        // The completion listener unchecks whichever button now fills this position's slot. It
        // skips the slot when it is null, because that row's view was recycled to another
        // position.
        players.get(position).setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if (playButtons.get(position) != null)
                            playButtons.get(position).setChecked(false);
                    }
                });

        play_btn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {

                        // isPressed separates a user tap from the setChecked calls this adapter
                        // makes itself, which also fire this listener.
                        if (isChecked && buttonView.isPressed()) {
                            // Stops every other playing sound. Pausing and seeking to 0 leaves
                            // each player ready for a later start. Unchecking those buttons fires
                            // their listeners, which do nothing because the buttons are not
                            // pressed.
                            for (int i = 0; i < players.size(); i++) {
                                if (players.get(i) != null && players.get(i).isPlaying()) {
                                    players.get(i).pause();
                                    players.get(i).seekTo(0);
                                    if (playButtons.get(i) != null)
                                        playButtons.get(i).setChecked(false);
                                }
                            }
                            // Starting a sound also saves it as the tone, shows a toast, and moves
                            // the cyan highlight to this row.
                            players.get(position).start();
                            PushBildirimSesleriAdapter.this.savePushSongName(data[position].getName());
                            toast("Bildirim tonu " + data[position].getName() + " olarak kayıt edildi.", parent);
                            // Every tracked name is reset to black before this row's name is
                            // colored, so only one name stays highlighted.
                            for (int i = 0; i < nameViews.size(); i++) {
                                if (nameViews.get(i) != null)
                                    nameViews.get(i).setTextColor(Color.BLACK);
                            }
                            nameViews.get(position).setTextColor(
                                    Color.parseColor("#36C6D1"));
                        } else {
                            // Unchecking by a tap stops this row's sound by pausing it and
                            // rewinding to the start.
                            if (buttonView.isPressed()) {
                                if (players.get(position).isPlaying()) {
                                    players.get(position).pause();
                                    players.get(position).seekTo(0);
                                }
                            }
                        }
                    }
                });
        return vi;
    }

    /** Releases the rows' players, when the screen is destroyed. */
    public void releasePlayers() {
        for (MediaPlayer player : players) {
            if (player != null)
                player.release();
        }
    }

    public void savePushSongName(String value) {
        SharedPreferences prefs = context
                .getSharedPreferences("pushsong", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String state = "state";
        editor.putString(state, value);
        // commit writes synchronously, so a later loadPushSongName call, such as the next bind,
        // sees the new name.
        editor.commit();
    }

    public String loadPushSongName() {
        SharedPreferences prefs = context
                .getSharedPreferences("pushsong", Context.MODE_PRIVATE);
        String state = "state";
        // Returns "ses1" when no tone has been saved yet.
        String name = prefs.getString(state, "ses1");
        return name;
    }

    /**
     * Inflates the custom_toast layout, using the toast_layout_root view found inside the given
     * ViewGroup as its root, sets the message, and shows it briefly in the middle of the screen.
     */
    public void toast(String val, ViewGroup vi) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) vi.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(val);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
