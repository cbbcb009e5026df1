/*
 * Shows three table rows, each of which opens a fixed social or web page through a view intent.
 * Each row has a touch listener that switches its icon and background to the pressed drawables on
 * ACTION_DOWN and back to the normal ones on ACTION_UP. The intent is started only on ACTION_UP.
 * The row and icon fields are all assigned in onCreateView before the listeners that read them can
 * run.
 */
package com.dalbebex.cutisp.followus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.dalbebex.cutisp.R;

public class SocialNetwork extends Fragment {

	TableRow fb, twitter, site;

	ImageView i_fb, i_tweet, i_web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.follow, container, false);

		fb = (TableRow) rootView.findViewById(R.id.button_fb_like);
		twitter = (TableRow) rootView.findViewById(R.id.button_tweet_twitter);
		site = (TableRow) rootView.findViewById(R.id.button_web);

		i_fb = (ImageView) rootView.findViewById(R.id.image_fb);
		i_tweet = (ImageView) rootView.findViewById(R.id.image_twitter);
		i_web = (ImageView) rootView.findViewById(R.id.image_web);

		// The listener returns true, so it consumes every event; other actions such as MOVE or
		// CANCEL pass through without changing the look.
		fb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					i_fb.setImageResource(R.drawable.facebook_icon_press);
					fb.setBackgroundResource(R.drawable.tab_bg_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_fb.setImageResource(R.drawable.facebook_icon);
					fb.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.facebook.com/ExampleClinic?fref=ts"));
					startActivity(intent);
				}
				return true;
			}

		});

		// Follows the same pattern as the first row, using the twitter icons and address.
		twitter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					i_tweet.setImageResource(R.drawable.twitter_icon_press);
					twitter.setBackgroundResource(R.drawable.tab_bg_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_tweet.setImageResource(R.drawable.twitter_icon);
					twitter.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://twitter.com/ExampleClinic"));
					startActivity(intent);

				}
				return true;
			}

		});

		// Follows the same pattern, using the site icons and the web address.
		site.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					i_web.setImageResource(R.drawable.cutisinfo_icon_press);
					site.setBackgroundResource(R.drawable.tab_bg_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_web.setImageResource(R.drawable.cutisinfo_icon);
					site.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://clinic.example"));
					startActivity(intent);
				}
				return true;
			}

		});

		return rootView;
	}
}
