/*
 * Base for the app's tabbed screens. A subclass's onCreate calls setUpTabs first, because it
 * requests the custom title and sets the content view, then openDb if it queries, then addTab for
 * each tab. Each tag maps to its fragment in the fragments map. Every tab's content is the shared
 * tabcontent container, and the tab-change listener swaps the tag's fragment into it. The database
 * that openDb opens is closed in onDestroy, and analytics tracking follows onStart and onStop.
 */
package com.dalbebex.cutisp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Locale;

/**
 * Screen with a custom title and tabs, each tab backed by one fragment that is swapped into the
 * shared tab content area, as CutiesCosmetic does it.
 */
public abstract class TabHostActivity extends FragmentActivity {
	TabHost mTabHost;
	SQLiteDatabase db;
	HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();

	/**
	 * Shows the layout's TabHost under a title whose button opens the inquiry.
	 */
	protected void setUpTabs(int layout, int title) {
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mytitle_with_image);
		((TextView) findViewById(R.id.custom_title_text_with_image)).setText(title);
		findViewById(R.id.custom_title_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(TabHostActivity.this,
								QtDemo1MainActivity.class));
					}
				});
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Set before the tabs are added, so adding the first tab already shows its fragment.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// replace removes whatever fragment tabcontent held, so only the chosen tab's
				// fragment is attached at a time.
				getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.tabcontent, fragments.get(tabId))
						.commit();
			}
		});
		mTabHost.setup();
	}

	protected void addTab(String tag, int icon, Fragment fragment) {
		// A repeated tag overwrites the earlier fragment in the map.
		fragments.put(tag, fragment);
		View view = LayoutInflater.from(this).inflate(R.layout.tab_icon, null);
		((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(icon);
		((TextView) view.findViewById(R.id.tab_text)).setText(tag);
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		spec.setIndicator(view);
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				// Returns the shared container rather than a new view, so every tab shows the same
				// area and the fragment transaction decides what it holds.
				return findViewById(android.R.id.tabcontent);
			}
		});
		mTabHost.addTab(spec);
	}

	protected void openDb() {
		db = openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}

	/**
	 * The FAQs fragment with the questions of the given service.
	 */
	protected FAQs faqs(int serviceId) {
		// Questions come in position order; a service with none yields an empty array and so an
		// empty FAQs list.
		Cursor c = db.rawQuery("select question from FAQ where service_id=? order by position",
				new String[] { String.valueOf(serviceId) });
		String[] questions = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			questions[i] = c.getString(0);
		c.close();
		Bundle args = new Bundle();
		args.putStringArray("array", questions);
		FAQs faqs = new FAQs();
		faqs.setArguments(args);
		return faqs;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}
}
