/*
 * Shows the PDF at the path given in the "filename" extra and reopens it at the page saved in the
 * "PDFPage" preferences. A seek bar and a page label follow the library's page-change callbacks,
 * and dragging the bar jumps pages. onStop saves the current page under the file name.
 */
package com.drarevo.defineezan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFViewerActivity extends Activity implements OnPageChangeListener, OnLoadCompleteListener {
	
	private AQuery aq;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;
	
	private PDFView pdfView;
	private SeekBar page_seek;
	
	private String filename = "";
	private File pdf;
	
	private ProgressDialog barProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_viewer);

		aq = new AQuery(this);
		
		// Pages are keyed by file name alone, so files with the same name in different folders
		// share one saved page.
		prefs = getSharedPreferences("PDFPage", MODE_PRIVATE);
		edit = prefs.edit();
		
		pdfView = (PDFView) findViewById(R.id.pdfview);

		Bundle extras = getIntent().getExtras();
		
		filename = extras.getString("filename");

		pdf = new File(filename);

		barProgressDialog = new ProgressDialog(PDFViewerActivity.this);
		barProgressDialog.setTitle("Y\u00fckleniyor, l\u00fctfen bekleyiniz...");
		barProgressDialog.show();
		
		// onStop stores getCurrentPage() + 1, and that stored value is read back here, with 1 when
		// nothing is saved yet.
		pdfView.fromFile(pdf)
				.onPageChange(this)
				.defaultPage(prefs.getInt(pdf.getName(), 1))
				.onLoad(new OnLoadCompleteListener() {
					
							@Override
							public void loadComplete(int nbPages) {
								barProgressDialog.dismiss();
								// One load listener is kept, so this one runs the activity's as well.
								PDFViewerActivity.this.loadComplete(nbPages);
							}
						
						})
				.load();
		
		page_seek=aq.id(R.id.page_seek).getSeekBar();
		initUI();
		
	}
	
	private void initUI() {

		page_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only drags by the user jump; setProgress calls from onPageChanged pass fromUser
				// false and so cause no jump.
				if (fromUser)
					pdfView.jumpTo(progress);

			}
		});

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Runs on every stop, including when the activity is only hidden, and shows a confirmation
		// toast each time.
		edit.putInt(pdf.getName(), pdfView.getCurrentPage() + 1);
		edit.commit();
	
		toast(getString(R.string.pdf_kaydedildi));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismissed here as well, in case the activity is destroyed before loading completes.
		barProgressDialog.dismiss();
		pdfView.recycle();
		pdfView.removeTasks();
	}
	
	
	@Override
	public void onPageChanged(int page, int pageCount) {
		aq.id(R.id.pdf_page_txt).text(page+"/"+pageCount);
		page_seek.setProgress(page);
	}

	@Override
	public void loadComplete(int nbPages) {
		page_seek.setMax(pdfView.getPageCount());
		page_seek.setProgress(pdfView.getCurrentPage());
	}
	
	/**
	 * Inflates custom_toast and shows the text centred for a short time.
	 */
	public void toast(String val) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(val);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

}
