/*
 * Shows one FAQ entry: it takes the question text from the "que" intent extra, looks up its answer
 * in the FAQ table of Cuties.db, and displays both. The database and cursor are opened and closed
 * inside onCreate, so nothing stays open afterwards. An image button in the custom title bar opens
 * the inquiry screen, and analytics tracking starts in onStart and stops in onStop.
 */
package com.dalbebex.cutisp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class QuestionPage extends Activity {

	SQLiteDatabase db;
	Cursor c;
	String question, answer;
	TextView questionText, answerText;
	ScrollView sv;
	Button postQue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.quesion_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mytitle_with_image);
		TextView titleText = (TextView) findViewById(R.id.custom_title_text_with_image);
		titleText.setText(R.string.questionpage);
		ImageButton inq = (ImageButton) findViewById(R.id.custom_title_image);
		inq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionPage.this,
						QtDemo1MainActivity.class);

				startActivity(intent);

			}

		});

		openDb();

		sv = (ScrollView) findViewById(R.id.scrollView_que);
		questionText = (TextView) findViewById(R.id.textViewque);
		answerText = (TextView) findViewById(R.id.textViewans);

		question = getIntent().getStringExtra("que");
		// The question is bound as a parameter and matched by exact text; if several rows share
		// it, only the first returned answer is shown.
		c = db.rawQuery("select answer from FAQ where question=?",
				new String[] { question });
		c.moveToFirst();
		answer = c.getString(c.getColumnIndex("answer"));
		c.close();
		// Closed straight after the single read because this screen runs no other query.
		db.close();
		questionText.setText(question);
		answerText.setText(answer);

	}

	public void openDb() {
		db = openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
