/*
 * The launching intent's "sub" and "messg" extras fill the two text views; a missing extra is
 * null, which the text view shows as empty text.
 */
package com.dalbebex.cutisp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a pushed message: its subject ("sub") and text ("messg").
 */
public class NewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_display);
		((TextView) findViewById(R.id.text_client)).setText(getIntent()
				.getStringExtra("sub"));
		((TextView) findViewById(R.id.text_test)).setText(getIntent()
				.getStringExtra("messg"));
	}
}
