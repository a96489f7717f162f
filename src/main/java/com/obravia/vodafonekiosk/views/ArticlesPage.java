/*
 * Shows one publication: its name in upper case, the modification date of its cover, a link that
 * asks for confirmation before opening the publication's website, and its list of articles.
 * Construction inflates the layout and applies the bold font once; applyPublication then binds the
 * views to a publication.
 */
package com.obravia.vodafonekiosk.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.adapters.ArticlesListAdapter;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonekiosk.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Silences the lint warning about toUpperCase being called without an explicit locale.
 */
@SuppressLint("DefaultLocale")
public class ArticlesPage extends RelativeLayout {

	public ArticlesPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflatelayout(context);
	}

	public ArticlesPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflatelayout(context);
	}

	private void inflatelayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_articles_page, this);

		// The bold font is loaded from the assets each time the page is built and is shared by the
		// title and issue-date views.
		Typeface boldTypeface = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/VodafoneBold.ttf");
		((TextView) findViewById(R.id.publication_title))
				.setTypeface(boldTypeface);
		((TextView) findViewById(R.id.publication_issue_date))
				.setTypeface(boldTypeface);

	}

	/**
	 * Rebinds every part of the page, including a new click listener and a new list adapter, so
	 * each call replaces what the previous one showed.
	 */
	public void applyPublication(final Publication publication) {
		((TextView) findViewById(R.id.publication_title)).setText(publication.getName().toUpperCase());

		// Stays empty if the cover date does not parse, so the date view is then cleared.
		String formatFecha = "";
		SimpleDateFormat sdf;
		try {
			// A value without the 'T' part throws ParseException, while extra text after the
			// seconds is ignored by parse; the time is read in the device's default zone.
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(sdf.parse(publication.getCover().getModified()));

			// The day is not zero-padded. Calendar.MONTH is zero-based and is passed to
			// Utils.getMonthName unchanged.
			formatFecha = cal.get( Calendar.DATE) + " de "
						+ Utils.getMonthName(cal.get( Calendar.MONTH)) + " de "
						+ cal.get( Calendar.YEAR );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.publication_issue_date)).setText(formatFecha);

		findViewById(R.id.publication_link).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The message shows the website address; only the positive button opens
						// it.
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						Resources resources = getContext().getResources();
						builder.setTitle(resources.getString(R.string.articles_dialog_title));
						builder.setMessage(resources.getString(R.string.articles_dialog_message) + " " + publication.getWebsite());
						
						builder.setNegativeButton(
								resources.getString(R.string.articles_dialog_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});

						builder.setPositiveButton(
								resources.getString(R.string.articles_dialog_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// ACTION_VIEW hands the website address to whichever
										// installed app handles it.
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
												.parse(publication.getWebsite()));
										getContext().startActivity(intent);
									}
								});

						AlertDialog dialog = builder.create();
						
						dialog.show();
						
					}
				});

		// The adapter is rebuilt from the publication's articles on every call.
		final ArticlesListAdapter adapter = new ArticlesListAdapter(getContext(), publication.getArticles());
		ListView mList = (ListView) findViewById(R.id.article_list);
		mList.setAdapter(adapter); 
	}
}
