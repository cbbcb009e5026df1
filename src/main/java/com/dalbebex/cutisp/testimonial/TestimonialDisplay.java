/*
 * Shows a single testimonial whose client name and text arrive as the "client" and "test" intent
 * extras set by TestimonialList. It sits under a custom title bar whose image button opens
 * QtDemo1MainActivity.
 */
package com.dalbebex.cutisp.testimonial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalbebex.cutisp.QtDemo1MainActivity;
import com.dalbebex.cutisp.R;

public class TestimonialDisplay extends Activity {

	TextView testim,client;
	String tm,cl;
	ScrollView sv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout set
		// with setFeatureInt after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.test_display);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle_with_image);
		TextView title=(TextView)findViewById(R.id.custom_title_text_with_image);
		title.setText(R.string.testimonial);
		ImageButton inq=(ImageButton)findViewById(R.id.custom_title_image);
		inq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(TestimonialDisplay.this, QtDemo1MainActivity.class);
				startActivity(intent);
			}
		});
		sv=(ScrollView)findViewById(R.id.scrollView_test);
		sv.setVerticalScrollBarEnabled(true);
		client=(TextView)findViewById(R.id.text_client);
		testim=(TextView)findViewById(R.id.text_test);
		Intent intent=getIntent();
		cl=intent.getStringExtra("client");
		tm=intent.getStringExtra("test");
		client.setText(cl);
		testim.setText(tm);
	}
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so the analytics tracker sees the span while this
	  // screen is visible.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
}
