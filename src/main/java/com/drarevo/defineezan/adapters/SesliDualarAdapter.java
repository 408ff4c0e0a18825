/*
 * Lists items that each have a name and an mp3 file kept at /defineezan/data/seslidua/<name>.mp3
 * on external storage, letting a row play its file or download it. For each row, getView binds the
 * title and a fresh MediaPlayer, then a play toggle and a download button, and ends with
 * checkPosFileIsExists, which shows only one of the two. Three lists indexed by row position hold
 * the players and the buttons, and exist_pos records which rows have a file. A confirmed download
 * runs DownloadPdfFromURL, which finds its row through the shared pos field. When the task ends,
 * it recreates that row's player and redraws its buttons.
 */
package com.drarevo.defineezan.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarevo.defineezan.R;
import com.drarevo.defineezan.objects.SesliDualarObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SesliDualarAdapter extends BaseAdapter {

	Context context;	
	/**
	 * Static, so every instance shares one inflater, and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<SesliDualarObject> data = new ArrayList<SesliDualarObject>();
	/**
	 * These three lists rely on index == row position. getView appends a new entry when
	 * get(position) throws, after empty places for lower positions not drawn yet.
	 */
	private ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ArrayList<ToggleButton> playButtons=new ArrayList<ToggleButton>();
	private ArrayList<Button> downloadButtons=new ArrayList<Button>();
	private Typeface tf;
	private ProgressDialog pDialog;
	/**
	 * Row view of the latest getView call, kept between calls only as a field.
	 */
	private View vi;
	/**
	 * Position last set by getView or by a download click. DownloadPdfFromURL reads it for the
	 * file name and the row to update, and checkPosFileIsExists reads it in place of its argument.
	 */
	private int pos;
	

	/**
	 * Positions whose mp3 exists, stored as decimal strings (row 3 is "3"). Entries are added in
	 * the constructor and after a download, and none are removed.
	 */
	private ArrayList<String> exist_pos=new ArrayList<String>();
	/**
	 * Checks the storage once per item, so a file that appears later is known only through a
	 * download that adds its position.
	 */
	public SesliDualarAdapter(Context context, ArrayList<SesliDualarObject> data) {
		this.context = context;	
		this.data=data;		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i=0;i<data.size();i++)
		{
			if(checkMedia(i))
				exist_pos.add(String.valueOf(i));
		}
	}


	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Each call rebinds every part of the row for this position, so a recycled convertView carries
	 * nothing from its old row except what the button lists still point to.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		pos=position;		
		
		// Loaded from assets again on every call.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.sesli_dualar_custom_row, null);		
		
		final TextView text = (TextView) vi.findViewById(R.id.song_name);
		text.setText(data.get(position).getName());
		text.setTypeface(tf);
		text.setTextSize(20);
		text.setTextColor(Color.BLACK);
		
		
		// Built from the item name, so an item named "A" maps to /defineezan/data/seslidua/A.mp3
		// under the external storage root.
		File mp3File = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/"+data.get(position).getName()+".mp3");
		Uri mp3Uri = Uri.fromFile(mp3File);
		
		/* Odiyo icin */
		try
		{
			// This throws IndexOutOfBoundsException on a position's first visit, which sends
			// control to the catch that appends. On later visits, a playing player is rewound and
			// its toggle unchecked before the player is released and replaced.
			players.get(position);			

			if (players.get(position) != null && players.get(position).isPlaying()) 
			{
		    	players.get(position).pause();
		        players.get(position).seekTo(0);
		        if (playButtons.get(position) != null)
		        	playButtons.get(position).setChecked(false);
		    }
		    // MediaPlayer.create returns null if the file cannot be opened. Entries for rows that
		    // are not downloaded may therefore be null, which is why they are checked for null.
		    if (players.get(position) != null)
		    	players.get(position).release();
		    players.set(position, MediaPlayer.create(context, mp3Uri));
		    if (players.get(position) != null)
			players.get(position).setOnCompletionListener(new OnCompletionListener() {
		        // Unchecks whatever toggle is stored for this position when playback ends, if one
		        // is still stored there.
		        public void onCompletion(MediaPlayer mp) {		        	
		        	if (playButtons.get(position) != null)
		        		playButtons.get(position).setChecked(false);			        	
		        }
		    });	
		}
		catch(Exception o)
		{
			// Pads lower positions that were not drawn yet. With three players and position 5,
			// this adds null at 3 and 4, then the new player lands at 5.
			while (players.size() < position)
				players.add(null);
			players.add(MediaPlayer.create(context, mp3Uri));
			
		}

		
		
				
		/* Odiyoyu oynatma ve pause icin buton dinleyicisi */
		// A recycled row's toggle belongs to this position alone now: the position it showed
		// before loses it, and it shows this row's new player, which is not playing.
		int shown = playButtons.indexOf(vi.findViewById(R.id.play_btn));
		if (shown != -1)
			playButtons.set(shown, null);
		((ToggleButton) vi.findViewById(R.id.play_btn)).setChecked(false);
		try
		{
			// Throws on a position's first visit, like players.get above, so that the catch
			// appends.
			playButtons.get(position);
			
			playButtons.set(position, (ToggleButton) vi.findViewById(R.id.play_btn));
			playButtons.get(position).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
					// The isPressed test limits this to the user's own taps. The setChecked(false)
					// calls made by the loop below, by completion listeners and by getView also
					// fire this listener, and they are ignored here.
					if (isChecked && buttonView.isPressed()) 
					{
						// Pauses every other playing player and unchecks its toggle, so at most
						// one row plays at a time. A paused player keeps its position.
						for(int i=0;i<players.size();i++){
							MediaPlayer mp = players.get(i);
					        if (null != mp && mp.isPlaying()) {
					                mp.pause();
					                if (playButtons.get(i) != null)
					                	playButtons.get(i).setChecked(false);
					            }
					        }
						
				
						Log.i("clicked_pos", String.valueOf(position));
						players.get(position).start();
					}
					else
					{
						// When the user unchecks the toggle, playback pauses without a rewind, so
						// checking it again resumes.
						if(buttonView.isPressed())
						{			
					        if (players.get(position).isPlaying()) 
					        {
					        	players.get(position).pause();
					        }
						}
					}
				}	
			});
		}
		catch (Exception o)
		{
			
			// The same padding as for players keeps playButtons.get(position) aligned with the row
			// position.
			while (playButtons.size() < position)
				playButtons.add(null);
			playButtons.add((ToggleButton)(vi.findViewById(R.id.play_btn)));			
			playButtons.get(position).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
					if (isChecked && buttonView.isPressed()) 
					{
						for(int i=0;i<players.size();i++){
							MediaPlayer mp = players.get(i);
					        if (null != mp && mp.isPlaying()) {
					                mp.pause();
					                if (playButtons.get(i) != null)
					                	playButtons.get(i).setChecked(false);
					            }
					        }
						
					
						Log.i("clicked_pos", String.valueOf(position));
						players.get(position).start();
					}
					else
					{						
						if(buttonView.isPressed())
						{				
					        if (players.get(position).isPlaying()) 
					        {
					        	players.get(position).pause();
					        }
						}					
					}				
				}	
			});
		}	
		
		
		
		
		
		/* Download icin buton dinleyicisi */
		try
		{
			// Throws on a position's first visit, which sends control to the catch that appends.
			downloadButtons.get(position);
			downloadButtons.set(position, (Button) vi.findViewById(R.id.download_btn));
			downloadButtons.get(position).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) 
				{	
					// The task takes only the URL, so it learns the target row from pos. The field
					// must name this row when the task runs.
					pos=position;
					// Only a connected or connecting network leads to the confirm dialog. Without
					// one, a centered custom toast is shown.
					if(isOnline())
					{   
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
						{
							@Override
						    public void onClick(DialogInterface dialog, int which) 
							{
						        // Only the positive button starts the download. The negative
						        // button leaves the dialog to close with nothing started.
						        switch (which)
						        {
							        case DialogInterface.BUTTON_POSITIVE:					        	

							        	/* download et */
							        	new DownloadPdfFromURL().execute(data.get(pos).getUrl());
										
							            break;
							        default:
							            break;
						        }
						    }
						};
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("İndirme işlemini onaylıyor musunuz ?").setPositiveButton("Evet", dialogClickListener)
								.setNegativeButton("Hayır", dialogClickListener).show();
						
					} 
					else 
					{
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) parent.findViewById(R.id.toast_layout_root));

						TextView text = (TextView) layout.findViewById(R.id.text);
						text.setText("Lütfen indirebilmek için internet bağlantınızı aktif hale getiriniz.");

						Toast toast = new Toast(context);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(layout);
						toast.show();
					}						
					
				}	
			});
		}
		catch(Exception o)
		{
			// The same padding as for players, so the new button sits at index position.
			while (downloadButtons.size() < position)
				downloadButtons.add(null);
			downloadButtons.add((Button) (vi.findViewById(R.id.download_btn)));
			downloadButtons.get(position).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {					
					pos=position;
					if(isOnline())
					{   
						
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
						{
					        @Override
					        public void onClick(DialogInterface dialog, int which) 
					        {
					            switch (which) 
					            {
						            case DialogInterface.BUTTON_POSITIVE:		
						            	
					
							        	/* download et */
							        	new DownloadPdfFromURL().execute(data.get(pos).getUrl());
								            break;
								        default:
								            break;
					            }
					        }
					    };
					    
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("İndirme işlemini onaylıyor musunuz ?").setPositiveButton("Evet", dialogClickListener)
						    .setNegativeButton("Hayır", dialogClickListener).show();

						
						
					} else {
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) parent.findViewById(R.id.toast_layout_root));

						TextView text = (TextView) layout.findViewById(R.id.text);
						text.setText("Lütfen indirebilmek için internet bağlantınızı aktif hale getiriniz.");

						Toast toast = new Toast(context);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(layout);
						toast.show();
					}						
					
				}	
			});
		}
			
		
		// Must run last, because it indexes both downloadButtons and playButtons at this position,
		// and the blocks above are what put an entry there.
		checkPosFileIsExists(position);
		return vi;
	}

	
	private boolean fileExist(String fileDirectory){
	    File file = new File(fileDirectory);
	    if(file.exists()){
	        return true;
	    }else{
	        return false;
	    }
	}


	/**
	 * Rebuilds the same path as getView from the item name and reports whether that file exists
	 * right now.
	 */
	public boolean checkMedia(int position)
	{
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/"+data.get(position).getName()+".mp3";
		return fileExist(path);		
	}
	
	/**
	 * Shows either the play toggle or the download button, never both. Membership is checked for
	 * pos, which both callers set to position before the call.
	 */
	public void checkPosFileIsExists(int position)
	{
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/"+data.get(position).getName()+".mp3";
		
		if(exist_pos.contains(String.valueOf(pos)))
		{
			Log.i("pos", data.get(position).getName() );
			downloadButtons.get(position).setVisibility(View.GONE);
			playButtons.get(position).setVisibility(View.VISIBLE);
			playButtons.get(position).setBackgroundResource(R.drawable.toggle_sesli_dua_t);
		}
		else
		{
			downloadButtons.get(position).setVisibility(View.VISIBLE);
			playButtons.get(position).setVisibility(View.GONE);
			downloadButtons.get(position).setBackgroundResource(R.drawable.btn_prayervideo_download_t);					
			Log.i("pos_not", data.get(position).getName());
		}		
	}
	
	/**
	 * Reports only the device's network state and does not reach any server.
	 */
	public boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Downloads f_url[0] to the mp3 path of row pos, with a blocking horizontal progress dialog
	 * from 0 to 100.
	 */
	class DownloadPdfFromURL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute()
		{		
			
			super.onPreExecute();
			// Kept in a field so that onProgressUpdate and onPostExecute reach the same dialog.
			// Because it cannot be cancelled, the list stays blocked until the task ends.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Dosya indiriliyor. Lütfen bekleyiniz...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			
			// Creates the whole directory chain before doInBackground opens the output file inside
			// it.
			File FileDirectory=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/");	 
			FileDirectory.mkdirs();			 
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {

				URL url = new URL(f_url[0]);				
				// This connection is used only for the content length. The bytes are read through
				// a second connection opened by url.openStream().
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(),8192);
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/"+data.get(pos).getName()+".mp3");
				// This local buffer shadows the adapter's data list for the rest of the try block.
				// The list is read on the line above, and again in the catch, where the buffer is
				// out of scope.
				byte data[] = new byte[1024];

				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Computed as a long before the cast. For example, 300000 of 1200000 bytes
					// gives 300000*100/1200000 = 25.
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
				// A download that broke off leaves no partial file to be played as the prayer.
				new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/"+data.get(pos).getName()+".mp3").delete();
			}
			// The result is not used, and onPostExecute reads pos instead.
			return null;
		}
		/**
		 * Runs on the UI thread with the percentage string that publishProgress sent.
		 */
		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}
		@Override
		protected void onPostExecute(String file_url) {			
			pDialog.dismiss();			
		
			File mp3File = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/defineezan/data/seslidua/"+data.get(pos).getName()+".mp3");
			Uri mp3Uri = Uri.fromFile(mp3File);
			// Mark the row, if its file came, before checkPosFileIsExists so it switches to the
			// play toggle.
			if (checkMedia(pos))
				exist_pos.add(String.valueOf(pos));
			// Keeps this row's number for the completion listener, so a later change to pos does
			// not move it to another row.
			final int done = pos;
			
			/* Odiyo icin */
			try
			{
				// Throws if the row was never drawn, which skips the player swap. The row's
				// buttons are then still updated below.
				players.get(pos);
				
				try 
				{
					// The old entry is null when the file was missing at draw time. The empty
					// catch swallows the resulting exception.
					if (players.get(pos).isPlaying()) 
					{
					players.get(pos).pause();
			        players.get(pos).seekTo(0);
			        playButtons.get(pos).setChecked(false);
			    }}
				catch(Exception t){}
				
				
			    // If the download failed and the file was deleted, create returns null. The next
			    // line then throws into the outer catch, which leaves the row showing its download
			    // button.
			    players.set(pos, MediaPlayer.create(context, mp3Uri));
				players.get(pos).setOnCompletionListener(new OnCompletionListener() {
			        public void onCompletion(MediaPlayer mp) {		        	

				    		    // The downloaded row's toggle, if the row is still shown.
				    		    if (playButtons.get(done) != null)
				    		    	playButtons.get(done).setChecked(false);
			        			        	
			        }
			    });	
			}
			catch(Exception io)
			{			
				
			}
			// Indexes both button lists at pos, so the row must have been drawn.
			checkPosFileIsExists(pos);
		}
	}
}
