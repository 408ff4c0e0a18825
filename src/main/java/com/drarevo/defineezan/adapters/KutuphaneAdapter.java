/*
 * Shows one row per KutuphaneObject with its name and cover. It lets the user download, open or
 * delete a PDF named after the object, stored under defineezan/data/pdf on external storage.
 * getView draws a row opaque when that file exists and transparent otherwise, and records each
 * row's layout in rl_list so dialogs and the download task can restyle it later. A row click
 * stores its position in Utils.posi, then offers a download dialog when the file is absent or a
 * read/delete dialog when it is present. DownloadPdfFromURL writes the file with progress,
 * restyles the row and opens the file in PDFViewerActivity.
 */
package com.drarevo.defineezan.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.drarevo.defineezan.PDFViewerActivity;
import com.drarevo.defineezan.R;
import com.drarevo.defineezan.Utils;
import com.drarevo.defineezan.objects.KutuphaneObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class KutuphaneAdapter extends ArrayAdapter<KutuphaneObject> {

	private final Context context;
	private final ArrayList<KutuphaneObject> values;
	/**
	 * The last parent passed to getView. toast inflates its layout against it, so toast relies on
	 * getView having run first.
	 */
	private ViewGroup parentV;
	/**
	 * listAq is created anew on each getView call. aq is that instance recycled onto the current
	 * row, and the dialog listeners also use it.
	 */
	private AQuery aq, listAq;
	private Typeface tf;
	/**
	 * Indexed by list position; positions that have not been drawn yet hold null.
	 */
	private ArrayList<RelativeLayout> rl_list = new ArrayList<RelativeLayout>();
	private SQLiteDatabase db;
	/**
	 * Created in onPreExecute and then used by onProgressUpdate and onPostExecute of the same
	 * task.
	 */
	private ProgressDialog pDialog;

	public KutuphaneAdapter(Context context, ArrayList<KutuphaneObject> values) {
		super(context, R.layout.kutuphane_custom_row, values);
		this.context = context;
		this.values = values;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		parentV = parent;
		listAq = new AQuery(getContext());
		tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		// Every call creates a new ViewHolder and inflates a fresh row, because convertView is
		// overwritten rather than reused. Each row therefore gets its own click listener bound to
		// its position.
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.kutuphane_custom_row, parent,
				false);

		holder.imageview = (ImageView) convertView
				.findViewById(R.id.kutuphane_img);
		holder.kutuphane_rl = (RelativeLayout) convertView
				.findViewById(R.id.kutuphane_rl);
		holder.kutuphane_isim = (TextView) convertView
				.findViewById(R.id.kutuphane_isim);

		// rl_list holds the latest row layout per position. get throws when the position is past
		// the end, and the layout is then appended at its position, after empty places for the
		// rows not drawn yet (a list first drawn from a restored scroll position).
		try {
			rl_list.get(position);
			rl_list.set(position, holder.kutuphane_rl);
		} catch (Exception e) {
			while (rl_list.size() < position)
				rl_list.add(null);
			rl_list.add(holder.kutuphane_rl);
		}

		aq = listAq.recycle(convertView);
		aq.id(holder.kutuphane_isim).text(values.get(position).getName())
				.typeface(tf).textColor(Color.BLACK).textSize(14);
		// When online, the cover loads from getCover(). When offline, it loads from a .jpg with
		// the same name beside the PDF.
		if(isOnline()){
			aq.id(holder.imageview).image(values.get(position).getCover());
		}else{
			aq.id(holder.imageview).image(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/defineezan/data/pdf/"
							+ values.get(position).getName() + ".jpg");
		}

		// Transparency marks whether the PDF is on the device: opaque when the file exists,
		// transparent when it does not.
		if (fileExist(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/defineezan/data/pdf/"
				+ values.get(position).getName() + ".pdf")) {
			aq.id(rl_list.get(position)).transparent(false);
		} else {
			aq.id(rl_list.get(position)).transparent(true);
		}

		aq.id(holder.kutuphane_rl).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Utils.posi carries the clicked position to the dialog listeners and to the
				// download task, which read the name and URL through it rather than through
				// position.
				Utils.posi = position;
				String filedirectory = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/defineezan/data/pdf/"
						+ values.get(Utils.posi).getName() + ".pdf";

				if (!fileExist(filedirectory)) {
					downloadAlert(filedirectory,position);
				} else {
					readAlert(filedirectory);
				}
			}

		});

		return convertView;
	}

	private void downloadAlert(final String fileDirectory,final int position) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					// Starts downloading from the book's getPdf() URL and sets the row transparent
					// at once; onPostExecute later sets it from whether the file exists.
					new DownloadPdfFromURL().execute(values.get(
							Utils.posi).getPdf());
					aq.id(rl_list.get(position)).transparent(true);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		// Without a connection only a toast is shown. Otherwise the confirmation message includes
		// getFile_size(), so the size is shown before the user agrees.
		if (isOnline()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(
					"İndirme işlemini onaylıyor musunuz ? ( "
							+ values.get(position).getFile_size()
							+ " )")
					.setPositiveButton("Evet", dialogClickListener)
					.setNegativeButton("Hayır", dialogClickListener).show();

		} else {
			toast("Lütfen indirebilmek için internet bağlantınızı aktif hale getiriniz.");
		}
	}

	/**
	 * Positive opens the existing PDF. Negative deletes it, and only when File.delete reports
	 * success does the row turn transparent again.
	 */
	private void readAlert(final String fileDirectory) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					openPDF(fileDirectory);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					File file = new File(fileDirectory);
					if (file.delete()) {
						aq.id(rl_list.get(Utils.posi)).transparent(true);
						toast("Kitap başarı ile silindi.");
					} else {
						toast("Kitap silme işlemi sırasında bir hata oluştu.");
					}
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton("Oku", dialogClickListener)
				.setNegativeButton("Sil", dialogClickListener).show();
	}

	private boolean fileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();

	}

	/**
	 * Returns false and starts nothing when the file is missing; otherwise it passes the path to
	 * PDFViewerActivity as the "filename" extra.
	 */
	private boolean openPDF(String fileName) {
		boolean started = false;
		File objFile = new File(fileName);

		if (objFile.exists()) {
			Intent intent = new Intent(context, PDFViewerActivity.class);
			intent.putExtra("filename", objFile.getPath());
			context.startActivity(intent);
			started = true;
		}
		return started;
	}

	static class ViewHolder {
		RelativeLayout kutuphane_rl;
		ImageView imageview; // görsel yeri
		TextView kutuphane_isim; // kitap ismi
	}

	/**
	 * Takes the PDF URL as its only argument and publishes progress as decimal strings of a 0–100
	 * percentage.
	 */
	class DownloadPdfFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Dosya indiriliyor. Lütfen bekleyiniz...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			File FileDirectory = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/defineezan/data/pdf");
			// Creates the target directory before doInBackground opens the output file inside it.
			FileDirectory.mkdirs();
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/defineezan/data/pdf/"
								+ values.get(Utils.posi).getName() + ".pdf");

				// Copies in 1024-byte chunks. For a 2,048,000-byte file, after 1,024,000 bytes the
				// published value is (1024000*100)/2048000 = 50. total is a long, so total*100
				// stays exact for large files.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);

				}

				output.flush();

				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
				// A download that broke off leaves no partial file to be opened as the book.
				new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/defineezan/data/pdf/"
						+ values.get(Utils.posi).getName() + ".pdf").delete();
			}

			return null;
		}

		/**
		 * Runs on the UI thread and parses the string back into the bar's value.
		 */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			pDialog.dismiss();

			// Restyles the row from whether the file now exists, then opens it; openPDF does
			// nothing when no file is present.
			if (fileExist(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/defineezan/data/pdf/"
					+ values.get(Utils.posi).getName() + ".pdf")) {
				listAq.id(rl_list.get(Utils.posi)).transparent(false);
			} else {
				listAq.id(rl_list.get(Utils.posi)).transparent(true);
			}
			openPDF(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/defineezan/data/pdf/" + values.get(Utils.posi).getName()
					+ ".pdf");
		}

	}

	/**
	 * True when an active network exists and is connected or connecting; false when there is no
	 * active network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	/**
	 * Shows the custom_toast layout, centred on screen, inflated with the root view found under
	 * parentV.
	 */
	private void toast(String message) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) parentV.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
