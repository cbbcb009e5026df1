/*
 * Home screen that opens the local SQLite database, loads testimonial rows into two parallel
 * arrays, and turns five table rows into buttons that show a pressed look on touch-down and open
 * another screen on release. On each start, a stored network preference and a once-a-day timestamp
 * decide whether checkmax computes the newest updated_at across three content tables and passes it
 * to a CheckTask with the update endpoint. The database opened in onCreate is shared with
 * checkmax, so onCreate must run before onStart. It stays open, together with the testimonial
 * cursor, until onDestroy. Analytics tracking starts in onStart and stops in onStop.
 */
package com.dalbebex.cutisp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalbebex.cutisp.followus.FollowUs;
import com.dalbebex.cutisp.helper.CheckForUpdate;
import com.dalbebex.cutisp.helper.CheckTask;
import com.dalbebex.cutisp.testimonial.TestimonialList;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class QtHomeMainActivity extends Activity {
	/**
	 * Each row pairs with one of the ImageView fields below, and both are swapped to pressed
	 * drawables together.
	 */
	TableRow cuties, services, submit_inquiry, follow, testm;
	public int currentimageindex = 0;
	SQLiteDatabase db;
	Cursor c, c_m, c_m1, c_m2;
	String[] testimonial_names, testimonial_contents;
	ImageView i_cutis, i_services, i_follow, i_inquiry, i_test;
	ScrollView sv;
	Timer timer;
	TimerTask timertask;
	String name, description;
	String im_url;
	int s_id;
	CheckForUpdate cu;
	/**
	 * last_checked and current_time are epoch milliseconds; update_m holds the latest checkmax
	 * result and starts at 0.
	 */
	long last_checked, update_m = 0, current_time;
	SharedPreferences settingsPref;
	SharedPreferences.Editor editorsettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qt_home_main);

		// Created here because onStart uses cu for its connectivity checks.
		cu = new CheckForUpdate(QtHomeMainActivity.this);

		// Must come before the query below and before any checkmax call, since both read db.
		openDb();

		// Loads the testimonial rows with id below 2 into testimonial_names and
		// testimonial_contents by cursor position. This cursor stays open until onDestroy.
		c = db.rawQuery(
				"select name,content from testimonial "
						+ "where id<2", null);

		// Both arrays get count + 1 slots, so there is always one trailing empty entry; for
		// example, one matching row gives length 2 with index 1 left as "", and no rows gives a
		// single "".
		int count = c.getCount();
		testimonial_names = new String[count + 1];
		int i;

		for (i = 0; i < count + 1; i++) {
			testimonial_names[i] = "";

		}
		testimonial_contents = new String[count + 1];
		for (i = 0; i < count + 1; i++) {
			testimonial_contents[i] = "";
		}
		// With no matching rows the read is skipped, so every entry stays ""; otherwise rows fill
		// the arrays from index 0 in cursor order.
		if (count > 0) {
			i = 0;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				testimonial_names[i] = c.getString(c.getColumnIndex("name"));
				testimonial_contents[i] = c.getString(c.getColumnIndex("content"));
				i++;
				c.moveToNext();
			}
		}
		sv = (ScrollView) findViewById(R.id.scrollView_home);
		cuties = (TableRow) findViewById(R.id.cutis_cos);
		services = (TableRow) findViewById(R.id.service);
		submit_inquiry = (TableRow) findViewById(R.id.inquiry);
		follow = (TableRow) findViewById(R.id.follow_us);
		testm = (TableRow) findViewById(R.id.rowViewtest);

		i_cutis = (ImageView) findViewById(R.id.image_cutis_cos);
		i_services = (ImageView) findViewById(R.id.image_service);
		i_follow = (ImageView) findViewById(R.id.image_follow_us);
		i_inquiry = (ImageView) findViewById(R.id.image_inquiry);
		i_test = (ImageView) findViewById(R.id.image_test);

		sv.setVerticalScrollBarEnabled(true);


		// Returning true claims the gesture so the later ACTION_UP reaches this listener; the
		// screen opens on release, not on press, after the normal drawables are restored.
		services.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					i_services.setImageResource(R.drawable.service_icon_press);
					services.setBackgroundResource(R.drawable.tab_bg_press);

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_services.setImageResource(R.drawable.service_icon);
					services.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(QtHomeMainActivity.this,
							Services.class);

					startActivity(intent);
				}

				return true;
			}

		});
		// Same press and release pattern as services, opening FollowUs.
		follow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					i_follow.setImageResource(R.drawable.social_icon_press);
					follow.setBackgroundResource(R.drawable.tab_bg_press);

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_follow.setImageResource(R.drawable.social_icon);
					follow.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(QtHomeMainActivity.this,
							FollowUs.class);

					startActivity(intent);
				}

				return true;
			}

		});

		// Same pattern, opening the inquiry screen QtDemo1MainActivity.
		submit_inquiry.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					i_inquiry
							.setImageResource(R.drawable.inquiry_icon_press);
					submit_inquiry.setBackgroundResource(R.drawable.tab_bg_press);

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_inquiry.setImageResource(R.drawable.inquiry_icon);
					submit_inquiry.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(QtHomeMainActivity.this,
							QtDemo1MainActivity.class);

					startActivity(intent);
				}

				return true;
			}

		});
		// Same pattern, opening CutiesCosmetic with the about icon.
		cuties.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					i_cutis.setImageResource(R.drawable.about_icon_press);
					cuties.setBackgroundResource(R.drawable.tab_bg_press);

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_cutis.setImageResource(R.drawable.about_icon);
					cuties.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(QtHomeMainActivity.this,
							CutiesCosmetic.class);

					startActivity(intent);
				}

				return true;
			}

		});
		// Same pattern, opening TestimonialList.
		testm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					i_test.setImageResource(R.drawable.testimonials_icon_press);
					testm.setBackgroundResource(R.drawable.tab_bg_press);

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					i_test.setImageResource(R.drawable.testimonials_icon);
					testm.setBackgroundResource(R.drawable.tab_bg);
					Intent intent = new Intent(QtHomeMainActivity.this,
							TestimonialList.class);

					startActivity(intent);
				}

				return true;
			}

		});

	}

	/**
	 * Opens Cuties.db in app-private storage, creating it if absent, and sets its version to 1 on
	 * every call.
	 */
	private void openDb() {
		db = openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The "SelectedName" setting decides whether an update check may run: "mobile or wifi"
		// and "wifi" each have a branch, and any other value skips the check.
		settingsPref = getSharedPreferences("preferences_settings", MODE_PRIVATE);
		editorsettings = settingsPref.edit();
		name = settingsPref.getString("SelectedName", "");
		EasyTracker.getInstance(this).activityStart(this);

		if (name.equalsIgnoreCase("mobile or wifi")) {
			if (cu.haveNetworkConnection()) {

				/** Get last checked time from Shared Preference **/

				last_checked = settingsPref.getLong("last_checked", 0);

				/** Get current time **/

				current_time = new Date().getTime();

				// Date.getTime is in milliseconds, so the check runs once more than a day has passed
				// since the stored "last_checked". A missing key reads as 0, so the first run always
				// checks.
				if (current_time - last_checked > DateUtils.DAY_IN_MILLIS) {
					// The new timestamp is committed before the request starts, so even a failed
					// request holds off the next check for a day.
					update_m = checkmax();
					editorsettings.putLong("last_checked", current_time);
					editorsettings.commit();

					// The newest local updated_at is handed to CheckTask along with the endpoint
					// it is run against.
					new CheckTask(QtHomeMainActivity.this, update_m)
							.execute("http://api.clinic.example/chkupdates");
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"connection not available", Toast.LENGTH_SHORT).show();

			}
		} else if (name.equalsIgnoreCase("wifi")) {
			// Mirrors the branch above but needs a wifi connection; both branches share
			// "last_checked", so a check in either mode counts toward the daily limit.
			if (cu.haveWifiConnection()) {

				/** Get last checked time from Shared Preference **/

				last_checked = settingsPref.getLong("last_checked", 0);

				/** Get current time **/

				current_time = new Date().getTime();

				if (current_time - last_checked > DateUtils.DAY_IN_MILLIS) {
					update_m = checkmax();
					editorsettings.putLong("last_checked", current_time);
					editorsettings.commit();

					new CheckTask(QtHomeMainActivity.this, update_m)
							.execute("http://api.clinic.example/chkupdates");
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"wifi connection not available", Toast.LENGTH_SHORT)
						.show();

			}
		}

	}

	/**
	 * Returns the largest updated_at across Service, Testimonial and FAQ. Each of these queries
	 * yields exactly one row, and on an empty table getLong(0) reads the SQL NULL as 0. Each cursor
	 * is closed once read.
	 */
	public long checkmax() {
		c_m = db.rawQuery("select max(updated_at) from Service", null);
		c_m.moveToFirst();
		long update_s = c_m.getLong(0);
		c_m.close();

		c_m1 = db.rawQuery("select max(updated_at) from Testimonial", null);
		c_m1.moveToFirst();
		long update_t = c_m1.getLong(0);
		c_m1.close();

		c_m2 = db.rawQuery("select max(updated_at) from FAQ", null);
		c_m2.moveToFirst();
		long update_f = c_m2.getLong(0);
		c_m2.close();

		long update_max;

		// On a tie the first of the tied values wins; each branch returns the largest.
		if (update_s >= update_t && update_s >= update_f) {
			update_max = update_s;
		} else if (update_t > update_s && update_t > update_f) {
			update_max = update_t;
		} else {
			update_max = update_f;
		}
		return update_max;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// checkmax closes its own cursors, so only c and db are left open here.
		c.close();
		db.close();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_qt_home_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by their title text, not by id; every item, Settings included, returns
		// false.
		if (item.getTitle().equals("Settings")) {

			Intent intent = new Intent(QtHomeMainActivity.this, Setting.class);

			startActivity(intent);
		}
		return false;

	}

}
